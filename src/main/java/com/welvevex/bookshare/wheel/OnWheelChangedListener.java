/*
 * Callback taking a WheelView with its old and new int values.
 */
package com.welvevex.bookshare.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

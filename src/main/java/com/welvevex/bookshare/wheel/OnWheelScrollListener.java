/*
 * Callback pair taking a WheelView when scrolling starts and finishes.
 */
package com.welvevex.bookshare.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}

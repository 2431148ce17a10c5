/*
 * A RelativeLayout subclass whose three constructors pass their arguments straight to the
 * superclass; init fetches a LayoutInflater from the view's own context and keeps it in a field.
 */
package com.welvevex.bookshare.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class CardMessageLayout extends RelativeLayout {
    /**
     * Stays null until init is called.
     */
    private LayoutInflater inflater;

    public CardMessageLayout(Context context) {
        super(context);
    }

    public CardMessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardMessageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(int layoutId) {
        inflater = LayoutInflater.from(getContext());
    }
}

/*
 * Draws a row of dot images, one per page. The dot at the selected index uses point_1 and every
 * other dot uses point_2.
 */
package com.welvevex.bookshare.view.emotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvevex.bookshare.R;

public class PagerIndicator extends LinearLayout {

    private int imageNum;
    private int selectIndex;

    public PagerIndicator(Context context) {
        super(context);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public PagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds or removes trailing dots until their number equals pageNum. New dots start unselected,
     * so setSelectedItem must be called afterwards to show a selection, as EmotionView does.
     */
    public void setImageNum(int pageNum) {
        this.imageNum = pageNum;

        while (getChildCount() < imageNum) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.point_2);
            addView(imageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }


        while (getChildCount() > imageNum) {
            removeViewAt(getChildCount() - 1);
        }

    }

    public void setSelectedItem(int pageIndex) {
        // The index is stored even when no child has it; then every dot shows point_2.
        this.selectIndex = pageIndex;
        for (int i = 0; i < getChildCount(); i++) {
            ImageView view = (ImageView) getChildAt(i);
            if (i == pageIndex) {
                view.setImageResource(R.drawable.point_1);
            } else {
                view.setImageResource(R.drawable.point_2);
            }
        }
    }

    public int getSelectIndex() {
        return selectIndex;
    }
}

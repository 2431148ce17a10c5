package com.welvevex.bookshare.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling core of the app's two wheels (this package's {@link WheelView} of item views and
 * view.datetime's WheelView of text): the current item, dragging and flinging it with the finger,
 * settling on one item, rolling to an item, the middle band with its fading, and the changed (C)
 * and scroll (S) listeners. A subclass gives the items (count, height, width, drawing) and calls
 * its own listener types.
 */
public abstract class AbstractWheelView<C, S> extends View {

    /** 滚动动画时长 */
    private static final int SCROLLING_DURATION = 300;
    /** 默认可见条目数 */
    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int CENTER_COLOR = 0x14000000;
    private static final int LINE_COLOR = 0xFFCCCCCC;
    private static final int[] SHADOWS_COLORS = {0xEEFFFFFF, 0x00FFFFFF};

    private int currentItem;
    protected int visibleItems = DEF_VISIBLE_ITEMS;
    /** A cyclic wheel goes on from its last item to its first; one that is not stops at its ends. */
    protected boolean isCyclic;

    private final Paint bandPaint = new Paint();
    private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
    private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);

    /** Pixels the items are moved down from the position where currentItem is centred. */
    protected int scrollingOffset;
    private boolean isScrollingPerformed;
    /** True while the scroller only brings scrollingOffset back to 0 (no item changes). */
    private boolean settling;
    private int lastScrollY;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    private final List<C> changingListeners = new ArrayList<C>();
    private final List<S> scrollingListeners = new ArrayList<S>();

    protected AbstractWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
    }

    protected abstract int getItemsCount();

    protected abstract int getItemHeight();

    /** Width the items (and anything drawn beside them) need, without the padding. */
    protected abstract int getContentWidth();

    /** Tells listener that the current item went from oldValue to newValue. */
    protected abstract void notifyChanged(C listener, int oldValue, int newValue);

    /** Tells listener that a scroll started (or, when not started, finished). */
    protected abstract void notifyScrolling(S listener, boolean started);

    /** Item index was tapped while the wheel stood still; nothing by default. */
    protected void notifyClickingListeners(int index) {
    }

    /**
     * The items were replaced. The current index is kept, moved into the new range when it falls
     * outside; that move is not reported to the changed listeners.
     */
    protected void itemsChanged() {
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(C listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(S listener) {
        scrollingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (C listener : new ArrayList<C>(changingListeners)) {
            notifyChanged(listener, oldValue, newValue);
        }
    }

    private void notifyScrollingListeners(boolean started) {
        for (S listener : new ArrayList<S>(scrollingListeners)) {
            notifyScrolling(listener, started);
        }
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item at once and tells the changed listeners. An index outside the
     * items is wrapped on a cyclic wheel and ignored otherwise. When animated, the wheel then rolls
     * from the old item to the new one.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        if (animated) {
            int limit = (visibleItems / 2 + 1) * getItemHeight();
            scrollingOffset = Math.max(-limit, Math.min(limit, (index - old) * getItemHeight()));
            startScrolling();
            settle();
        } else {
            // a jump stops any roll in progress
            scroller.forceFinished(true);
            settling = false;
            finishScrolling();
        }
        notifyChangingListeners(old, index);
    }

    /** Middle of the wheel's inner height, where the current item is centred. */
    protected int getCenter() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.max(getContentWidth() + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** Fills the middle band, height high around center. */
    protected void drawBand(Canvas canvas, int center, int height) {
        bandPaint.setColor(CENTER_COLOR);
        canvas.drawRect(0, center - height / 2, getWidth(), center + height / 2, bandPaint);
    }

    /** Draws the lines above and below the middle band. */
    protected void drawBandLines(Canvas canvas, int center, int height) {
        bandPaint.setColor(LINE_COLOR);
        canvas.drawLine(0, center - height / 2, getWidth(), center - height / 2, bandPaint);
        canvas.drawLine(0, center + height / 2, getWidth(), center + height / 2, bandPaint);
    }

    /** Fades the items above and below the middle band. */
    protected void drawShadows(Canvas canvas, int center, int height) {
        topShadow.setBounds(0, 0, getWidth(), center - height / 2);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, center + height / 2, getWidth(), getHeight());
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            settling = false;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!isScrollingPerformed) {
                int index = currentItem + Math.round((e.getY() - getCenter() - scrollingOffset) / (float) getItemHeight());
                if (index >= 0 && index < getItemsCount()) {
                    notifyClickingListeners(index);
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Bounds are in pixels of scrolling still possible up and down from here.
            int pos = currentItem * getItemHeight() - scrollingOffset;
            int max = isCyclic ? Integer.MAX_VALUE / 2 : pos;
            int min = isCyclic ? -Integer.MAX_VALUE / 2 : pos - (getItemsCount() - 1) * getItemHeight();
            lastScrollY = 0;
            settling = false;
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, min, max);
            startScrolling();
            postInvalidateOnAnimation();
            return true;
        }
    };

    /**
     * Moves the items down by delta pixels. Every whole item passed changes the current item; a
     * non-cyclic wheel stops at its first and last item.
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        int passed = scrollingOffset / itemHeight;
        int pos = currentItem - passed;
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            passed = currentItem;
            pos = 0;
        } else if (pos >= count) {
            passed = currentItem - count + 1;
            pos = count - 1;
        }
        scrollingOffset -= passed * itemHeight;
        int overscroll = Math.max(itemHeight, getHeight() / 2);
        scrollingOffset = Math.max(-overscroll, Math.min(overscroll, scrollingOffset));
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            notifyChangingListeners(old, pos);
        }
        invalidate();
    }

    /** Takes the item nearest to the middle as the current one and rolls it into place. */
    private void justify() {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        int step = 0;
        if (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
            step = -1;
        } else if (scrollingOffset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
            step = 1;
        }
        if (step != 0 && count > 0) {
            int old = currentItem;
            currentItem = ((currentItem + step) % count + count) % count;
            scrollingOffset += step * itemHeight;
            notifyChangingListeners(old, currentItem);
        }
        settle();
    }

    /** Rolls scrollingOffset back to 0, then ends the scroll. */
    private void settle() {
        if (scrollingOffset == 0) {
            finishScrolling();
            return;
        }
        settling = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLLING_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        int delta = y - lastScrollY;
        lastScrollY = y;
        if (settling) {
            scrollingOffset += delta;
            invalidate();
        } else if (delta != 0) {
            doScroll(delta);
        }
        if (!scroller.isFinished()) {
            postInvalidateOnAnimation();
        } else if (settling) {
            settling = false;
            finishScrolling();
        } else {
            justify();
        }
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            notifyScrollingListeners(true);
        }
    }

    private void finishScrolling() {
        scrollingOffset = 0;
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            notifyScrollingListeners(false);
        }
    }
}

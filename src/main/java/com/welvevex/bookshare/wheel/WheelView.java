package com.welvevex.bookshare.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel whose items are the views of a {@link WheelViewAdapter}. The item views are kept
 * off the view tree: each is measured to the wheel's width and one item height and drawn centred
 * on its slot, the current item in the middle band. Items are dragged or flung with the finger and
 * the wheel always settles on one item; the first and the last item are its ends.
 */
public class WheelView extends View {

    /** 滚动动画时长 */
    private static final int SCROLLING_DURATION = 300;
    /** 默认可见条目数 */
    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int CENTER_COLOR = 0x14000000;
    private static final int LINE_COLOR = 0xFFCCCCCC;
    private static final int[] SHADOWS_COLORS = {0xEEFFFFFF, 0x00FFFFFF};

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /** Height of one item view, 0 until measured for the current adapter. */
    private int itemHeight;

    /** Item views now on the wheel, by index, and views free for reuse. */
    private final SparseArray<View> shownViews = new SparseArray<View>();
    private final List<View> recycledViews = new ArrayList<View>();

    private final Paint bandPaint = new Paint();
    private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
    private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);

    /** Pixels the items are moved down from the position where currentItem is centred. */
    private int scrollingOffset;
    private boolean isScrollingPerformed;
    /** True while the scroller only brings scrollingOffset back to 0 (no item changes). */
    private boolean settling;
    private int lastScrollY;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    /** The adapter's data changed: views are fetched again. */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetItems();
        }

        @Override
        public void onInvalidated() {
            resetItems();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Replaces the items. The current index is kept, moved into the new range when it falls
     * outside; that move is not reported to the changed listeners.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        resetItems();
    }

    private void resetItems() {
        for (int i = 0; i < shownViews.size(); i++) {
            recycledViews.add(shownViews.valueAt(i));
        }
        shownViews.clear();
        itemHeight = 0;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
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
     * Makes index the current item at once and tells the changed listeners; an index outside the
     * items is ignored. When animated, the wheel then rolls from the old item to the new one.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (index < 0 || index >= getItemsCount() || index == currentItem) {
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

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** Returns the view of item index, measured to width x item height, or null. */
    private View getItemView(int index, int width) {
        View view = shownViews.get(index);
        if (view == null) {
            View convert = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
            view = viewAdapter.getItem(index, convert, null);
            if (view == null) {
                return null;
            }
            if (view.getLayoutParams() == null) {
                // a laid-out TextView needs params to take new text when it is reused
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            shownViews.put(index, view);
            view.forceLayout();
        }
        int height = getItemHeight();
        if (view.isLayoutRequested() || view.getWidth() != width || view.getHeight() != height) {
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        return view;
    }

    /** Natural height of one item view, taken from the first item (or the empty item). */
    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        View sample = null;
        if (viewAdapter != null) {
            sample = getItemsCount() > 0 ? viewAdapter.getItem(0, null, null) : viewAdapter.getEmptyItem(null, null);
        }
        if (sample != null) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            sample.measure(unspecified, unspecified);
            itemHeight = sample.getMeasuredHeight();
        }
        if (itemHeight <= 0) {
            return Math.max(1, getHeight() / visibleItems);
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int last = Math.min(getItemsCount() - 1, currentItem + visibleItems / 2);
        for (int i = Math.max(0, currentItem - visibleItems / 2); i <= last; i++) {
            View view = viewAdapter.getItem(i, null, null);
            if (view != null) {
                view.measure(unspecified, unspecified);
                width = Math.max(width, view.getMeasuredWidth());
            }
        }
        width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getItemHeight();
        int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();

        // middle band
        bandPaint.setColor(CENTER_COLOR);
        canvas.drawRect(0, center - height / 2, getWidth(), center + height / 2, bandPaint);

        int count = getItemsCount();
        if (count > 0 && width > 0) {
            int half = getHeight() / height / 2 + 2;
            int first = Math.max(0, currentItem - half);
            int last = Math.min(count - 1, currentItem + half);
            // views that left the wheel are kept for reuse
            for (int i = shownViews.size() - 1; i >= 0; i--) {
                int index = shownViews.keyAt(i);
                if (index < first || index > last) {
                    recycledViews.add(shownViews.valueAt(i));
                    shownViews.removeAt(i);
                }
            }
            for (int index = first; index <= last; index++) {
                View view = getItemView(index, width);
                if (view == null) {
                    continue;
                }
                int top = center - height / 2 + (index - currentItem) * height + scrollingOffset;
                canvas.save();
                canvas.translate(getPaddingLeft(), top);
                view.draw(canvas);
                canvas.restore();
            }
        }

        bandPaint.setColor(LINE_COLOR);
        canvas.drawLine(0, center - height / 2, getWidth(), center - height / 2, bandPaint);
        canvas.drawLine(0, center + height / 2, getWidth(), center + height / 2, bandPaint);
        // fading at the top and the bottom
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
                int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
                int index = currentItem + Math.round((e.getY() - center - scrollingOffset) / (float) getItemHeight());
                if (index >= 0 && index < getItemsCount()) {
                    for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
                        listener.onItemClicked(WheelView.this, index);
                    }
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
            lastScrollY = 0;
            settling = false;
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, pos - (getItemsCount() - 1) * getItemHeight(), pos);
            startScrolling();
            postInvalidateOnAnimation();
            return true;
        }
    };

    /**
     * Moves the items down by delta pixels. Every whole item passed changes the current item; the
     * wheel stops at its first and last item.
     */
    private void doScroll(int delta) {
        int height = getItemHeight();
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        int passed = scrollingOffset / height;
        int pos = currentItem - passed;
        if (pos < 0) {
            passed = currentItem;
            pos = 0;
        } else if (pos >= count) {
            passed = currentItem - count + 1;
            pos = count - 1;
        }
        scrollingOffset -= passed * height;
        int overscroll = Math.max(height, getHeight() / 2);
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
        int height = getItemHeight();
        int step = 0;
        if (scrollingOffset > height / 2 && currentItem > 0) {
            step = -1;
        } else if (scrollingOffset < -height / 2 && currentItem < getItemsCount() - 1) {
            step = 1;
        }
        if (step != 0) {
            int old = currentItem;
            currentItem += step;
            scrollingOffset += step * height;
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
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        scrollingOffset = 0;
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}

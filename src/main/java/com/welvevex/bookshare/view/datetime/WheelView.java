package com.welvevex.bookshare.view.datetime;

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
 * Vertical wheel of text items taken from a {@link WheelAdapter}. The current item sits in the
 * middle band, the label (if any) is drawn to its right. Items are dragged or flung with the finger
 * and the wheel always settles on one item. Changed listeners hear every change of the current
 * item, scroll listeners the start and the end of a scroll.
 */
public class WheelView extends View {

    /** 滚动动画时长 */
    private static final int SCROLLING_DURATION = 300;
    /** 默认可见条目数 */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /** 默认字号(sp), used while TEXT_SIZE is not positive */
    private static final int DEF_TEXT_SIZE_SP = 18;
    private static final int ITEMS_TEXT_COLOR = 0xFF999999;
    private static final int VALUE_TEXT_COLOR = 0xFF333333;
    private static final int CENTER_COLOR = 0x14000000;
    private static final int LINE_COLOR = 0xFFCCCCCC;
    private static final int[] SHADOWS_COLORS = {0xEEFFFFFF, 0x00FFFFFF};

    /** 字号(px). Callers may set it before the first layout; 0 or less means the default size. */
    public int TEXT_SIZE;

    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean isCyclic;
    private String label;

    private final int defTextSize;
    private final Paint itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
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

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defTextSize = (int) (DEF_TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
        TEXT_SIZE = defTextSize;
        itemsPaint.setColor(ITEMS_TEXT_COLOR);
        itemsPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(VALUE_TEXT_COLOR);
        valuePaint.setFakeBoldText(true);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * Replaces the items. The current index is kept, moved into the new range when it falls
     * outside; that move is not reported to the changed listeners.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    /** 标签, drawn to the right of the current value ("年", "月"...). */
    public void setLabel(String newLabel) {
        label = newLabel;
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

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getTextSize() {
        return TEXT_SIZE > 0 ? TEXT_SIZE : defTextSize;
    }

    private int getItemHeight() {
        return getTextSize() * 2;
    }

    private int getItemsWidth() {
        itemsPaint.setTextSize(getTextSize());
        int len = adapter == null ? 1 : Math.max(1, adapter.getMaximumLength());
        return (int) Math.ceil(itemsPaint.measureText("0") * len);
    }

    private int getLabelWidth() {
        if (label == null || label.length() == 0) {
            return 0;
        }
        valuePaint.setTextSize(getTextSize());
        return (int) Math.ceil(valuePaint.measureText(label)) + getTextSize() / 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getItemsWidth() + getLabelWidth() + getTextSize() + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        width = Math.max(width, getSuggestedMinimumWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int itemsWidth = getItemsWidth();
        int labelWidth = getLabelWidth();
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - itemsWidth - labelWidth) / 2f;
        float itemsX = left + itemsWidth / 2f;

        // middle band
        bandPaint.setColor(CENTER_COLOR);
        canvas.drawRect(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2, bandPaint);
        bandPaint.setColor(LINE_COLOR);
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, bandPaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, bandPaint);

        int count = getItemsCount();
        if (count > 0) {
            itemsPaint.setTextSize(getTextSize());
            valuePaint.setTextSize(getTextSize());
            valuePaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = itemsPaint.getFontMetrics();
            float baseline = -(fm.ascent + fm.descent) / 2;
            int half = getHeight() / itemHeight / 2 + 2;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (isCyclic) {
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                String text = adapter.getItem(index);
                if (text == null) {
                    continue;
                }
                float y = center + i * itemHeight + scrollingOffset;
                boolean value = Math.abs(y - center) < itemHeight / 2f;
                canvas.drawText(text, itemsX, y + baseline, value ? valuePaint : itemsPaint);
            }
            if (labelWidth > 0) {
                valuePaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, left + itemsWidth + getTextSize() / 4, center + baseline, valuePaint);
            }
        }

        // fading at the top and the bottom
        topShadow.setBounds(0, 0, getWidth(), center - itemHeight / 2);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, center + itemHeight / 2, getWidth(), getHeight());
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
            scrollingOffset = 0;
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

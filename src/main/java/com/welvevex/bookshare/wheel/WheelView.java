package com.welvevex.bookshare.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel whose items are the views of a {@link WheelViewAdapter}. The item views are kept
 * off the view tree: each is measured to the wheel's width and one item height and drawn centred
 * on its slot, the current item in the middle band. Items are dragged or flung with the finger and
 * the wheel always settles on one item (the scrolling is {@link AbstractWheelView}'s); the first
 * and the last item are its ends.
 */
public class WheelView extends AbstractWheelView<OnWheelChangedListener, OnWheelScrollListener> {

    private WheelViewAdapter viewAdapter;
    /** Height of one item view, 0 until measured for the current adapter. */
    private int itemHeight;

    /** Item views now on the wheel, by index, and views free for reuse. */
    private final SparseArray<View> shownViews = new SparseArray<View>();
    private final List<View> recycledViews = new ArrayList<View>();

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
        itemsChanged();
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    @Override
    protected void notifyChanged(OnWheelChangedListener listener, int oldValue, int newValue) {
        listener.onChanged(this, oldValue, newValue);
    }

    @Override
    protected void notifyScrolling(OnWheelScrollListener listener, boolean started) {
        if (started) {
            listener.onScrollingStarted(this);
        } else {
            listener.onScrollingFinished(this);
        }
    }

    @Override
    protected void notifyClickingListeners(int index) {
        for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
            listener.onItemClicked(this, index);
        }
    }

    @Override
    protected int getItemsCount() {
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
    @Override
    protected int getItemHeight() {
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

    /** Widest natural width of the items shown around the current one. */
    @Override
    protected int getContentWidth() {
        int width = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int last = Math.min(getItemsCount() - 1, getCurrentItem() + visibleItems / 2);
        for (int i = Math.max(0, getCurrentItem() - visibleItems / 2); i <= last; i++) {
            View view = viewAdapter.getItem(i, null, null);
            if (view != null) {
                view.measure(unspecified, unspecified);
                width = Math.max(width, view.getMeasuredWidth());
            }
        }
        return width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getItemHeight();
        int center = getCenter();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();

        drawBand(canvas, center, height);

        int count = getItemsCount();
        if (count > 0 && width > 0) {
            int current = getCurrentItem();
            int half = getHeight() / height / 2 + 2;
            int first = Math.max(0, current - half);
            int last = Math.min(count - 1, current + half);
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
                int top = center - height / 2 + (index - current) * height + scrollingOffset;
                canvas.save();
                canvas.translate(getPaddingLeft(), top);
                view.draw(canvas);
                canvas.restore();
            }
        }

        drawBandLines(canvas, center, height);
        drawShadows(canvas, center, height);
    }
}

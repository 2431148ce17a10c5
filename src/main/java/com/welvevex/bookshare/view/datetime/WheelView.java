package com.welvevex.bookshare.view.datetime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.welvevex.bookshare.wheel.AbstractWheelView;

/**
 * Vertical wheel of text items taken from a {@link WheelAdapter}. The current item sits in the
 * middle band, the label (if any) is drawn to its right. Items are dragged or flung with the finger
 * and the wheel always settles on one item (the scrolling is {@link AbstractWheelView}'s). Changed
 * listeners hear every change of the current item, scroll listeners the start and the end of a
 * scroll.
 */
public class WheelView extends AbstractWheelView<OnWheelChangedListener, OnWheelScrollListener> {

    /** 默认字号(sp), used while TEXT_SIZE is not positive */
    private static final int DEF_TEXT_SIZE_SP = 18;
    private static final int ITEMS_TEXT_COLOR = 0xFF999999;
    private static final int VALUE_TEXT_COLOR = 0xFF333333;

    /** 字号(px). Callers may set it before the first layout; 0 or less means the default size. */
    public int TEXT_SIZE;

    private WheelAdapter adapter;
    private String label;

    private final int defTextSize;
    private final Paint itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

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
        itemsChanged();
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
    protected int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getTextSize() {
        return TEXT_SIZE > 0 ? TEXT_SIZE : defTextSize;
    }

    @Override
    protected int getItemHeight() {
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
    protected int getContentWidth() {
        return getItemsWidth() + getLabelWidth() + getTextSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        int center = getCenter();
        int itemsWidth = getItemsWidth();
        int labelWidth = getLabelWidth();
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - itemsWidth - labelWidth) / 2f;
        float itemsX = left + itemsWidth / 2f;

        drawBand(canvas, center, itemHeight);
        drawBandLines(canvas, center, itemHeight);

        int count = getItemsCount();
        if (count > 0) {
            itemsPaint.setTextSize(getTextSize());
            valuePaint.setTextSize(getTextSize());
            valuePaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = itemsPaint.getFontMetrics();
            float baseline = -(fm.ascent + fm.descent) / 2;
            int half = getHeight() / itemHeight / 2 + 2;
            for (int i = -half; i <= half; i++) {
                int index = getCurrentItem() + i;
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

        drawShadows(canvas, center, itemHeight);
    }
}

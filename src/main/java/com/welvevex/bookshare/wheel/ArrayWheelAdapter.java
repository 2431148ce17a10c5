/*
 * Turns an array into wheel item views: getItem and getEmptyItem both go through getTextView,
 * which refills a passed-in TextView or builds a styled one, and observers registered by the wheel
 * are held in a DataSetObservable.
 */
package com.welvevex.bookshare.wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: item i is a one-line centred TextView showing items[i].toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    /** 默认字体颜色 */
    private static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    /** 默认字号(sp) */
    private static final int DEFAULT_TEXT_SIZE = 18;
    /** 上下边距(dp) */
    private static final int DEFAULT_PADDING = 8;

    private final Context context;
    /**
     * Held by reference and read on every call, so its length bounds the valid indices; a null
     * array counts as zero items.
     */
    private final T[] items;
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Indices outside 0..count-1 yield null, which the wheel treats as nothing to draw.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = getTextView(convertView);
        T item = items[index];
        // A null element shows as empty text rather than the word null.
        view.setText(item == null ? "" : item.toString());
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView);
        view.setText("");
        return view;
    }

    private TextView getTextView(View convertView) {
        // Only a TextView is reused; any other view type is ignored and a new TextView is made.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        // Converts the dp padding to pixels with rounding: at density 1.5 it is 8 * 1.5 + 0.5 =
        // 12.5, cast to 12 px.
        int padding = (int) (DEFAULT_PADDING * context.getResources().getDisplayMetrics().density + 0.5f);
        view.setPadding(0, padding, 0, padding);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }
}

package com.welvevex.bookshare.view.datetime;

/**
 * Wheel adapter for the whole numbers minValue..maxValue. Item index i shows minValue + i, so a
 * caller turns a wheel position back into its value with getCurrentItem() + minValue.
 */
public class NumericWheelAdapter implements WheelAdapter {

    /** 最小值 */
    public int minValue;
    /** 最大值 */
    private int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return Integer.toString(minValue + index);
        }
        return null;
    }

    /**
     * A range whose minimum lies above its maximum is empty.
     */
    @Override
    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public int getMaximumLength() {
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }
}

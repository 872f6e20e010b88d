/*
 * Item i shows minValue + i, and the count is maxValue - minValue + 1: 1 to 12 gives 12 items,
 * with index 0 showing 1 and index 11 showing 12.
 */
package com.dorlelin.model.widget.wheel.adapters;

import android.content.Context;

/**
 * Wheel items for the whole numbers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter extends WheelViewAdapter {
    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        return String.valueOf(minValue + index);
    }
}

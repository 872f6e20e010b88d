package com.dorlelin.model.widget.wheel.adapters;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Wheel items from a list. An item that is a map shows its value under key; any other item shows
 * its toString().
 */
public class ArrayWheelAdapter<T> extends WheelViewAdapter {
    private List<T> items;
    private String key;

    public ArrayWheelAdapter(Context context, List<T> items, String key) {
        super(context);
        this.items = items;
        this.key = key;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        Object item = items.get(index);
        if (item instanceof Map) {
            item = ((Map<?, ?>) item).get(key);
        }
        return item == null ? "" : item.toString();
    }
}

package com.dorlelin.model.widget.wheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a WheelView: their count and text, each shown in a centered one-line TextView that
 * configureTextView styles.
 */
public abstract class WheelViewAdapter {
    protected Context context;

    protected WheelViewAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    protected void configureTextView(TextView view) {
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setGravity(Gravity.CENTER);
        view.setMaxLines(1);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(0xFF333333);
        view.setPadding(padding, padding, padding, padding);
    }

    /**
     * Returns the view of an item, reusing convertView when it is one made here before.
     */
    public View getItem(int index, View convertView) {
        TextView view;
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = new TextView(context);
            // a reused item gets a new text, and TextView reads its layout params then
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            configureTextView(view);
        }
        view.setText(getItemText(index));
        return view;
    }
}

package com.dorlelin.mlove.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of one list row for lists whose items have several view types.
 */
public interface MultiWonder<W> extends BaseWonder<W> {

    int getViewTypeCount();

    /**
     * Returns the view type of an item, from 0 to getViewTypeCount() - 1.
     */
    int getViewType(Object item);

    View inflate(LayoutInflater inflater, ViewGroup parent, int viewType);

    void bind(Context context, Object item, int viewType);

}

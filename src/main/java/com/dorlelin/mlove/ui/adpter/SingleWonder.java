package com.dorlelin.mlove.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Holder of one list row of T: inflate makes the row once, bind fills it for a position of the list.
 */
public interface SingleWonder<T, W> extends BaseWonder<W> {

    View inflate(LayoutInflater inflater, ViewGroup parent);

    void bind(Context context, int position, List<T> list);

}

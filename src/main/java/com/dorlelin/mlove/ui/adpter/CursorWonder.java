/*
 * Adds two steps for rows backed by a Cursor to the factory: inflate builds a row view under a
 * parent, and bind fills it from a Cursor.
 */
package com.dorlelin.mlove.ui.adpter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface CursorWonder<W> extends BaseWonder<W> {

    void bind(Context context, final Cursor cursor);

    View inflate(LayoutInflater inflater, ViewGroup parent);

}

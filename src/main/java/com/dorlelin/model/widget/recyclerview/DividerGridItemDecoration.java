/*
 * Reserves mSize pixels to the right of and below each item, then draws the divider drawable into
 * those gaps before the items are drawn.
 */
package com.dorlelin.model.widget.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider, as thick as it is high, below and to the right of every item of a
 * grid.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private int mSize;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
        mDivider = a.getDrawable(0);
        a.recycle();
        // A divider with no intrinsic height reports a negative value and still gets 1 pixel; with
        // no divider at all the offsets are 0 and nothing is drawn.
        mSize = mDivider == null ? 0 : Math.max(1, mDivider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, mSize, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int right = child.getRight();
            int bottom = child.getBottom();
            // The bottom strip runs mSize past the right edge to fill the corner where it meets
            // the right strip: a child spanning 0 to 100 with a size of 2 gets a strip from 0 to
            // 102.
            mDivider.setBounds(child.getLeft(), bottom, right + mSize, bottom + mSize);
            mDivider.draw(c);
            mDivider.setBounds(right, child.getTop(), right + mSize, bottom);
            mDivider.draw(c);
        }
    }
}

package com.dorlelin.model.widget.recyclerview;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Staggered grid layout manager of the waterfall list.
 */
public class XStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public XStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}

/*
 * Contract passing an AbsListView's scroll state plus a position index to a listener, and a scroll
 * height to adjust by.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.widget.AbsListView;

public interface ScrollTabHolder {

    /**
     * onScroll回调接口
     *
     * @param source
     * @param pPosition
     */
    public void onScroll(AbsListView source, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pPosition);

    /**
     * 调整滚动距离的回调接口
     *
     * @param scrollHeight
     */
    public void adjustScroll(int scrollHeight);
}

/*
 * Receives scroll position changes and the start and end of touch gestures.
 */
package com.dorlelin.model.widget.recyclerview;

public interface ObservableScrollViewCallbacks {

    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);


    void onDownMotionEvent();


    void onUpOrCancelMotionEvent(ScrollState scrollState);
}

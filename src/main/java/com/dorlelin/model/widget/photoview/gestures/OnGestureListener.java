package com.dorlelin.model.widget.photoview.gestures;

/**
 * 手势监听
 *
 */
public interface OnGestureListener {

    /**
     * 缩放
     * @param scaleFactor
     * @param focusX
     * @param focusY
     */
    void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * 跟手
     * @param dx
     * @param dy
     */
    void onDrag(float dx, float dy);

    /**
     * Reports a fling from its start point with its velocity on each axis.
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

}

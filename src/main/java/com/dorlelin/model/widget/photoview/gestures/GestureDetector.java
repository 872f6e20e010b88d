/*
 * Contract for a touch-gesture detector that reports drags, scales and flings to one registered
 * listener.
 */
package com.dorlelin.model.widget.photoview.gestures;

import android.view.MotionEvent;

/**
 * 手势检测器
 *
 */
public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

}

package com.dorlelin.model.widget.recyclerview;

/**
 * Definition to track scroll state of each view
 */
public enum ScrollState {
    /**
     * STOP means no direction; UP and DOWN give the scroll direction.
     */
    STOP,
    UP,
    DOWN;
}

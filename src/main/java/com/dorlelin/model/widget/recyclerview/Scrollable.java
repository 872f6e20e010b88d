/*
 * Contract for a scrollable view exposing its vertical scroll position and scroll callbacks.
 */
package com.dorlelin.model.widget.recyclerview;

import android.view.ViewGroup;

public interface Scrollable {
    void setTouchInterceptionViewGroup(ViewGroup viewGroup);

    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);


    void scrollVerticallyTo(int y);


    int getCurrentScrollY();
}

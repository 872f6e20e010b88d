package com.dorlelin.model.widget.swipeMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown, left to right, when a row of a SwipeMenuListView is swiped open.
 */
public class SwipeMenu {
    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}

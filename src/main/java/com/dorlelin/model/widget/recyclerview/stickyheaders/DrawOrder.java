package com.dorlelin.model.widget.recyclerview.stickyheaders;

/**
 * Chooses whether sticky headers are drawn before or after the item views.
 */
public enum DrawOrder {
    OverItems, // draw header over item views
    UnderItems, // draw header under item views
}

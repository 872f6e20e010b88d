package com.dorlelin.model.widget.swipeMenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a swipe menu: an icon on a background, width pixels wide.
 */
public class SwipeMenuItem {
    private Context mContext;
    private int mIcon;
    private Drawable mBackground;
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int resId) {
        mIcon = resId;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    /**
     * Takes a drawable or color resource.
     */
    public void setBackground(int resId) {
        mBackground = ContextCompat.getDrawable(mContext, resId);
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }
}

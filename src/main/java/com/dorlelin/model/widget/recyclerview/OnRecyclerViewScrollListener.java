package com.dorlelin.model.widget.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener of a RecyclerView that reports every move, the direction once the list has
 * moved more than distance pixels one way (up: the content moves up, towards the end), and
 * reaching the bottom.
 */
public abstract class OnRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private int mDistance;
    private int mMoved;

    public OnRecyclerViewScrollListener(int distance) {
        mDistance = distance;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        onScrollStateChanged(newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        onMoved(dx, dy);
        // Restarts the count when the direction turns.
        mMoved = (mMoved > 0) == (dy > 0) ? mMoved + dy : dy;
        if (mMoved > mDistance) {
            onScrollUp();
            mMoved = 0;
        } else if (mMoved < -mDistance) {
            onScrollDown();
            mMoved = 0;
        }
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onBottom();
        }
    }

    public abstract void onScrollStateChanged(int newstate);

    public abstract void onMoved(int distanceX, int distanceY);

    public abstract void onScrollUp();

    public abstract void onScrollDown();

    public abstract void onBottom();
}

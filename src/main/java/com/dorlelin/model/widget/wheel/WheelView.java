/*
 * Turns touch input into a position along the wheel and draws the rows around it. The position is
 * shared state read as mCurrentItem * mItemHeight + mOffset. A drag goes from the gesture detector
 * straight to doScroll. A fling, or a glide back to the middle, runs the Scroller, whose steps
 * computeScroll feeds to doScroll until justify centers the item and reports the end. Row height
 * comes from onMeasure, so doScroll and onDraw do nothing until the view is measured with a
 * non-empty adapter.
 */
package com.dorlelin.model.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.dorlelin.model.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing visibleItems rows of its adapter around the current item, which sits
 * between two lines in the middle. A drag or fling turns it, and it always settles on the item
 * nearest the middle. Cyclic wheels wrap around from the last item to the first.
 */
public class WheelView extends View {
    private WheelViewAdapter mAdapter;
    private int mVisibleItems = 5;
    private int mCurrentItem;
    private boolean mCyclic;
    private int mItemWidth;
    /**
     * Row height in pixels, taken from the adapter's first item; while it is 0, scrolling and
     * drawing do nothing.
     */
    private int mItemHeight;
    /**
     * Pixels the wheel is turned past the current item, towards the next items when positive; it
     * stays within half an item.
     */
    private int mOffset;
    /**
     * Set by the first drag or fling and cleared once justify finds the wheel centered, so
     * listeners hear one start and one finish per gesture.
     */
    private boolean mScrolling;
    private int mLastY;
    private Scroller mScroller;
    private GestureDetector mDetector;
    private Paint mLinePaint;
    /**
     * Item views of the last draw, one per row, handed back to the adapter for reuse.
     */
    private View[] mViews = new View[0];
    private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mLinePaint = new Paint();
        mLinePaint.setColor(0xFFCCCCCC);
        mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A finger landing stops any fling or glide, so the drag takes over from where the
                // wheel stands.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                doScroll((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                // Fling bounds are relative to the scroller's start at 0, and on a plain wheel
                // they stop it between the first and last item: item 2 of 5 with 40px rows gives
                // -80 to 80.
                int pos = mCurrentItem * mItemHeight + mOffset;
                int min = mCyclic ? -Integer.MAX_VALUE / 2 : -pos;
                int max = mCyclic ? Integer.MAX_VALUE / 2 : (getItemsCount() - 1) * mItemHeight - pos;
                // The scroller starts at 0, so computeScroll's differences must start from 0 too.
                mLastY = 0;
                // Negated to match onScroll, where distanceY is old minus new, so a finger moving
                // down turns the wheel towards earlier items.
                mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, min, max);
                invalidate();
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        // Cleared so the next measure takes the row height from the new adapter; old row views are
        // dropped with it.
        mItemHeight = 0;
        mViews = new View[0];
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Selects an item at once and reports the change. An index out of range wraps on a cyclic
     * wheel and is ignored otherwise. animated is accepted for the callers; the new item is current
     * as soon as this returns either way.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            // Wraps into range from either side: index -1 with 5 items gives (-1 + 5) % 5 = 4.
            index = (index % count + count) % count;
        }
        // Stopping the scroller keeps a running fling from moving the wheel off the new item on
        // the next frame.
        mScroller.forceFinished(true);
        mOffset = 0;
        setCurrent(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void setCurrent(int item) {
        if (item != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = item;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, item);
            }
        }
    }

    /**
     * Turns the wheel by delta pixels; the item nearest the middle becomes current.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        int h = mItemHeight;
        if (count == 0 || h == 0) {
            return;
        }
        int pos = mCurrentItem * h + mOffset + delta;
        if (mCyclic) {
            // Wraps pos into one full turn of count * h pixels, so it never goes negative.
            pos = (pos % (count * h) + count * h) % (count * h);
        } else {
            pos = Math.max(0, Math.min(pos, (count - 1) * h));
        }
        // Rounds to the nearest row: count 10, h 40, pos 390 gives item 10 and offset -10, and 10
        // % 10 makes item 0 current, 10px towards item 9.
        int item = (pos + h / 2) / h;
        mOffset = pos - item * h;
        setCurrent(item % count);
        invalidate();
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Glides back to the current item, or reports the end of scrolling once it is there.
     */
    private void justify() {
        if (mOffset != 0) {
            mLastY = 0;
            // computeScroll feeds these steps to doScroll and calls justify again when they end,
            // reaching the finish branch once the offset is 0.
            mScroller.startScroll(0, 0, 0, -mOffset, 200);
            invalidate();
        } else if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            doScroll(y - mLastY);
            mLastY = y;
            if (mScroller.isFinished()) {
                justify();
            } else {
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        int action = event.getActionMasked();
        // The detector sees every event first. A release it does not handle as a fling, with no
        // scroller running, is settled here; a fling is settled later through computeScroll.
        if (!mDetector.onTouchEvent(event) && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mScroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured once per adapter, with no limits, so rows keep the first item's natural size: 5
        // rows of 40px ask for 200px.
        if (mItemHeight == 0 && getItemsCount() > 0) {
            View view = mAdapter.getItem(0, null);
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            mItemWidth = view.getMeasuredWidth();
            mItemHeight = view.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(mItemWidth, widthMeasureSpec),
                resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        int h = mItemHeight;
        if (count == 0 || h == 0) {
            return;
        }
        int w = getWidth();
        // One extra row on each side, so rows sliding in while the offset is non-zero are drawn: 5
        // visible gives rows -3 to 3, seven views.
        int half = mVisibleItems / 2 + 1;
        int top = (getHeight() - h) / 2;
        if (mViews.length != 2 * half + 1) {
            mViews = new View[2 * half + 1];
        }
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                // A plain wheel leaves rows past either end blank.
                continue;
            }
            // Each slot passes back its own last view so the adapter can reuse it.
            View view = mAdapter.getItem(index, mViews[i + half]);
            mViews[i + half] = view;
            view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, w, h);
            canvas.save();
            // A positive offset moves every row up, towards the next items.
            canvas.translate(0, top + i * h - mOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // The two lines bound the middle row at rest.
        canvas.drawLine(0, top, w, top, mLinePaint);
        canvas.drawLine(0, top + h, w, top + h, mLinePaint);
    }
}

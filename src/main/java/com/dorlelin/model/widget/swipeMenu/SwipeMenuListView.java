/*
 * Wraps each adapter row in a SwipeRow that stacks the adapter's view with a menu of buttons built
 * by the creator. Horizontal drags are handled by swipe, which both onInterceptTouchEvent and
 * onTouchEvent call. A drag moves the row's offset from where it started, and on release the row
 * settles open or closed. The list remembers the open row in mOpenRow, so a touch on another row,
 * rebinding that row or a menu tap can close it. Swiping stays off until setSwipe(true).
 */
package com.dorlelin.model.widget.swipeMenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * ListView whose rows slide left under a horizontal drag to show, at their right, the menu that
 * the creator builds for that row. A row left more than half open snaps open, else it closes;
 * one row is open at a time. Tapping a menu button reports it to the OnMenuItemClickListener.
 */
public class SwipeMenuListView extends ListView {
    private boolean mSwipe;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mTouchSlop;
    /**
     * Touch-down point: a move counts as a drag only after it passes mTouchSlop horizontally while
     * staying within it vertically.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Offset of the touched row at the down, so a drag on an open row continues from its open
     * position.
     */
    private float mStartOffset;
    private boolean mDragging;
    /**
     * Row under the current gesture, null when the touch missed a row or turned vertical; mOpenRow
     * is the row left open.
     */
    private SwipeRow mTouchRow;
    private SwipeRow mOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipe(boolean swipe) {
        mSwipe = swipe;
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * Wraps each row of the adapter with its menu; positions, ids and view types stay those of
     * the adapter.
     */
    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public boolean areAllItemsEnabled() {
                return adapter.areAllItemsEnabled();
            }

            @Override
            public boolean isEnabled(int position) {
                return adapter.isEnabled(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled SwipeRow and passes its previous content as convertView, so
                // the adapter can recycle its own view as well.
                SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
                row.setContent(adapter.getView(position, row.content, parent));
                // Rebuilds the menu for the new position, which also closes the row.
                row.setMenu(position);
                return row;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once this returns true, the child row stops getting the gesture and the rest comes to
        // onTouchEvent.
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onTouchEvent(ev);
    }

    /**
     * Tracks a horizontal drag on a row; returns true while it takes the events for itself.
     */
    private boolean swipe(MotionEvent ev) {
        if (!mSwipe) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
            // pointToPosition gives an adapter position, and subtracting the first visible
            // position gives the child index; a miss gives a negative index, for which getChildAt
            // returns null.
            View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            mTouchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
            // A touch anywhere except on the open row closes that row at once.
            if (mOpenRow != null && mOpenRow != mTouchRow) {
                mOpenRow.setOffset(0);
                mOpenRow = null;
            }
            mStartOffset = mTouchRow == null ? 0 : mTouchRow.offset;
            // The down is never claimed, so taps still reach the rows and the list.
            return false;
        case MotionEvent.ACTION_MOVE:
            if (mTouchRow == null) {
                return false;
            }
            float dx = ev.getX() - mDownX;
            if (!mDragging) {
                if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    // A vertical move scrolls the list instead.
                    mTouchRow = null;
                    return false;
                }
                if (Math.abs(dx) <= mTouchSlop) {
                    return false;
                }
                mDragging = true;
                // Keeps ancestors from taking over the drag for their own scrolling.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Ends the list's own press and tap tracking.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            // Dragging left makes dx negative and opens the row: from closed, a dx of -80 gives an
            // offset of 80, which setOffset clamps to the menu width.
            mTouchRow.setOffset(mStartOffset - dx);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!mDragging) {
                return false;
            }
            mDragging = false;
            // Example with a 200-pixel menu: released at offset 150 the row snaps open to 200, and
            // released at 80 it closes.
            boolean open = mTouchRow.offset > mTouchRow.menu.getWidth() / 2;
            mTouchRow.setOffset(open ? mTouchRow.menu.getWidth() : 0);
            mOpenRow = open ? mTouchRow : null;
            return true;
        default:
            return false;
        }
    }

    /**
     * A row: the adapter's view, and the menu just off its right edge; both move left by offset.
     */
    private class SwipeRow extends FrameLayout {
        /**
         * content is the adapter's view; offset runs from 0 (closed) to the menu width (open).
         */
        View content;
        LinearLayout menu;
        float offset;

        SwipeRow(Context context) {
            super(context);
            menu = new LinearLayout(context);
            // The menu is laid out against the right edge and is pushed past it by the translation
            // set in setOffset.
            addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        }

        void setContent(View view) {
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // Index 0 puts the content first, so the menu draws above it; the content's height
                // comes from the adapter view's own layout params.
                addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                        lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            }
        }

        void setMenu(final int position) {
            menu.removeAllViews();
            // A rebound row shows another position, so it can no longer be the open row.
            if (this == mOpenRow) {
                mOpenRow = null;
            }
            setOffset(0);
            if (mMenuCreator == null) {
                return;
            }
            final SwipeMenu swipeMenu = new SwipeMenu();
            mMenuCreator.create(swipeMenu, position);
            List<SwipeMenuItem> items = swipeMenu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                ImageView button = new ImageView(getContext());
                button.setScaleType(ImageView.ScaleType.CENTER);
                // Icon 0 means no icon, and the button then shows only its background.
                if (item.getIcon() != 0) {
                    button.setImageResource(item.getIcon());
                }
                button.setBackgroundDrawable(item.getBackground());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A listener that returns false has the row closed.
                        if (mOnMenuItemClickListener == null
                                || !mOnMenuItemClickListener.onMenuItemClick(position, swipeMenu, index)) {
                            setOffset(0);
                            mOpenRow = null;
                        }
                    }
                });
                menu.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
        }

        void setOffset(float x) {
            // Example with a 200-pixel menu and offset 50: the content moves 50 left and the menu
            // sits 150 right of its laid-out place, so its first 50 pixels show. Before layout the
            // menu width is 0, so the offset clamps to 0.
            offset = Math.max(0, Math.min(x, menu.getWidth()));
            content.setTranslationX(-offset);
            menu.setTranslationX(menu.getWidth() - offset);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Reapplies the offset after layout, when the menu width may have changed, so both
            // translations match the new width.
            setOffset(offset);
        }
    }

    /**
     * Told of a tap on the button at index of the menu of the row at position; returning false
     * closes the row.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}

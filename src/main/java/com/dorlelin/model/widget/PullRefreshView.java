package com.dorlelin.model.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pull-to-refresh container around a list: pulling down calls the OnRefreshListener, refreshFinish
 * ends the refresh. While a finger drags, the scroll offset of the PullableListView inside is
 * reported to the OnScrollListener.
 */
public class PullRefreshView extends SwipeRefreshLayout {
	private OnScrollListener onScrollListener;

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	public PullRefreshView(Context context) {
		super(context);
	}

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Ends the refresh indicator; state is 0 after success and 1 after a failure. */
	public void refreshFinish(int state) {
		setRefreshing(false);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		if (onScrollListener != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof PullableListView) {
					onScrollListener.onScroll(((PullableListView) getChildAt(i)).getCurrentScrollY());
				}
			}
		}
		return handled;
	}
}

package com.dorlelin.model.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlelin.model.widget.recyclerview.ScrollState;

/**
 * ListView with a load-more footer. When the last row comes into view while more data exists,
 * nothing is loading and load-more is visible, it calls OnLoadListener.onLoad(). The footer text
 * follows the loading state: 1 loading, 2 empty list, 3 rows shown, 4 failed (tap to retry).
 */
public class PullableListView extends ListView implements AbsListView.OnScrollListener {
	private final TextView footer;
	private OnLoadListener onLoadListener;
	private OnUpOrCancelMotionEvent onUpOrCancel;
	private OnScrollListener onScrollListener;
	private boolean isLoading;
	private boolean hasMoreData = true;
	private boolean loadmoreVisible;
	private boolean needShowAllList;
	private int state = 3;
	private int downScrollY;
	private int lastLoadCount = -1;

	public interface OnLoadListener {
		void onLoad();
	}

	public interface OnUpOrCancelMotionEvent {
		void onUpOrCancelMotionEvent(ScrollState scrollState);
	}

	public PullableListView(Context context) {
		this(context, null);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		int pad = (int) (14 * getResources().getDisplayMetrics().density);
		footer.setPadding(0, pad, 0, pad);
		footer.setGravity(Gravity.CENTER);
		footer.setTextColor(0xFF999999);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
		updateFooter();
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void setonUpOrCancelMotionEvent(OnUpOrCancelMotionEvent onUpOrCancel) {
		this.onUpOrCancel = onUpOrCancel;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	public void finishLoading() {
		isLoading = false;
		if (state == 1) {
			state = 3;
		}
		updateFooter();
	}

	public void setLoadingState(int state) {
		this.state = state;
		updateFooter();
	}

	public void setLoadmoreVisible(boolean visible) {
		loadmoreVisible = visible;
		updateFooter();
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		updateFooter();
	}

	/** true: measured to full height, for a list inside a scrolling parent (rows load by tapping the footer). */
	public void setNeedShowAllList(boolean needShowAllList) {
		this.needShowAllList = needShowAllList;
		requestLayout();
	}

	/** Scroll offset of the list content; exact while the first row is visible, estimated from row height below it. */
	public int getCurrentScrollY() {
		View first = getChildAt(0);
		return first == null ? 0 : getFirstVisiblePosition() * first.getHeight() - first.getTop();
	}

	private void load() {
		if (onLoadListener != null && !isLoading && hasMoreData && (loadmoreVisible || state == 4)) {
			isLoading = true;
			state = 1;
			updateFooter();
			onLoadListener.onLoad();
		}
	}

	private void updateFooter() {
		footer.setVisibility(loadmoreVisible || state == 2 || state == 4 ? VISIBLE : GONE);
		footer.setText(state == 1 ? "正在加载…" : state == 2 ? "暂无数据" : state == 4 ? "加载失败，点击重试"
				: hasMoreData ? "上拉加载更多" : "没有更多了");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, needShowAllList
				? MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Fires once per row count, so a page that brings no new rows does not trigger another load.
		if (totalItemCount != lastLoadCount) {
			lastLoadCount = -1;
		}
		if (!needShowAllList && state != 4 && totalItemCount != lastLoadCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount && !isLoading) {
			lastLoadCount = totalItemCount;
			load();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downScrollY = getCurrentScrollY();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && onUpOrCancel != null) {
			int y = getCurrentScrollY();
			onUpOrCancel.onUpOrCancelMotionEvent(y > downScrollY ? ScrollState.UP : y < downScrollY ? ScrollState.DOWN : ScrollState.STOP);
		}
		return super.dispatchTouchEvent(ev);
	}
}

/*
 * Forwards each scroll change to one optional listener, passing only the new top offset t and
 * dropping the horizontal and old values.
 */
package com.dorlelin.model.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll offset on every change.
 */
public class CustomScrollView extends ScrollView {
	private OnScrollListener onScrollListener;

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Null until setOnScrollListener is called, and scrolling then notifies nobody.
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}
}

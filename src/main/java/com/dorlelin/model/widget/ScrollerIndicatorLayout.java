package com.dorlelin.model.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Row holding a tab indicator; smoothScrollTo slides its content to a scroll offset.
 */
public class ScrollerIndicatorLayout extends LinearLayout {
	private Scroller mScroller;

	public ScrollerIndicatorLayout(Context context) {
		this(context, null);
	}

	public ScrollerIndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	/** Animates the content scroll to (x, y); -w shows the content moved right by w. */
	public void smoothScrollTo(int x, int y) {
		mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}

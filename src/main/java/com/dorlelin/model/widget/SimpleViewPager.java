package com.dorlelin.model.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by swipe can be switched off; pages then change only through setCurrentItem.
 */
public class SimpleViewPager extends ViewPager {
	private boolean touchIntercept = true;

	public SimpleViewPager(Context context) {
		super(context);
	}

	public SimpleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** false: swipes no longer turn pages, touches go to the page content only. */
	public void setTouchIntercept(boolean touchIntercept) {
		this.touchIntercept = touchIntercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return touchIntercept && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return touchIntercept && super.onTouchEvent(ev);
	}
}

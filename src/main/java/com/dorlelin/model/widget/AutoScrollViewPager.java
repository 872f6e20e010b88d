/*
 * Advances pages with a Runnable that reposts itself every interval, wrapping from the last page
 * to the first. A finger down cancels the pending step and marks stopByTouch, and up or cancel
 * then restarts from a full interval. Attaching resumes scrolling once it was started, and
 * detaching drops the pending step.
 */
package com.dorlelin.model.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that turns to the next page every interval once started; a touch pauses it.
 */
public class AutoScrollViewPager extends ViewPager {
	/**
	 * Read at each repost, so a change applies from the next step.
	 */
	private long interval = 1500;
	private boolean isAutoScroll;
	private boolean stopByTouch;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				// With 3 pages, page 2 goes to (2 + 1) % 3 = 0.
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			}
			// Reposts even with under two pages, so turning starts once pages arrive.
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** Page slides last factor times their normal duration. */
	public void setAutoScrollDurationFactor(final double factor) {
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			scroller.setAccessible(true);
			interpolator.setAccessible(true);
			// Scales every slide duration, e.g. factor 3 turns 200 ms into 600; a failed field
			// lookup is printed and the default scroller stays.
			scroller.set(this, new Scroller(getContext(), (Interpolator) interpolator.get(null)) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first keeps one pending step, so repeated starts queue no extra timers.
		removeCallbacks(next);
		postDelayed(next, interval);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
			stopByTouch = true;
			removeCallbacks(next);
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stopByTouch) {
			stopByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}

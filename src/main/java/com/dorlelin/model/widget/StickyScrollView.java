/*
 * Keeps one tagged descendant pinned near the top edge by moving it with translationY after every
 * layout and scroll change, and passes touch and scroll events to an optional callbacks object. A
 * touch down starts a gesture: later scroll changes are reported as dragging until up or cancel,
 * and the first of them is reported as first. On up or cancel, the scroll position is compared
 * with the one at the down to report a direction.
 */
package com.dorlelin.model.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.dorlelin.model.widget.recyclerview.ObservableScrollViewCallbacks;
import com.dorlelin.model.widget.recyclerview.ScrollState;

/**
 * ScrollView reporting its scrolling to ObservableScrollViewCallbacks. A descendant tagged
 * "sticky" stops at offSetTop below the top edge instead of scrolling out of view.
 */
public class StickyScrollView extends ScrollView {
	private ObservableScrollViewCallbacks callbacks;
	private float offSetTop;
	private View sticky;
	private boolean dragging;
	/**
	 * True from a touch down until the next scroll change, so only that change is reported as the
	 * first.
	 */
	private boolean firstScroll;
	/**
	 * Scroll position at the last touch down, used to tell the direction when the gesture ends.
	 */
	private int downScrollY;

	public StickyScrollView(Context context) {
		super(context);
	}

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/** Distance from the top edge at which the sticky view stops. */
	public void setOffSetTop(float offSetTop) {
		this.offSetTop = offSetTop;
		stick();
	}

	public int getCurrentScrollY() {
		return getScrollY();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Looked up again on every layout, so a tagged view added after the first layout is still
		// found.
		sticky = findViewWithTag("sticky");
		stick();
	}

	private void stick() {
		if (sticky == null) {
			return;
		}
		int top = 0;
		// Adds up the tops along the parent chain to get the sticky view's top in this view's
		// scrolled content.
		for (View v = sticky; v != this; v = (View) v.getParent()) {
			top += v.getTop();
		}
		// Example with top 300 and offSetTop 50: at scrollY 200 the sum is -50 and the view stays
		// where it is; at scrollY 400 it moves down 150, so it shows 50 pixels below the edge.
		sticky.setTranslationY(Math.max(0, getScrollY() + offSetTop - top));
		// Raises it above its siblings, so content scrolling under it is drawn beneath.
		ViewCompat.setTranslationZ(sticky, 1);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		stick();
		if (callbacks != null) {
			callbacks.onScrollChanged(t, firstScroll, dragging);
		}
		firstScroll = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// dragging stays true until up or cancel, so scrolls from a fling after release are
			// reported with dragging false.
			dragging = firstScroll = true;
			downScrollY = getScrollY();
			if (callbacks != null) {
				callbacks.onDownMotionEvent();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (callbacks != null) {
				int y = getScrollY();
				// A scroll larger than at the down means the content moved up, towards its end.
				callbacks.onUpOrCancelMotionEvent(y > downScrollY ? ScrollState.UP : y < downScrollY ? ScrollState.DOWN : ScrollState.STOP);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}

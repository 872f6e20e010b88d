package com.dorlelin.model.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a pager, one per page; the current page's dot is solid white. Pager
 * positions are taken modulo the count, so a looping adapter maps onto its real pages.
 */
public class CircleIndicator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius = 3.5f * getResources().getDisplayMetrics().density;
	private int count;
	private int current;
	private final ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			current = count > 0 ? position % count : 0;
			invalidate();
		}
	};

	public CircleIndicator(Context context) {
		super(context);
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager pager, int count) {
		this.count = count;
		current = count > 0 ? pager.getCurrentItem() % count : 0;
		pager.removeOnPageChangeListener(listener);
		pager.addOnPageChangeListener(listener);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = radius * 4;
		float x = (getWidth() - step * (count - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}
}

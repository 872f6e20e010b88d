package com.dorlelin.model.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of text tabs over a ViewPager (titles from the adapter's getPageTitle), or over no pager
 * (addCustomTabs). The current tab gets the selected text color and an indicator line at the
 * bottom; a tab click switches the page. Page events go on to the listener set with
 * setOnPageChangeListener; without a pager, a tab selection is reported to it as
 * onPageScrolled(position, 0, 0) and onPageSelected(position).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegate;
	private int current;
	private float offset;
	private int indicatorColor = 0xFFFFFFFF;
	private int indicatorHeight = 6;
	private int underlineColor = 0x1A000000;
	private int underlineHeight = 2;
	private int dividerColor = 0x1A000000;
	private boolean drawUnderline;
	private boolean shouldExpand;
	private int textSize = 16;
	private int textColor = 0xFFFFFFFF;
	private int unTextColor = 0xB3FFFFFF;
	private int offSetPadding;
	private int offSetTop;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				current = position;
				offset = positionOffset;
				invalidate();
				if (delegate != null) {
					delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
				if (delegate != null) {
					delegate.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (delegate != null) {
					delegate.onPageScrollStateChanged(state);
				}
			}
		});
		String[] titles = new String[pager.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			titles[i] = title == null ? "" : title.toString();
		}
		addCustomTabs(titles);
		select(pager.getCurrentItem());
	}

	/** Tabs with these titles; used alone, the strip only reports tab selections to its listener. */
	public void addCustomTabs(String[] titles) {
		tabsContainer.removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCuCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		updateTabs();
	}

	public void setCuCurrentItem(int position) {
		if (pager != null) {
			pager.setCurrentItem(position);
			select(position);
		} else {
			select(position);
			if (delegate != null) {
				delegate.onPageScrolled(position, 0, 0);
				delegate.onPageSelected(position);
			}
		}
	}

	private void select(int position) {
		current = position;
		offset = 0;
		updateTabs();
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	private void updateTabs() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(textSize);
			tab.setTextColor(i == current ? textColor : unTextColor);
		}
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegate = listener;
	}

	public void setIndicatorHeight(int px) {
		indicatorHeight = px;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setUnderlineHeight(int px) {
		underlineHeight = px;
		invalidate();
	}

	public void setUnderlineColor(int color) {
		underlineColor = color;
		invalidate();
	}

	/** Whether the line along the whole bottom edge is drawn. */
	public void isDrawUnLine(boolean draw) {
		drawUnderline = draw;
		invalidate();
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	/** Tabs share the width equally; takes effect for tabs added afterwards. */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}

	/** Tab text size in sp. */
	public void setTextSize(int sp) {
		textSize = sp;
		updateTabs();
	}

	/** Text color of the selected tab. */
	public void setTextColorResource(int resId) {
		textColor = getResources().getColor(resId);
		updateTabs();
	}

	/** Text color of the other tabs. */
	public void setUnTextColorResource(int resId) {
		unTextColor = getResources().getColor(resId);
		updateTabs();
	}

	/** Inset of the indicator from each side of its tab. */
	public void setOffSetPadding(int px) {
		offSetPadding = px;
		invalidate();
	}

	/** Lift of the indicator above the bottom edge. */
	public void setOffSetTop(int px) {
		offSetTop = px;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		paint.setColor(dividerColor);
		for (int i = 0; i < count - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + 1, height * 3 / 4, paint);
		}
		if (drawUnderline) {
			paint.setColor(underlineColor);
			canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		}
		View tab = tabsContainer.getChildAt(Math.min(current, count - 1));
		float left = tab.getLeft(), right = tab.getRight();
		if (offset > 0 && current < count - 1) {
			View next = tabsContainer.getChildAt(current + 1);
			left += (next.getLeft() - left) * offset;
			right += (next.getRight() - right) * offset;
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left + offSetPadding, height - offSetTop - indicatorHeight, right - offSetPadding,
				height - offSetTop, paint);
	}
}

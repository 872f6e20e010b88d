package com.dorlelin.model.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, wrapping when a row is full (by width or by maxCount items).
 * The items of a row are spread with equal gaps; child top/bottom margins space the rows.
 */
public class FlowLayout extends ViewGroup {
	private int maxCount = Integer.MAX_VALUE;
	private int marginTop;
	private int marginBottom;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Most items in one row. */
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		requestLayout();
	}

	/** Space above the first row and below the last. */
	public void setMarginTB(int top, int bottom) {
		marginTop = top;
		marginBottom = bottom;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int height = rows(width, false);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		rows(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/** Walks the rows (measuring, or placing when layout is true) and returns their total height. */
	private int rows(int width, boolean layout) {
		int y = marginTop, start = 0, n = getChildCount();
		while (start < n) {
			int end = start, used = 0, rowH = 0;
			for (; end < n && end - start < maxCount; end++) {
				View child = getChildAt(end);
				if (!layout) {
					measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0,
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
				}
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				if (end > start && used + w > width) {
					break;
				}
				used += w;
				rowH = Math.max(rowH, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
			}
			if (layout) {
				int gap = Math.max(0, (width - used) / (end - start + 1));
				int x = getPaddingLeft() + gap;
				for (int i = start; i < end; i++) {
					View child = getChildAt(i);
					MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
					int top = getPaddingTop() + y + lp.topMargin;
					child.layout(x + lp.leftMargin, top, x + lp.leftMargin + child.getMeasuredWidth(),
							top + child.getMeasuredHeight());
					x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + gap;
				}
			}
			y += rowH;
			start = end;
		}
		return y + marginBottom;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new MarginLayoutParams(p);
	}
}

/*
 * Paints the bar itself without the platform drawable: a pink done segment, the percent text right
 * after it, and a grey rest.
 */
package com.dorlelin.model.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress line with the percentage written where the done part ends.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density = getResources().getDisplayMetrics().density;

	public HorizontalProgressBarWithNumber(Context context) {
		this(context, null);
	}

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint.setTextSize(12 * density);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize lets an exact height spec override one text line plus padding.
		int height = (int) (paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Integer percent, truncated: progress 1 of 3 shows 33%, and a max of 0 shows 0%.
		String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
		float textWidth = paint.measureText(text), gap = 4 * density, line = 2 * density;
		// Width leaves room for the text and a gap on each side, so at 100% the text ends at the
		// right padding.
		float left = getPaddingLeft(), width = getWidth() - getPaddingRight() - left - textWidth - 2 * gap;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float end = left + width * (getMax() > 0 ? (float) getProgress() / getMax() : 0);
		paint.setColor(0xFFFD77A9);
		canvas.drawRect(left, y - line / 2, end, y + line / 2, paint);
		// Subtracting half of descent plus ascent centers the text vertically on y.
		canvas.drawText(text, end + gap, y - (paint.descent() + paint.ascent()) / 2, paint);
		paint.setColor(0xFFD8D8D8);
		// The grey rest starts past the text and both gaps.
		canvas.drawRect(end + textWidth + 2 * gap, y - line / 2, left + width + textWidth + 2 * gap, y + line / 2, paint);
	}
}

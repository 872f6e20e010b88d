/*
 * Draws a translucent disc whose radius is 90% of half the smaller side, then in white either an
 * arc with percent text or a right-pointing triangle. The choice depends on progress and is made
 * on every redraw.
 */
package com.dorlelin.model.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round badge over a video: a play triangle, or while downloading (progress 1-99) a ring filling
 * with the percent done.
 */
public class VideoStateView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF oval = new RectF();
	private int progress;

	public VideoStateView(Context context) {
		super(context);
	}

	public VideoStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Download percent; 0 shows the play sign. */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
		// Fill is set first, so the disc does not keep the stroke style used by the arc.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x66000000);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(0xFFFFFFFF);
		// Only 1 to 99 shows the ring; 0, 100 and any other value show the play triangle.
		if (progress > 0 && progress < 100) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(r / 8);
			oval.set(cx - r * 0.8f, cy - r * 0.8f, cx + r * 0.8f, cy + r * 0.8f);
			// The arc starts at 12 o'clock and sweeps clockwise 3.6 degrees per percent, so 25
			// gives 90 degrees.
			canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(r / 2);
			paint.setTextAlign(Paint.Align.CENTER);
			// The baseline sits r/6 below the centre so that the text, r/2 high, appears roughly
			// centred.
			canvas.drawText(progress + "%", cx, cy + r / 6, paint);
		} else {
			path.reset();
			// The triangle's tip is at 0.5r right of centre and its back edge at 0.3r left, which
			// balances it in the disc.
			path.moveTo(cx - r * 0.3f, cy - r * 0.45f);
			path.lineTo(cx + r * 0.5f, cy);
			path.lineTo(cx - r * 0.3f, cy + r * 0.45f);
			path.close();
			canvas.drawPath(path, paint);
		}
	}
}

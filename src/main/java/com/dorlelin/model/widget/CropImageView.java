/*
 * base maps bitmap pixels to view pixels by a uniform fit-and-center scale, and fit recomputes it
 * when the bitmap or view size changes. inverse maps touches back, so the frame is moved and
 * clamped in bitmap units. Touches are ignored until both a bitmap and a frame exist.
 */
package com.dorlelin.model.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted into the view with a square crop frame over it. Dragging inside the frame
 * moves it; dragging outside resizes it around its center. The frame is kept in bitmap pixels.
 */
public class CropImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix base = new Matrix();
	private final Matrix inverse = new Matrix();
	private Bitmap bitmap;
	/** Crop frame in bitmap coordinates, null while there is none. */
	RectF crop;
	private boolean moving;
	private float lastX, lastY;

	public CropImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/** Shows the bitmap fitted and centered; with reset the frame is dropped. */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean reset) {
		this.bitmap = bitmap;
		if (reset) {
			crop = null;
		}
		super.setImageBitmap(bitmap);
		fit();
	}

	/** Removes the image and the frame. */
	public void clear() {
		bitmap = null;
		crop = null;
		super.setImageBitmap(null);
	}

	private void fit() {
		base.reset();
		// With width 0 before layout, base stays identity until onSizeChanged refits.
		if (bitmap != null && getWidth() > 0) {
			// The smaller ratio makes the whole bitmap fit: a 1000x500 bitmap in a 500x500 view
			// gets scale 0.5 and a 125 px top offset.
			float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			base.setScale(scale, scale);
			base.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		}
		base.invert(inverse);
		setImageMatrix(base);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || crop == null) {
			return;
		}
		RectF r = new RectF();
		base.mapRect(r, crop);
		Path outside = new Path();
		// Even-odd fill of the view rect plus the frame rect leaves the frame unpainted, so only
		// the outside is dimmed.
		outside.setFillType(Path.FillType.EVEN_ODD);
		outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		outside.addRect(r, Path.Direction.CW);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		canvas.drawPath(outside, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(0xFFFFFFFF);
		canvas.drawRect(r, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null || crop == null) {
			return false;
		}
		float[] p = { event.getX(), event.getY() };
		inverse.mapPoints(p);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Whether this gesture moves or resizes is fixed at the down point.
			moving = crop.contains(p[0], p[1]);
			break;
		case MotionEvent.ACTION_MOVE:
			if (moving) {
				// The offset is clamped so the frame stays inside the bitmap: with left at 10, a
				// drag of -30 moves it only -10.
				float dx = Math.max(-crop.left, Math.min(p[0] - lastX, bitmap.getWidth() - crop.right));
				float dy = Math.max(-crop.top, Math.min(p[1] - lastY, bitmap.getHeight() - crop.bottom));
				crop.offset(dx, dy);
			} else {
				float cx = crop.centerX(), cy = crop.centerY();
				float half = Math.max(Math.abs(p[0] - cx), Math.abs(p[1] - cy));
				// Bounded by the distance from the center to the nearest bitmap edge, but never
				// under 20.
				half = Math.max(20, Math.min(half, Math.min(Math.min(cx, bitmap.getWidth() - cx), Math.min(cy, bitmap.getHeight() - cy))));
				crop.set(cx - half, cy - half, cx + half, cy + half);
			}
			invalidate();
			break;
		}
		// Saved in bitmap coordinates so the next move measures its delta from here.
		lastX = p[0];
		lastY = p[1];
		return true;
	}
}

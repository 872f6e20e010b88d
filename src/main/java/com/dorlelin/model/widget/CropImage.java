package com.dorlelin.model.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;

/**
 * Crop session on a CropImageView: crop(bitmap) puts a centered square frame on the image,
 * startRotate turns the image in the background (what 0 / 1 go to the handler when it starts /
 * ends), cropAndSave returns the framed part as a new bitmap.
 */
public class CropImage {
	private final CropImageView view;
	private final Handler handler;
	private Bitmap bitmap;

	public CropImage(Context context, CropImageView view, Handler handler) {
		this.view = view;
		this.handler = handler;
	}

	public void crop(Bitmap bitmap) {
		this.bitmap = bitmap;
		float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 4 / 5f;
		float left = (bitmap.getWidth() - side) / 2, top = (bitmap.getHeight() - side) / 2;
		view.crop = new RectF(left, top, left + side, top + side);
		view.invalidate();
	}

	public void startRotate(final float degrees) {
		if (bitmap == null) {
			return;
		}
		handler.sendEmptyMessage(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Matrix m = new Matrix();
				m.postRotate(degrees);
				final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmapResetBase(rotated, true);
						crop(rotated);
						handler.sendEmptyMessage(1);
					}
				});
			}
		}).start();
	}

	/** The part of the image inside the frame. */
	public Bitmap cropAndSave() {
		RectF r = view.crop;
		if (bitmap == null || r == null) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, Math.round(r.left), Math.round(r.top),
				Math.max(1, Math.min(Math.round(r.width()), bitmap.getWidth() - Math.round(r.left))),
				Math.max(1, Math.min(Math.round(r.height()), bitmap.getHeight() - Math.round(r.top))));
	}
}

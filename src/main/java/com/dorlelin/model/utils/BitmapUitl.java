package com.dorlelin.model.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Picture files: picked uris to paths, scaled and compressed copies, bitmaps saved as JPEG.
 */
public class BitmapUitl {

	/** Longest side of a scaled picture, in pixels. */
	private static final int MAX_SIDE = 1280;
	/** Target size of a compressed copy, in bytes. */
	private static final int MAX_BYTES = 200 * 1024;

	/**
	 * File path of a picked uri. A file uri gives its path; content is copied into the app's
	 * image folder, whose copy path is returned. "" when it cannot be read.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null)
			return "";
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		try {
			String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
			File file = newFile("pick_" + System.currentTimeMillis() + (ext == null ? "" : "." + ext));
			try (InputStream in = context.getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			}
			return file.getPath();
		} catch (Exception e) {
			LogFactory.createLog().e(e);
			return "";
		}
	}

	/** The picture at path, scaled down so its longest side is at most 1280 pixels; null if unreadable. */
	public static Bitmap getimagebmpCompress(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Writes a scaled JPEG copy of about 200 KB at most into the image folder. The map's "path"
	 * is the copy's path, or "" when the picture cannot be read.
	 */
	public static Map<String, Object> getimageCompress(String path) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("path", "");
		Bitmap bmp = getimagebmpCompress(path);
		if (bmp == null)
			return map;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		while (bytes.size() > MAX_BYTES && quality > 10) {
			quality -= 10;
			bytes.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		}
		try {
			File file = newFile("c_" + System.currentTimeMillis() + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bytes.writeTo(out);
			}
			map.put("path", file.getPath());
		} catch (IOException e) {
			LogFactory.createLog().e(e);
		}
		return map;
	}

	/** Saves bmp as a JPEG at path; the path, or null if it could not be written. */
	public static String saveBmpToSd(Bitmap bmp, String path, int quality) {
		if (bmp == null)
			return null;
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
			return path;
		} catch (IOException e) {
			LogFactory.createLog().e(e);
			return null;
		}
	}

	/** Saves a video's cover frame as a JPEG named after the video, in the video folder. */
	public static String saveBmpToSd3(Bitmap bmp, String videoPath, int quality) {
		return saveBmpToSd(bmp, Common.dirPathMaps.get("video") + new File(videoPath).getName() + ".jpg", quality);
	}

	private static File newFile(String name) {
		File dir = new File(Common.dirPathMaps.get("image"));
		dir.mkdirs();
		return new File(dir, name);
	}
}

package com.dorlelin.model.download;

import android.os.Handler;
import android.os.Looper;

import com.dorlelin.model.utils.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to path when run (on the caller's thread), reporting whole percents to the
 * listener from that thread and then the outcome on the main thread, where the listener shows
 * it. The file appears at path only when complete.
 */
public class DownloadTask implements Runnable {

	private final DownLoadListener listener;
	private final String url;
	private final String path;

	public DownloadTask(DownLoadListener listener, String url, String path) {
		this.listener = listener;
		this.url = url;
		this.path = path;
	}

	@Override
	public void run() {
		File file = new File(path);
		File part = new File(path + ".part");
		boolean ok = false;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			long done = 0;
			int n, last = -1;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != last) {
					last = percent;
					listener.onPercentUpdate(percent);
				}
			}
			out.close();
			ok = part.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Common.closeQuietly(out);
			Common.closeQuietly(in);
			if (conn != null)
				conn.disconnect();
		}
		if (!ok)
			part.delete();
		final boolean done = ok;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onDone(done, done ? 0 : -1);
			}
		});
	}
}

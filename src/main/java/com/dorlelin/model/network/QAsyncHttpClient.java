/*
 * Runs QHttpClient requests on a shared cached thread pool and reports to a handler from that pool
 * thread. The three public calls differ only in the method and the files. Each passes a timeout of
 * 0, which QHttpClient treats as its default.
 */
package com.dorlelin.model.network;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * QHttpClient's calls run on a pool thread; the handler gets (200, body, cookie) or the error,
 * on that thread.
 */
public class QAsyncHttpClient {

	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public boolean httpGet(String url, String queryString, QAsyncHandler handler, Object cookie) {
		return submit(url, queryString, null, false, handler, cookie);
	}

	public boolean httpPost(String url, String queryString, QAsyncHandler handler, Object cookie) {
		return submit(url, queryString, null, true, handler, cookie);
	}

	public boolean httpPostWithFile(String url, String queryString, List<QParameter> files, QAsyncHandler handler,
			Object cookie) {
		return submit(url, queryString, files, true, handler, cookie);
	}

	private boolean submit(final String url, final String queryString, final List<QParameter> files,
			final boolean post, final QAsyncHandler handler, final Object cookie) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					QHttpClient http = new QHttpClient();
					// post false gives a GET, post with no files gives a form POST, and post with
					// files gives a multipart upload with no progress callback.
					String s = !post ? http.httpGet(url, queryString, 0)
							: files == null ? http.httpPost(url, queryString, 0)
							: http.httpPostWithFile(url, queryString, files, 0, null);
					// Any body that comes back is reported with status 200. Any exception, runtime
					// ones included, goes to onThrowable instead, and a null handler drops both
					// outcomes.
					if (handler != null)
						handler.onCompleted(200, s, cookie);
				} catch (Exception e) {
					if (handler != null)
						handler.onThrowable(e, cookie);
				}
			}
		});
		// Only queues the work, so the result is true even when the request later fails.
		return true;
	}
}

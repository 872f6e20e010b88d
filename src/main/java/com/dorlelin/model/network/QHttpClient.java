package com.dorlelin.model.network;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking HTTP calls returning the response body as UTF-8 text. Connection failures and
 * timeouts are thrown (ConnectException, SocketTimeoutException) for NetRequest to map. A
 * timeout of 0 means 30 seconds.
 */
public class QHttpClient {

	private static final int DEFAULT_TIMEOUT = 30000;

	/** GET url?queryString. */
	public String httpGet(String url, String queryString, int timeout) throws IOException {
		if (queryString != null && queryString.length() > 0)
			url += (url.indexOf('?') < 0 ? "?" : "&") + queryString;
		return read(open(url, timeout));
	}

	/** POST of an already encoded form body. */
	public String httpPost(String url, String queryString, int timeout) throws IOException {
		HttpURLConnection conn = open(url, timeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write((queryString == null ? "" : queryString).getBytes("UTF-8"));
		} catch (IOException e) {
			conn.disconnect();
			throw e;
		}
		return read(conn);
	}

	/**
	 * Multipart POST: the form's fields as text parts, then each file (value = path) as a file
	 * part. Progress goes to progressCb as (total bytes, bytes sent so far).
	 */
	public String httpPostWithFile(String url, String queryString, List<QParameter> files, int timeout,
			final NetRequest.ProgressCb progressCb) throws IOException {
		List<Part> parts = new ArrayList<Part>();
		if (queryString != null) {
			for (String pair : queryString.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					parts.add(new StringPart(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"), "UTF-8"));
			}
		}
		for (QParameter file : files)
			parts.add(new FilePart(file.mName, new File(file.mValue)));
		PostMethod post = new PostMethod(url);
		final long[] total = new long[1];
		UpMultipartEntity entity = new UpMultipartEntity(parts.toArray(new Part[parts.size()]), post.getParams(),
				new ProgressCbExe() {
					@Override
					public void countCallBack(long transferred) {
						if (progressCb != null)
							progressCb.callback(total[0], transferred);
					}
				});
		total[0] = entity.getContentLength();
		post.setRequestEntity(entity);
		HttpClient client = new HttpClient();
		int t = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
		client.getHttpConnectionManager().getParams().setConnectionTimeout(t);
		client.getHttpConnectionManager().getParams().setSoTimeout(t);
		try {
			client.executeMethod(post);
			byte[] body = post.getResponseBody();
			return body == null ? "" : new String(body, "UTF-8");
		} finally {
			post.releaseConnection();
		}
	}

	private HttpURLConnection open(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		int t = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
		conn.setConnectTimeout(t);
		conn.setReadTimeout(t);
		return conn;
	}

	private String read(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bytes.write(buf, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** Receives the running count of body bytes written during an upload. */
	public interface ProgressCbExe {
		void countCallBack(long transferred);
	}
}

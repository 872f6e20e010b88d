package com.dorlelin.model.utils;

import android.util.Log;

/**
 * Logger with one tag, writing to the Android log.
 */
public class CommonLog {

	private final String tag;

	public CommonLog(String tag) {
		this.tag = tag;
	}

	public void i(String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void e(Throwable t) {
		Log.e(tag, String.valueOf(t), t);
	}

	public void error(Throwable t) {
		e(t);
	}
}

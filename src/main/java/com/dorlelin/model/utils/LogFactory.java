package com.dorlelin.model.utils;

/**
 * Hands out loggers, tagged "model" unless a tag is given.
 */
public class LogFactory {

	public static CommonLog createLog() {
		return new CommonLog("model");
	}

	public static CommonLog createLog(String tag) {
		return new CommonLog(tag);
	}
}

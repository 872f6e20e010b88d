package com.dorlelin.model.utils;

/**
 * Password hashing for login.
 */
public class MD5Util {

	/** MD5 applied three times, lowercase hex (same rule as Common.md5_3). */
	public static String md5_3(String s) {
		return Common.md5_3(s);
	}
}

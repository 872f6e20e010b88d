package com.dorlelin.model.utils;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Input checks and string lists for the edit screens.
 */
public class StringValidate {

	/** The "name" of every item whose "status" is true, comma-joined ("" when none is). */
	public static StringBuilder getStringCollection(List<Map<String, Object>> list) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> item : list) {
			if (Boolean.TRUE.equals(item.get("status"))) {
				if (sb.length() > 0)
					sb.append(",");
				sb.append(item.get("name"));
			}
		}
		return sb;
	}

	/** The parts of s between separators; null gives none. */
	public static String[] getArrayString(String s, String separator) {
		return s == null ? new String[0] : s.split(Pattern.quote(separator));
	}

	/** count numbers from start by step, each followed by unit when given: (148, 2, 3, "cm") gives 148cm, 150cm, 152cm. */
	public static String[] getArrayString(int start, int step, int count, String unit) {
		String[] array = new String[count];
		for (int i = 0; i < count; i++)
			array[i] = (start + i * step) + (unit == null ? "" : unit);
		return array;
	}

	/** Index of value in array, or 0 (the first entry) when absent. */
	public static int findIndex(String[] array, String value) {
		for (int i = 0; i < array.length; i++)
			if (array[i].equals(value))
				return i;
		return 0;
	}

	/** Non-empty with a length from min to max; otherwise a toast and false. */
	public static boolean isNullWithLength(String s, int max, int min) {
		if (isNull(s))
			return false;
		if (s.length() < min || s.length() > max) {
			ToastUtil.showShort("长度应为" + min + "-" + max + "位");
			return false;
		}
		return true;
	}

	/** True (with a toast) when s is null or empty. */
	public static boolean isNull(String s) {
		if (s == null || s.length() == 0) {
			ToastUtil.showShort("输入不能为空");
			return true;
		}
		return false;
	}

	public static boolean phoneNumsLegal(String s) {
		return Common.phoneNumsLegal(s);
	}

	/** part of total in whole percent, e.g. "45%". */
	public static String getPercent(int part, int total) {
		return (total <= 0 ? 0 : part * 100L / total) + "%";
	}
}

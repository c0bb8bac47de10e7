/*
 * Checks whether an entire string is a valid date in a given SimpleDateFormat pattern, without
 * throwing an exception when it does not match.
 */
package com.dorlerex.wmh.views.timewheel;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * @description 判断文字是否是给定格式的有效日期
 */
public class JudgeDate {

	/** text整串符合pattern且日期有效（不接受2月30日这类）时返回true */
	public static boolean isDate(String text, String pattern) {
		// A fresh formatter is made on each call. An invalid pattern makes this constructor throw
		// IllegalArgumentException.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// parse returns null on failure instead of throwing. The index check rejects trailing
		// text: a valid date followed by extra characters stops before the end, so the index is
		// not text.length() and the result is false.
		return format.parse(text, pos) != null && pos.getIndex() == text.length();
	}
}

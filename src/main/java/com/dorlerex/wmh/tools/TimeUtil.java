/*
 * Formats the current time and turns server timestamps into relative labels, creating a new
 * SimpleDateFormat on every call.
 */
package com.dorlerex.wmh.tools;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description 时间工具，时间串格式与服务端一致：yyyy-MM-dd HH:mm:ss
 */
public class TimeUtil {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowtime() {
		return new SimpleDateFormat(PATTERN).format(new Date());
	}

	/**
	 * 距今多久：刚刚 / x分钟前 / x小时前 / x天前，30天以上给出日期；无法解析时原样返回
	 */
	public static String ago(String time) {
		// Parsing with a ParsePosition returns null rather than throwing on bad text.
		Date date = time == null ? null : new SimpleDateFormat(PATTERN).parse(time, new ParsePosition(0));
		if (date == null) {
			return time;
		}
		// Counts whole minutes, rounded down: 90 minutes gives "1小时前", and a future time gives a
		// negative count and "刚刚".
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}

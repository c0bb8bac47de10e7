/*
 * Thin wrappers that pass tag, message and an optional throwable straight to android.util.Log at
 * info or error level.
 */
package com.fendavel.common;

/**
 * @description 统计SDK日志
 */
public class Log {

	public static void info(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}

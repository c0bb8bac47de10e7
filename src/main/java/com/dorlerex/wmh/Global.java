/*
 * Static app-wide state (chat window foreground flag, notification ids, download progress) plus
 * helpers for debug logging and for reading the screen size in pixels from the given context's
 * display metrics.
 */
package com.dorlerex.wmh;

import android.content.Context;
import android.util.Log;

/**
 * @description 全局状态与公用方法
 */
public class Global {
	/**
	 * 聊天窗口（ChatActivity/GroupChatActivity）是否处于前台
	 */
	public static boolean WINDOW_STATUS = false;
	/**
	 * 群聊消息通知固定使用的通知id（0留给VersionService的下载进度）
	 */
	public static final int NEW_MESSAGE_NOTICE_CODE = 1;
	/**
	 * 其它通知的id，每发一条加1
	 */
	public static int MESSAGE_NOTICE_CODE = 2;
	/**
	 * 新版本安装包下载进度（0-100），下载线程写入，VersionService读取
	 */
	public static volatile int loading_process = 0;

	/**
	 * 输出调试日志，msg可为null
	 */
	public static void log(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null" before it reaches Log.d.
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWindowWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int getWindowHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}
}

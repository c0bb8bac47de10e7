package com.fendavel;

import android.content.Context;

import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * @description 统计SDK入口：静态方法全部交给同一个PlayDataAgentController。
 * Activity的onResume/onPause里调用onResume(this)/onPause(this)；应用启动时调用一次onError(context)安装崩溃处理
 */
public class PlayDataAgent {
	private static final PlayDataAgentController controller = new PlayDataAgentController();

	public static String getSDKVersion() {
		return "1.0.0";
	}

	public static void onResume(Context context) {
		controller.onResume(context);
	}

	public static void onPause(Context context) {
		controller.onPause(context);
	}

	public static void onError(Context context) {
		controller.onError(context);
	}

	public static void flush(Context context) {
		controller.flush(context);
	}

	public static void onEvent(Context context, String eventId, String label, long duration, int counter) {
		controller.onEvent(context, eventId, label, duration, counter);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> keyValues, long duration) {
		controller.onEvent(context, eventId, keyValues, duration);
	}

	public static void onEventBegin(Context context, String eventId) {
		controller.onEventBegin(context, eventId);
	}

	public static void onEventBegin(Context context, String eventId, String label) {
		controller.onEventBegin(context, eventId, label);
	}

	public static void onEventEnd(Context context, String eventId) {
		controller.onEventEnd(context, eventId);
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		controller.onEventEnd(context, eventId, label);
	}

	public static void onKVEventBegin(Context context, String eventId, Map<String, String> keyValues, String label) {
		controller.onKVEventBegin(context, eventId, keyValues, label);
	}

	public static void onKVEventEnd(Context context, String eventId, String label) {
		controller.onKVEventEnd(context, eventId, label);
	}

	public static void setAppKey(String appKey) {
		controller.setAppKey(appKey);
	}

	public static void setChannel(String channel) {
		controller.setChannel(channel);
	}

	public static void setAutoLocation(boolean isAutoLocation) {
		controller.setAutoLocation(isAutoLocation);
	}

	public static void setDefaultReportPolicy(int policy) {
		controller.setDefaultReportPolicy(policy);
	}

	public static void setOpenActivitiesTrack(boolean isOpen) {
		controller.setOpenActivitiesTrack(isOpen);
	}

	public static void setOpenGLContext(GL10 gl) {
		controller.setOpenGLContext(gl);
	}

	public static void setSessionContinueMillis(long interval) {
		controller.setSessionContinueMillis(interval);
	}
}

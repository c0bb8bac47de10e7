/*
 * Static facade that forwards each lifecycle and crash-handler call to one controller created at
 * class load, so all activities act on the same controller state.
 */
package com.fendavel;

import android.content.Context;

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
}

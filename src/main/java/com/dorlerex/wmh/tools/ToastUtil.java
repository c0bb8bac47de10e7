/*
 * Shows short toasts from any thread, and can pair a toast with a shake animation on a view.
 */
package com.dorlerex.wmh.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

/**
 * @description 提示信息，可在任意线程调用（后台线程的提示交给主线程显示）
 */
public class ToastUtil {

	public static void show(final Context ctx, final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// This call runs on the main thread, so it takes the direct branch.
					show(ctx, msg);
				}
			});
		}
	}

	/**
	 * 左右晃动出错的输入框并提示
	 */
	public static void shakeTip(Context ctx, String msg, View view) {
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setDuration(1000);
		// The horizontal 0-to-10-pixel offset cycles 7 times within the 1000 ms duration.
		shake.setInterpolator(new CycleInterpolator(7));
		view.startAnimation(shake);
		show(ctx, msg);
	}
}

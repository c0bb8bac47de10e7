/*
 * Runs a Callback's three phases in order. Each execute starts a new Thread for onStart, and that
 * thread then posts onFinish through a Handler on the main looper.
 */
package com.dorlerex.wmh.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * @description 异步加载：onPrepare在调用execute的线程（界面中即主线程）先执行，
 * onStart在后台线程执行，onFinish在onStart结束后回到主线程执行
 */
public class AsyncDataLoader {

	public interface Callback {
		/** 执行前，在调用线程 */
		void onPrepare();
		/** 后台线程中执行耗时操作 */
		void onStart();
		/** 完成后，在主线程 */
		void onFinish();
	}

	private final Callback callback;

	public AsyncDataLoader(Callback callback) {
		this.callback = callback;
	}

	public void execute(Void... params) {
		callback.onPrepare();
		new Thread() {
			@Override
			public void run() {
				// If onStart throws, the thread ends before the post, so onFinish is not called.
				callback.onStart();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onFinish();
					}
				});
			}
		}.start();
	}
}

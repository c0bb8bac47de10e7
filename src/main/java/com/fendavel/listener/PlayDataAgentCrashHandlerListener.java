package com.fendavel.listener;

import android.content.Context;

/**
 * @description 应用崩溃时的回调
 */
public interface PlayDataAgentCrashHandlerListener {
	void onAppCrash(Context context);
}

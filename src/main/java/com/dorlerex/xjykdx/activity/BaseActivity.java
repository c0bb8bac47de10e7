/*
 * Base for the screens here: each resume and pause runs the framework callback first, then hands
 * the activity to the matching PlayDataAgent call, so subclasses get this reporting without extra
 * code.
 */
package com.dorlerex.xjykdx.activity;

import android.app.Activity;

import com.fendavel.PlayDataAgent;

/**
 * @description 所有界面的基类：界面显示与离开时通知统计代理
 */
public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		PlayDataAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PlayDataAgent.onPause(this);
	}
}

/*
 * Saves a crash report and hands it back once. The constructor, given the throwable, writes one
 * JSON record under a single key in the agent state preferences, replacing any report not yet
 * read; getCrashLog reads that record, deletes it and parses it, so each report is returned at
 * most once.
 */
package com.fendavel;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendavel.common.CommonUtils;
import com.fendavel.common.Log;
import com.fendavel.common.PreferencesUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 崩溃日志：崩溃时存下{"s":会话ID,"t":时间秒,"c":堆栈,"v":应用versionCode}，下次启动时取出一次
 */
class ErrorLogHandler {
	private static final String CRASH_LOG = "crash_log";

	ErrorLogHandler(Context context, Throwable ex) {
		StringWriter trace = new StringWriter();
		// The full stack trace, causes included, is captured as text through a StringWriter.
		ex.printStackTrace(new PrintWriter(trace));
		SharedPreferences sp = PreferencesUtils.getAgentStatePreferences(context);
		try {
			JSONObject log = new JSONObject();
			// With no session id stored, the null value leaves "s" out of the record.
			log.put("s", sp.getString("session_id", null));
			log.put("t", CommonUtils.getUnixTimestamp());
			log.put("c", trace.toString());
			log.put("v", CommonUtils.getAppVersionCode(context));
			// 进程即将结束，同步写入
			sp.edit().putString(CRASH_LOG, log.toString()).commit();
		} catch (JSONException e) {
			Log.error("PlayDataAgent", "json error in ErrorLogHandler.", e);
		}
	}

	/**
	 * 取出并删除保存的崩溃日志，没有时为null
	 */
	static JSONObject getCrashLog(Context context) {
		SharedPreferences sp = PreferencesUtils.getAgentStatePreferences(context);
		String log = sp.getString(CRASH_LOG, null);
		if (log == null) {
			return null;
		}
		// Removed before parsing so a corrupt record is dropped rather than failing again on every
		// later call.
		sp.edit().remove(CRASH_LOG).commit();
		try {
			return new JSONObject(log);
		} catch (JSONException e) {
			Log.error("PlayDataAgent", "broken crash log.", e);
			return null;
		}
	}
}

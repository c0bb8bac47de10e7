/*
 * Returns three separate private SharedPreferences files by fixed name, so session state, user
 * data and online settings never share keys.
 */
package com.fendavel.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @description 统计SDK的本地存储：会话状态、用户信息、在线配置
 */
public class PreferencesUtils {

	public static SharedPreferences getAgentStatePreferences(Context context) {
		return context.getSharedPreferences("playdata_agent_state", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getAgentUserPreferences(Context context) {
		return context.getSharedPreferences("playdata_agent_user", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getAgentOnlineSettingPreferences(Context context) {
		return context.getSharedPreferences("playdata_agent_online_setting", Context.MODE_PRIVATE);
	}
}

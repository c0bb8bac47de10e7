/*
 * Reduces a raw response string to true or false: only a JSON object whose status equals "success"
 * passes. The three public checks behave the same way.
 */
package com.dorlerex.wmh.tools;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 检查服务端接口的返回。返回体约定（与stubs/server的替身服务端共用，HTTP状态均为200）：
 * 成功 {"status":"success","msg":"<文字>","data":<客户端读取的数据>}
 * 失败 {"status":"fail","msg":"<给用户看的原因>"}
 * 无返回（result为null，网络不通或HTTP状态非200）与失败都toast告诉用户原因并返回false。
 */
public class ResultUtil {
	private static ResultUtil resultUtil;

	public static synchronized ResultUtil getInstance() {
		if (resultUtil == null) {
			resultUtil = new ResultUtil();
		}
		return resultUtil;
	}

	/**
	 * 成功返回true，否则提示原因并返回false
	 */
	public boolean checkResult(String result, Context ctx) {
		if (result == null) {
			ToastUtil.show(ctx, "网络连接失败，请检查网络设置");
			return false;
		}
		try {
			JSONObject obj = new JSONObject(result);
			// A response without a status field, or one that is not a JSON object, throws here and
			// ends in the generic data-error toast.
			if ("success".equals(obj.getString("status"))) {
				return true;
			}
			// A failure response without msg also throws and falls back to that same toast.
			ToastUtil.show(ctx, obj.getString("msg"));
		} catch (JSONException e) {
			ToastUtil.show(ctx, "服务器返回数据异常");
		}
		return false;
	}

	/**
	 * 同checkResult；用于AsyncDataLoader.onStart（后台线程）中的检查，提示由ToastUtil交给主线程
	 */
	public boolean checkResultOnStart(String result, Context ctx) {
		// Works from a background thread because ToastUtil posts the toast to the main thread.
		return checkResult(result, ctx);
	}

	/**
	 * 同checkResult；用于不带登录凭据的请求（登录、注册、联系方式）
	 */
	public boolean checkLoginResult(String result, Context ctx) {
		return checkResult(result, ctx);
	}
}

/*
 * Static helpers that parse a JSON string, or take an already parsed object, and read one typed
 * value by key. Each string-taking call parses the text again, so reading several keys from one
 * string repeats the parse. A missing key, a JSON null value or a parse failure all give the same
 * fallback: null for object types, 0 for getInt and false for checkHas. The error is printed
 * rather than thrown.
 */
package com.dorlerex.wmh.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static Double getDouble(String key, String paramObj) throws Exception {
		JSONObject jsonObject;
		Double result = null;
		try {
			// A value that cannot be read as a number makes getDouble throw JSONException, which
			// is caught below, so the result is null.
			jsonObject = new JSONObject(paramObj);
			if (!jsonObject.isNull(key))
				result = jsonObject.getDouble(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static JSONObject getJSONObject(String paramObj) throws Exception {
		JSONObject result = null;
		try {
			result = new JSONObject(paramObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static JSONObject getJSONObject(String key, String paramObj) throws Exception {
		JSONObject jsonObject;
		JSONObject result = null;
		try {
			jsonObject = new JSONObject(paramObj);
			if (!jsonObject.isNull(key))
				result = jsonObject.getJSONObject(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static JSONArray getJSONArray(String key, String paramObj) throws Exception {
		JSONObject jsonObject;
		JSONArray result = null;

		try {
			jsonObject = new JSONObject(paramObj);
			if (!jsonObject.isNull(key))
				result = jsonObject.getJSONArray(key);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns 0 both for a missing or null key and for a real 0, so the two cases cannot be told
	 * apart. Call checkHas first when the difference matters.
	 */
	public static int getInt(String key, String paramObj) throws Exception {
		JSONObject jsonObject;
		int result = 0;
		try {
			jsonObject = new JSONObject(paramObj);
			if (!jsonObject.isNull(key))
				result = jsonObject.getInt(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses has rather than isNull, so a key present with a JSON null value counts as present here,
	 * while the getters treat it as absent.
	 */
	public static boolean checkHas(String key, String json)throws Exception{
		JSONObject jsonObject;
		boolean result = false;
		try {
			jsonObject = new JSONObject(json);
			result = jsonObject.has(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public static String getString(String key, String paramObj) throws Exception {
		JSONObject jsonObject;
		String result = null;
		try {
			jsonObject = new JSONObject(paramObj);
			if (!jsonObject.isNull(key))
				result = jsonObject.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Takes an already parsed object, which avoids parsing again. A null object throws inside the
	 * try and gives null.
	 */
	public static String getString(String key, JSONObject json) throws Exception {
		String result = null;
		try {
			if (!json.isNull(key))
				result = json.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Long getLong(String key, JSONObject paramObj) throws Exception {
		Long result = null;
		try {
			if (!paramObj.isNull(key))
				result = paramObj.getLong(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Long getLong(String key, String paramObj) throws Exception {
		JSONObject jsonObject;
		Long result = null;
		try {
			jsonObject = new JSONObject(paramObj);
			if (!jsonObject.isNull(key))
				result = jsonObject.getLong(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

package com.dorlerex.stub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in backend ({@link StubServer}): its in-memory state. Each seed list (users, news, boards, ...) is a
 * list of plain JSON objects (text not Base64-encoded) with a numeric "id"; the Api classes read and change them.
 */
public class Store {

	private final Map<String, List<JSONObject>> lists = new LinkedHashMap<String, List<JSONObject>>();
	public final JSONObject settings;
	private long lastId = 1000;

	public Store(JSONObject seed) throws Exception {
		settings = seed.optJSONObject("settings") == null ? new JSONObject() : seed.getJSONObject("settings");
		Iterator<String> keys = seed.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			JSONArray a = seed.optJSONArray(k);
			if (a != null) {
				for (int i = 0; i < a.length(); i++) {
					list(k).add(a.getJSONObject(i));
				}
			}
		}
	}

	public List<JSONObject> list(String name) {
		List<JSONObject> l = lists.get(name);
		if (l == null) {
			lists.put(name, l = new ArrayList<JSONObject>());
		}
		return l;
	}

	public JSONObject find(String name, long id) {
		for (JSONObject o : list(name)) {
			if (o.optLong("id") == id) {
				return o;
			}
		}
		return null;
	}

	public List<JSONObject> where(String name, String key, Object value) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : list(name)) {
			if (String.valueOf(value).equals(o.optString(key))) {
				r.add(o);
			}
		}
		return r;
	}

	/** Adds o with a new id, newest first. */
	public JSONObject add(String name, JSONObject o) throws Exception {
		o.put("id", ++lastId);
		list(name).add(0, o);
		return o;
	}

	public JSONObject user(String account) {
		List<JSONObject> u = where("users", "account", account);
		return u.isEmpty() ? null : u.get(0);
	}
}

/*
 * Collects custom statistics events. Entry points either record an event at once or pair a begin
 * call with an end call to measure its duration; addEvent builds the JSON on the calling thread
 * and posts the append to the handler's thread. flushEventBuffer merges the buffer into the cached
 * message file, and getEventBufferAndCache does that before returning the cache.
 */
package com.fendavel;

import android.content.Context;
import android.os.Handler;

import com.fendavel.common.CachedFileUtils;
import com.fendavel.common.CommonUtils;
import com.fendavel.common.Log;
import com.fendavel.common.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 自定义事件：事件先进内存缓冲（只在统计线程handler上读写），会话暂停或发送报文时并入缓存文件，
 * 随报文内容b的"e"数组发出。事件：{"s":会话ID,"i":事件ID,"l":标签,"kv":{键值},"d":时长毫秒,"c":次数,"t":时间秒}
 */
class EventHandler {
	/**
	 * Thread the buffer appends run on; every append in addEvent is posted through it.
	 */
	private final Handler handler;
	private final List<JSONObject> buffer = new ArrayList<JSONObject>();
	/**
	 * beginTimes and beginKeyValues share keys built from event id and label, so one begin is
	 * matched to one end.
	 */
	private final Map<String, Long> beginTimes = new HashMap<String, Long>();
	private final Map<String, Map<String, String>> beginKeyValues = new HashMap<String, Map<String, String>>();

	EventHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Immediate event: duration and counter are taken as given, with no key-value map.
	 */
	void onEvent(Context context, String eventId, String label, long duration, int counter) {
		addEvent(context, eventId, label, null, duration, counter);
	}

	/**
	 * Key-value event: no label and a counter of 1.
	 */
	void onEvent(Context context, String eventId, Map<String, String> keyValues, long duration) {
		addEvent(context, eventId, null, keyValues, duration, 1);
	}

	/**
	 * Passes a null label, which shares its key with any other begin whose label is null.
	 */
	void onEventBegin(Context context, String eventId) {
		onEventBegin(context, eventId, null);
	}

	void onEventBegin(Context context, String eventId, String label) {
		begin(eventId, label, null);
	}

	void onEventEnd(Context context, String eventId) {
		onEventEnd(context, eventId, null);
	}

	void onEventEnd(Context context, String eventId, String label) {
		end(context, eventId, label);
	}

	void onKVEventBegin(Context context, String eventId, Map<String, String> keyValues, String label) {
		begin(eventId, label, keyValues);
	}

	void onKVEventEnd(Context context, String eventId, String label) {
		end(context, eventId, label);
	}

	/**
	 * Synchronized so begin and end from different threads see consistent maps. A second begin
	 * with the same key before its end overwrites the start time and map, so only the latest start
	 * is measured.
	 */
	private synchronized void begin(String eventId, String label, Map<String, String> keyValues) {
		// String concatenation turns a null label into the text null: eventId "play" with no label
		// gives "play", a newline, then "null".
		String key = eventId + "\n" + label;
		beginTimes.put(key, System.currentTimeMillis());
		beginKeyValues.put(key, keyValues);
	}

	private synchronized void end(Context context, String eventId, String label) {
		String key = eventId + "\n" + label;
		// Removing the entry means a repeated end without a new begin is logged and ignored.
		Long start = beginTimes.remove(key);
		if (start == null) {
			Log.error("PlayDataAgent", "event end without begin: " + eventId);
			return;
		}
		// Duration is wall-clock milliseconds between the two calls: a begin at 1000 and an end at
		// 3500 gives 2500.
		addEvent(context, eventId, label, beginKeyValues.remove(key), System.currentTimeMillis() - start, 1);
	}

	private void addEvent(Context context, String eventId, String label, Map<String, String> keyValues, long duration, int counter) {
		final JSONObject event = new JSONObject();
		try {
			// The session id is read when the event is created, so the event keeps that session
			// even though the append happens later.
			event.put("s", PreferencesUtils.getAgentStatePreferences(context).getString("session_id", null));
			event.put("i", eventId);
			// In org.json a null value removes the key, so an event without label or map omits "l"
			// or "kv".
			event.put("l", label);
			event.put("kv", keyValues == null ? null : new JSONObject(keyValues));
			event.put("d", duration);
			event.put("c", counter);
			event.put("t", CommonUtils.getUnixTimestamp());
			// Only the append is posted; a JSON failure above logs and skips the event without
			// touching the buffer.
			handler.post(new Runnable() {
				@Override
				public void run() {
					buffer.add(event);
				}
			});
		} catch (JSONException e) {
			Log.error("PlayDataAgent", "json error in addEvent.", e);
		}
	}

	/**
	 * 把缓冲的事件追加到缓存文件的"e"数组
	 */
	void flushEventBuffer(Context context) {
		// With nothing buffered the cache file is neither read nor rewritten.
		if (buffer.isEmpty()) {
			return;
		}
		try {
			JSONObject cache = CachedFileUtils.getCachedMessage(context);
			if (cache == null) {
				cache = new JSONObject();
			}
			// A missing cache or "e" array is created; the array is attached to cache before
			// filling, and since it is the same object the appended events are saved with it.
			JSONArray events = cache.optJSONArray("e");
			if (events == null) {
				events = new JSONArray();
				cache.put("e", events);
			}
			for (JSONObject event : buffer) {
				events.put(event);
			}
			CachedFileUtils.saveMessageToCacheFile(context, cache);
			// Cleared only after saving, so a JSON error keeps the events for the next flush.
			buffer.clear();
		} catch (JSONException e) {
			Log.error("PlayDataAgent", "json error in flushEventBuffer.", e);
		}
	}

	/**
	 * 缓冲的事件并入缓存后，返回全部缓存内容（没有时为null）
	 */
	JSONObject getEventBufferAndCache(Context context) throws JSONException {
		flushEventBuffer(context);
		return CachedFileUtils.getCachedMessage(context);
	}
}

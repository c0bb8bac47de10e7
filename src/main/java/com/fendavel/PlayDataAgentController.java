/*
 * Collects app analytics (sessions, custom events, crash logs, traffic and location) and posts
 * them as JSON reports. Calls such as onResume, onPause, onError and flush queue their work on one
 * background HandlerThread, so session bookkeeping runs off the caller's thread and in posting
 * order. Session state lives in the agent state SharedPreferences (session_id, start_millis,
 * end_millis, duration, activites, traffic totals, last location), which onStartSession,
 * onEndSession and the report builders read and write. Each report is queued as a
 * SendMessageRunnable. sendMessage merges the report with buffered data in editReportMessage, adds
 * a header, posts it, and saves the body to the cache file when sending fails.
 */
package com.fendavel;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.fendavel.common.CachedFileUtils;
import com.fendavel.common.CommonUtils;
import com.fendavel.common.Log;
import com.fendavel.common.MD5Utils;
import com.fendavel.common.NetworkUtils;
import com.fendavel.common.PreferencesUtils;
import com.fendavel.listener.PlayDataAgentCrashHandlerListener;
import com.fendavel.object.GpuInfo;
import com.fendavel.object.TrafficInfo;

import java.net.URLEncoder;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the crash listener so that PlayDataAgentCrashHandler can ask this controller to end
 * the current session.
 */
public class PlayDataAgentController implements PlayDataAgentCrashHandlerListener {
	/**
	 * Default report policy, and the value forced when onStartSession finds no network.
	 */
	static final int BATCH_AT_LAUNCH = 1;
	/**
	 * Marks the policy as unset; only then does updateReportPolicyInfo load it from the online
	 * settings.
	 */
	static final int UNDEFINED = -1;
	
	/**
	 * One queued report; type is the body key it is appended under ("t" ended session, "l" new
	 * session, "r" crash, "f" flush of cached data only).
	 */
	class SendMessageRunnable implements Runnable {
		
		private Context context;
		private JSONObject data;
		private String type;

		SendMessageRunnable(Context context, JSONObject data, String type) {
			// Keeps the application context instead of the caller's, which may be an Activity held
			// until the runnable runs.
			this.context = context.getApplicationContext();
			this.data = data;
			this.type = type;
		}
		
		/**
		 * 加锁保证同一时刻只有一个发送过程，使发送数据与本地缓存文件保持同步
		 */
		@Override
		public void run() {
			synchronized (lock) {
				sendMessage(context, data, type);
			}
		}
		
	}
	
	/**
	 * Bound to the "PlayDataAgent" thread's looper; every runnable posted here runs on that
	 * thread, one at a time, in order.
	 */
	private Handler handler;
	private Object lock = new Object();
	/**
	 * Starts at BATCH_AT_LAUNCH; updateReportPolicyInfo replaces it only while it holds UNDEFINED.
	 */
	int reportPolicy = BATCH_AT_LAUNCH;
	private boolean isOpenActivitiesTrack = true;
	private boolean isAutoLocation = true;
	/**
	 * Largest gap after end_millis within which a resume continues the same session; the setter
	 * rejects values below 30000.
	 */
	private long sessionContinueMillis = 30000;
	/**
	 * Stays null until setOpenGLContext gets a non-null GL context; the header then omits GPU
	 * fields.
	 */
	private GpuInfo gpuInfo;
	/**
	 * When set, this overrides the key from CommonUtils.getAppKey.
	 */
	private String appKey;
	private PlayDataAgentCrashHandler crashHandler;
	private EventHandler eventHandler;
	/**
	 * Class name of the context last passed to onStartSession; onEndSession ignores contexts of
	 * any other class and records this name in the activity list.
	 */
	private String currentClassName;
	/**
	 * Looked up once and cached by getChannel, which also cuts it to 20 characters.
	 */
	private String channel;
	
	PlayDataAgentController() {
		// The thread must be started before getLooper is called, because the looper exists only
		// once the thread runs.
		HandlerThread tracker = new HandlerThread("PlayDataAgent");
		tracker.start();
		handler = new Handler(tracker.getLooper());
		// EventHandler gets the same handler, so event work is serialized with session work.
		eventHandler = new EventHandler(handler);
	}
	
	/**
	 * Keeps session_id, duration and activites and only reopens the time window, so the next
	 * onEndSession adds to the same totals.
	 */
	private String continueSession(SharedPreferences cachedData) {
		SharedPreferences.Editor ed = cachedData.edit();
		ed.putLong("start_millis", System.currentTimeMillis());
		ed.putLong("end_millis", -1);
		ed.commit();
		// Returns null if no session id was ever stored.
		return cachedData.getString("session_id", null);
	}
	
	/**
	 * Seeds the id with time, key and hashed device id, e.g. now 1234 and key "k" feed "1234k"
	 * followed by the MD5 text.
	 */
	private String createSessionId(Context context, String appKey, long now) {
		StringBuilder sb = new StringBuilder();
		sb.append(now).append(appKey).append(MD5Utils.getMD5((CommonUtils.getDeviceId(context))));
		return CommonUtils.createSessionId(sb.toString());
	}

	/**
	 * Rebuilds the stored activity list as nested arrays under "ac", e.g.
	 * "[a.Main,12];[a.Detail,3]" becomes [[a.Main,12],[a.Detail,3]]; a parse error propagates and
	 * the end-session report is not posted.
	 */
	private void editActivitiesInfo(JSONObject message, SharedPreferences cachedData) throws JSONException {
		if (isOpenActivitiesTrack) {
			String activities = cachedData.getString("activites", "");
			if (!"".equals(activities)) {
				String[] sessionsString = activities.split(";");
				JSONArray sessionsArray = new JSONArray();
				for (int i = 0; i < sessionsString.length; i++) {
					String session = sessionsString[i];
					sessionsArray.put(new JSONArray(session));
				}
				message.put("ac", sessionsArray);
			}
		}
	}

	/**
	 * Adds "dr" and "ur" only when getUpDownOfTraffice finds a positive change in both directions.
	 */
	private void editTrafficInfo(Context context, JSONObject message, SharedPreferences cachedData) throws JSONException {
		TrafficInfo info = getUpDownOfTraffice(context, cachedData);
		if (info != null) {
			message.put("dr", info.downTraffic);
			message.put("ur", info.upTrafic);
		}
	}
	
	private synchronized void flushEventBuffer(Context context) {
		eventHandler.flushEventBuffer(context);
	}
	
	/**
	 * An explicitly set key takes priority over the one CommonUtils reports for the context.
	 */
	private String getAppkey(Context context) {
		return appKey == null ? CommonUtils.getAppKey(context) : appKey;
	}
	
	/**
	 * Throws when the channel fails inputCheck; getHeaderInfo catches that and returns no header.
	 */
	private String getChannel(Context context) throws Exception {
		if (channel == null) {
			channel = CommonUtils.getChannel(context);
		}
		if (!CommonUtils.inputCheck(channel)) {
			throw new Exception("The value of channel is illegal.");
		}
		if (channel.length() > 20) {
			channel = channel.substring(0, 20);
		}
		return channel;
	}
	
	/**
	 * Builds the "h" part of a report; returns null when the app key is empty or any step throws,
	 * and editReportMessage then builds no report at all.
	 */
	private JSONObject getHeaderInfo(Context context) {
		JSONObject r = new JSONObject();
		JSONObject common = null;
		String deviceId = CommonUtils.getDeviceId(context);
		String appKey = getAppkey(context);
		if (TextUtils.isEmpty(appKey)) {
			Log.error("PlayDataAgent", "Appkey is null, empty or incorrent.");
			return common;
		}
		try {
			r.put("pk", CommonUtils.getPackageName(context)); // APP包名
			r.put("d", deviceId); // 设备ID
			String macAddress = CommonUtils.getMacAdress(context);
			if (!TextUtils.isEmpty(macAddress)) {
				r.put("m", macAddress);
			}
			r.put("dm", android.os.Build.MODEL);
			r.put("ak", appKey); // 开发者key（appkey）
			r.put("ch", getChannel(context)); // 更新渠道
			r.put("av", CommonUtils.getAppVersionName(context)); // 版本号
			r.put("vo", CommonUtils.getAppVersionCode(context)); // 版本号
			r.put("st", "Android"); // sdk平台
			r.put("sv", PlayDataAgent.getSDKVersion()); // sdk版本号
			r.put("o", "Android"); // os平台
			r.put("ov", android.os.Build.VERSION.RELEASE); // os版本号
			r.put("t", CommonUtils.getTimeZone(context)); // 时区
			r.put("cn", CommonUtils.getCountry(context)); // 国家码
			r.put("l", CommonUtils.getLanguage(context)); // 设备语言
			r.put("r", CommonUtils.getResolution(context)); // 设备分辨率
			// Index 0 is the network name; index 1 is sent as "ab" only for networks other than
			// "Wi-Fi", and a null array is sent as "Unknown".
			String[] networkInfo = CommonUtils.getNetWorkInfo(context);
			if (networkInfo != null) {
				if (!networkInfo[0].equals("Wi-Fi")) {
					r.put("a", networkInfo[0]);
					r.put("ab", networkInfo[1]);
				} else
					r.put("a", networkInfo[0]);
			} else
				r.put("a", "Unknown"); // 接入网名称
			r.put("ca", CommonUtils.getOperatorName(context)); // 运营商
			r.put("c", CommonUtils.getCupInfo()); // CPU
			// 获取gpu信息
			if (gpuInfo!= null) {
				if (!TextUtils.isEmpty(gpuInfo.vendor)) {
					r.put("gv", gpuInfo.vendor);
				}
				if (!TextUtils.isEmpty(gpuInfo.renderer)) {
					r.put("gr", gpuInfo.renderer);
				}
			}
			// 获取用户信息，放在json对象中
			SharedPreferences user = PreferencesUtils.getAgentUserPreferences(context);
			// -1 and "" mean the user value was never set, so that field is left out.
			if (user.getInt("gender", -1) != -1)
				r.put("s", user.getInt("gender", -1));
			if (user.getInt("age", -1) != -1)
				r.put("e", user.getInt("age", -1));
			if (!"".equals(user.getString("user_id", "")))
				r.put("i", user.getString("user_id", ""));
			if (!"".equals(user.getString("id_source", "")))
				r.put("u", URLEncoder.encode(user.getString("id_source", ""))); // 用户渠道
			// A stored 0 means unset and is not sent.
			long rt = PreferencesUtils.getAgentStatePreferences(context).getLong("rt", 0);
			if (rt != 0)
				r.put("rt", rt);
			// Assigned only after every put has succeeded, so a partly built header is never
			// returned.
			common = r;
		} catch (Exception e) {
			Log.error("PlayDataAgent", "Exception occurred in getHeaderInfo", e);
		}
		return common;
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	private TrafficInfo getUpDownOfTraffice(Context context, SharedPreferences cachedData) {
		TrafficInfo info = null;
		try {
			// Below API 8 the method always returns null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				int uid = context.getApplicationInfo().uid;
				if (uid != -1) {
					long rx = TrafficStats.getUidRxBytes(uid);
					long tx = TrafficStats.getUidTxBytes(uid);
					if (rx > 0 && tx > 0) {
						long lastUpTraffics = cachedData.getLong("traffics_up", -1);
						long lastDownTraffics = cachedData.getLong("traffics_down", -1);
						SharedPreferences.Editor ed = cachedData.edit();
						ed.putLong("traffics_up", tx);
						ed.putLong("traffics_down", rx);
						ed.commit();
						if (lastUpTraffics > 0 && lastDownTraffics > 0) {
							long downTraffic = rx - lastDownTraffics;
							long upTraffic = tx - lastUpTraffics;
							if (downTraffic > 0 && upTraffic > 0) {
								info = new TrafficInfo();
								info.downTraffic = downTraffic;
								info.upTrafic = upTraffic;
							}
						}
					}
				}
			} else {
				Log.info("PlayDataAgent", "sdk less than 2.2 not support TrafficStats.");
			}
		} catch (Exception e) {
			Log.error("PlayDataAgent", "Exception Ocurred in getUpDownOfTraffice", e);
		}
		return info;
	}
	
	/**
	 * An end_millis of -1 (no pause recorded) always counts as new; with end 100000 and now 120000
	 * the gap 20000 is within 30000, so the session continues.
	 */
	private boolean isNewSession(SharedPreferences cachedData) {
		long end = cachedData.getLong("end_millis", -1);
		return System.currentTimeMillis() - end > sessionContinueMillis;
	}
	
	/**
	 * Closes the time window opened by onStartSession: adds the elapsed time to duration, records
	 * end_millis, appends an activity entry, then stores location and flushes the event buffer.
	 */
	private synchronized void onEndSession(Context context) {
		if (context == null) {
			Log.error("PlayDataAgent", "unexpected null context in onPause.");
			return;
		}
		if (TextUtils.isEmpty(getAppkey(context))) {
			Log.error("PlayDataAgent", "Appkey is null, empty or incorrent.");
			return;
		}
		// The context must be of the same class the last onStartSession recorded, otherwise
		// nothing is updated.
		if (!context.getClass().getName().equals(currentClassName)) {
		    Log.error("PlayDataAgent", "onPause() called without or before onResume().");
		    return;
		}
		SharedPreferences sp = PreferencesUtils.getAgentStatePreferences(context);

		// update duration
		long start = sp.getLong("start_millis", -1);
		// -1 means already paused or never resumed; duration stays as is, but location and flush
		// still run below.
		if (start == -1) {
			Log.error("PlayDataAgent", "onPause() called before onResume");
		} else {
			long now = System.currentTimeMillis();
			long duration = now - start;
			long totalDuration = sp.getLong("duration", 0);
			SharedPreferences.Editor ed = sp.edit();
			// Resetting start_millis to -1 stops a second pause from counting the same time twice.
			ed.putLong("start_millis", -1);
			ed.putLong("end_millis", now);
			ed.putLong("duration", totalDuration + duration);
			
			// update activites info
			if (isOpenActivitiesTrack) {
				String activities = sp.getString("activites", "");
				// Entries hold whole seconds, e.g. 12500 ms gives "[com.x.Main,12]"; entries are
				// joined with ";".
				String activity = "[" + currentClassName + "," + duration / 1000 + "]";
				if (!"".equals(activities)) {
					activities += ";";
				}
				activities += activity;
				ed.putString("activites", activities);
			}
			ed.commit();
		}

		updateLocationInfo(context, sp);
		flushEventBuffer(context);
	}

	/**
	 * Records the calling class, then either starts a new session or continues the last one,
	 * depending on the gap since the last pause.
	 */
	private synchronized void onStartSession(Context context) {
		if (context == null) {
			Log.error("PlayDataAgent", "unexpected null context in onResume.");
			return;
		}
		String appKey = getAppkey(context);
		if (TextUtils.isEmpty(appKey)) {
			Log.error("PlayDataAgent", "Appkey is null, empty or incorrent.");
			return;
		}
		currentClassName = context.getClass().getName();
		// Without a network the policy falls back to BATCH_AT_LAUNCH.
		if (!CommonUtils.isNetworkAvailable(context)) {
			setDefaultReportPolicy(BATCH_AT_LAUNCH);
		}
		SharedPreferences cachedData = PreferencesUtils.getAgentStatePreferences(context);
		if (isNewSession(cachedData)) {
			// start a new session.
			updateReportPolicyInfo(context);
			// Must run before startNewSession, which overwrites the session_id, duration and
			// activities this report reads.
			reportLastEndSession(context, cachedData);
			String sessionId = startNewSession(context, appKey, cachedData);
			reportNewSession(context, sessionId);
			Log.info("PlayDataAgent", "Start new session: " + sessionId);
		} else {
			// continue last session.
			String sessionId = continueSession(cachedData);
			Log.info("PlayDataAgent", "Continue current session: " + sessionId);
		}
	}

	/**
	 * Null data with key "f" sends only the buffered and cached content.
	 */
	private synchronized void reportCacheLog(final Context context) {
		handler.post(new SendMessageRunnable(context, null, "f"));
	}
		
	/**
	 * Sends a stored crash log only when its "v" equals the current app version code, removing "v"
	 * first; a missing "v" throws and is only logged.
	 */
	private synchronized void reportCrashLog(final Context context) {
		JSONObject crashLog = ErrorLogHandler.getCrashLog(context);
		try {
			if (crashLog != null) {
				String version = CommonUtils.getAppVersionCode(context);
				String crashVersion = crashLog.getString("v");
				if (crashVersion != null && crashVersion.equals(version)) {
					crashLog.remove("v");
					handler.post(new SendMessageRunnable(context, crashLog, "r"));
				}
			}
		} catch (Exception e) {
			Log.error("PlayDataAgent", "Exception occurred in reportCrashLog。", e);
		}
	}
	
	/**
	 * Reports the previous session under "t" with id, time, duration in seconds, activities,
	 * traffic and stored location; on first run there is no id and nothing is posted.
	 */
	private void reportLastEndSession(Context context,
			SharedPreferences cachedData) {
		String lastSessionId = cachedData.getString("session_id", null);
		if (lastSessionId == null) {
			Log.info("PlayDataAgent", "first start app, so no sessionId.");
			return;
		}
		
		Long duration = Long.valueOf(cachedData.getLong("duration", 0));
		JSONObject b = new JSONObject();
		try {
			b.put("s", lastSessionId);
			b.put("t", CommonUtils.getUnixTimestamp());
			b.put("d", duration/1000);
			editActivitiesInfo(b, cachedData);
			editTrafficInfo(context, b, cachedData);
			// The marker is cleared by startNewSession and set by updateLocationInfo, so location
			// is sent only if a pause in that session stored one.
			if (isAutoLocation && cachedData.contains("last_terminate_location_time")) {
				b.put("l", cachedData.getFloat("lat", 0));
				b.put("n", cachedData.getFloat("lng", 0));
				b.put("a", cachedData.getFloat("alt", 0));
				b.put("g", cachedData.getLong("gps_time", 0));
			}
			handler.post(new SendMessageRunnable(context, b, "t"));
		} catch (Exception e) {
			Log.error("PlayDataAgent", "Exception Ocurred in reportLastEndSession", e);
		}
	}

	/**
	 * Posts the new session under "l" with the current location; the field letters match the
	 * end-session report.
	 */
	private void reportNewSession(Context context, String sessionId) {
		JSONObject b = new JSONObject();
		 try {
			 b.put("s", sessionId);
			 b.put("t", CommonUtils.getUnixTimestamp());
			 if (isAutoLocation) {
				 Location location = CommonUtils.getLocation(context);
				 if (location != null) {
					 b.put("n", location.getLongitude());
					 b.put("l", location.getLatitude());
					 b.put("a", location.getAltitude());
					 b.put("g", location.getTime());
				 }
			 }
			 handler.post(new SendMessageRunnable(context, b, "l"));
		 } catch (JSONException e) {
			 Log.error("PlayDataAgent", "json error in reportNewSession", e);
		 }
	}
	
	/**
	 * Resets all per-session keys and stamps start_millis, so the later onEndSession measures from
	 * now.
	 */
	private String startNewSession(Context context, String appKey, SharedPreferences cachedData) {
        long now = System.currentTimeMillis();
        String sessionId = createSessionId(context, appKey, now);
        SharedPreferences.Editor sedit = cachedData.edit();
        sedit.putString("session_id", sessionId);
        sedit.putLong("start_millis", now);
        sedit.putLong("end_millis", -1);
        sedit.putLong("duration", 0);
        sedit.putString("activites", "");
        // lastTerminateLocationTime用来标识是否更新地理信息
        sedit.remove("last_terminate_location_time");
        sedit.commit();
		return sessionId;
	}

	/**
	 * Stored as floats, so coordinates lose precision compared with the double values of Location.
	 */
	private void updateLocationInfo(Context context, SharedPreferences cachedData) {
		if (isAutoLocation) {
			 Location location = CommonUtils.getLocation(context);
			 if (location != null) {
				 // "lng","lat","alt","gps_time" 依次对应 经度、纬度、海拔、发生时间
				 cachedData.edit()
						 .putFloat("lng", (float)location.getLongitude())
						 .putFloat("lat", (float)location.getLatitude())
						 .putFloat("alt", (float)location.getAltitude())
						 .putLong("gps_time", location.getTime())	
						 .putLong("last_terminate_location_time", System.currentTimeMillis())
						 .commit();
			 }
		 }
	}
	
	/**
	 * False without a network and always false for type "e"; sendMessage then treats the report as
	 * failed and saves it to the cache.
	 */
	boolean canReport(Context context, String type) {
		boolean canReport = false;
		if (!CommonUtils.isNetworkAvailable(context)) {
			Log.info("PlayDataAgent", "Network is unavailable");
		} else if (!"e".equals(type)){
			canReport = true;
		}
		return canReport;
	}
	
	/**
	 * Merges the message into the data from eventHandler.getEventBufferAndCache, e.g. {"t":[a]}
	 * plus key "t" and message b gives {"t":[a,b]}; "f" needs non-empty data instead. Returns null
	 * without a header, and a JSON error also deletes the cache file.
	 */
	JSONObject editReportMessage(Context context, JSONObject message, String key) {
		JSONObject report = null;
		try {
			JSONObject r = eventHandler.getEventBufferAndCache(context);
			if ("f".equals(key)) {
				if (r == null || r.length() == 0) {
					Log.info("PlayDataAgent", "No cache message to flush.");
					return report;
				}
			} else {
				if (r == null) {
					r = new JSONObject();
				}
				// 将message追加到r中key对应的数组里
				if (r.isNull(key)) {
					JSONArray array = new JSONArray();
					array.put(message);
					r.put(key, array);
				} else {
					r.getJSONArray(key).put(message);
				}
			}
			JSONObject common = getHeaderInfo(context);
			if (common != null) {
				// 将封包头放在h中，封包内容放在b中
				report = new JSONObject();
				report.put("h", common); // 设备基本信息
				report.put("b", r);      // 事件及缓存数据
			}
		} catch (JSONException e) {
			Log.error("PlayDataAgent", "json error in editReportMessage.", e);
			CachedFileUtils.deleteCacheFile(context);
		} catch (Exception e) {
			Log.error("PlayDataAgent", "Exception occurred in editReportMessage.", e);
		}
		return report;
	}
		
	/**
	 * Validates context and key, then queues a send of cached data only.
	 */
	void flush(Context context) {
		try {
			if (context == null) {
				Log.error("PlayDataAgent", "unexpected null context in flush.");
				return;
			}
			String appKey = getAppkey(context);
			if (TextUtils.isEmpty(appKey)) {
				Log.error("PlayDataAgent", "Appkey is null, empty or incorrent.");
				return;
			}
			reportCacheLog(context);
		} catch (Exception e) {
			Log.error("PlayDataAgent", "Exception occurred in flush.", e);
		}
	}
	
	/**
	 * -1 in the online settings means no policy was configured, so BATCH_AT_LAUNCH is used.
	 */
	int getReportPolicy(Context context) {
		SharedPreferences sp = PreferencesUtils.getAgentOnlineSettingPreferences(context);
		if (sp.getInt("playdata_net_report_policy", -1) != -1){ //从表中读取配置的策略
			return sp.getInt("playdata_net_report_policy", BATCH_AT_LAUNCH);
		}
		return BATCH_AT_LAUNCH;
	}
	
	@Override
	public void onAppCrash(final Context context) {
		// 崩溃时结束当前会话
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
				    onEndSession(context);
                } catch (Exception e) {
                    Log.error("PlayDataAgent", "Exception occurred in onAppCrash.", e);
                }
			}
		});
	}
	
	/**
	 * Installs the crash handler once per controller, re-registers this controller as its listener
	 * on each call, and queues the sending of a previously saved crash log.
	 */
	void onError(final Context context) {
		try {
			if (context == null) {
				Log.error("PlayDataAgent", "unexpected null context in onError.");
				return;
			}
			String appKey = getAppkey(context);
			if (TextUtils.isEmpty(appKey)) {
				Log.error("PlayDataAgent", "Appkey is null, empty or incorrent.");
				return;
			}
			if (crashHandler == null) {
				// The constructor declines to chain when the default handler is already a
				// PlayDataAgentCrashHandler.
				crashHandler = new PlayDataAgentCrashHandler(context);
			}
			crashHandler.setCrashHandlerListener(this);
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 从缓存读取错误日志，如果存在，发送到服务器端
					reportCrashLog(context);
				}	
			});
		} catch (Exception e) {
			Log.error("PlayDataAgent", "Exception occurred in onError.", e);
		}
	}
	
	/**
	 * Event calls go straight to EventHandler, whose data editReportMessage reads back through
	 * getEventBufferAndCache.
	 */
	void onEvent(Context context, String eventId, String label, long duration, int counter) {
		eventHandler.onEvent(context, eventId, label, duration, counter);
	}
	
	void onEvent(Context context, String eventId, Map<String, String> keyValues, long duration) {
		eventHandler.onEvent(context, eventId, keyValues, duration);
	}
	
	void onEventBegin(Context context, String eventId) {
		eventHandler.onEventBegin(context, eventId);
	}
	
	void onEventBegin(Context context, String eventId, String label) {
		eventHandler.onEventBegin(context, eventId, label);
	}
	
	void onEventEnd(Context context, String eventId) {
		eventHandler.onEventEnd(context, eventId);
	}
	
	void onEventEnd(Context context, String eventId, String label) {
		eventHandler.onEventEnd(context, eventId, label);
	}

	void onKVEventBegin(Context context, String eventId, Map<String, String> keyValues, String label) {
		eventHandler.onKVEventBegin(context, eventId, keyValues, label);
	}
	
	void onKVEventEnd(Context context, String eventId, String label) {
		eventHandler.onKVEventEnd(context, eventId, label);
	}
	
	/**
	 * Posted so the pause is handled after any earlier queued resume.
	 */
	void onPause(final Context context) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onEndSession(context);
			}
		});
	}
	
	void onResume(final Context context) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onStartSession(context);
			}
		});
	}
	
	 /**
	  * A 200 or 400 reply deletes the cache file, so a refused report is not retried. Any other
	  * code, or -1 when canReport is false, saves the body "b" to the cache file for the next
	  * send. The URL comes from the string resource "playdata_url".
	  */
	 protected void sendMessage(Context context, JSONObject data, String type) {
		try {
			JSONObject message = editReportMessage(context, data, type);
            // A null message means no header could be built or there was nothing to flush.
            if (message != null && !message.isNull("b")) {
                // 不能发送（无网络）时与发送失败一样，报文内容存回缓存
                int responseCode = canReport(context, type) ? NetworkUtils.sendMessage(context, message, context.getString(context.getResources().getIdentifier("playdata_url", "string", context.getPackageName()))) : -1;
                if (responseCode == 200 || responseCode == 400) {
                    CachedFileUtils.deleteCacheFile(context);
                    if (responseCode == 200) {
                        Log.info("PlayDataAgent", "send applog succeed.");
                    } else {
                        Log.info("PlayDataAgent", "send applog refused by server.");
                    }
                } else {
                    Log.info("PlayDataAgent", "send applog failed.");
                    CachedFileUtils.saveMessageToCacheFile(context, message.optJSONObject("b"));
                }
            }
		} catch (Exception e) {
			Log.error("PlayDataAgent", "Exception occurred in sendMessage.", e);
		}
	}
	
	void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	void setAutoLocation(boolean isAutoLocation) {
		this.isAutoLocation = isAutoLocation;
	}
	
	void setChannel(String channel) {
		this.channel = channel;
	}
	
	void setDefaultReportPolicy(int policy) {
		this.reportPolicy = policy;
	}
	
	void setOpenActivitiesTrack(boolean isOpen) {
		this.isOpenActivitiesTrack = isOpen;
	}
	
	/**
	 * Reads GPU vendor and renderer from the GL context; a null context keeps the previous value.
	 */
	void setOpenGLContext(GL10 gl) {
		if (gl != null) {
			gpuInfo = CommonUtils.getGpuInfo(gl);
		}
	}
	
	
	void setSessionContinueMillis(long interval) {
		// Values below 30000 are ignored and the previous interval is kept.
		if (interval < 30000) {
			Log.info("PlayDataAgent", "sessionContinueMillis must >= 30000");
		} else {
			sessionContinueMillis = interval;
		}
	}
	
	void updateReportPolicyInfo(Context context) {
		// With the default BATCH_AT_LAUNCH this load never happens; only a policy set to UNDEFINED
		// triggers it.
		if (reportPolicy == UNDEFINED) {
			reportPolicy = getReportPolicy(context);
		}
	}
	
}

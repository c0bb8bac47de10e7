/*
 * Static helpers that read device, app, network, location and hardware details from Android
 * services and system files. Each call reads live values, except the device id, which can fall
 * back to a UUID saved in the agent-state preferences. A missing own package becomes
 * IllegalStateException. Read and permission failures are logged and yield null or a fallback.
 */
package com.fendavel.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.fendavel.object.GpuInfo;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.util.TimeZone;
import java.util.UUID;

import javax.microedition.khronos.opengles.GL10;

/**
 * @description 设备、应用、网络与位置信息；appkey与渠道取自manifest的meta-data PLAYDATA_APPKEY、PLAYDATA_CHANNEL
 */
public class CommonUtils {

	/**
	 * 设备ID：ANDROID_ID，取不到时生成一个并保存
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can come back null or empty. In that case a stored id is reused, and a random
		// UUID is created and committed only the first time, so later calls return the same value.
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = PreferencesUtils.getAgentStatePreferences(context);
			id = sp.getString("device_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				sp.edit().putString("device_id", id).commit();
			}
		}
		return id;
	}

	/**
	 * The session id is the 32-character lowercase MD5 hex of the seed, so the same seed always
	 * gives the same id.
	 */
	public static String createSessionId(String seed) {
		return MD5Utils.getMD5(seed);
	}

	public static String getAppKey(Context context) {
		return getMetaData(context, "PLAYDATA_APPKEY");
	}

	public static String getChannel(Context context) {
		return getMetaData(context, "PLAYDATA_CHANNEL");
	}

	private static String getMetaData(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Bundle.get returns the typed value, so a numeric meta-data entry such as 12345 comes
			// back as "12345" through toString. A missing bundle or key gives null.
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 渠道等输入只允许字母、数字、下划线、点和横线
	 */
	public static boolean inputCheck(String input) {
		// \w covers ASCII letters, digits and underscore, and matches must cover the whole string.
		// So "cn_v1.0-beta" passes, while "a b" and the empty string fail.
		return input != null && input.matches("[\\w.\\-]+");
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getMacAdress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getAppVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static String getAppVersionCode(Context context) {
		return String.valueOf(getPackageInfo(context).versionCode);
	}

	/**
	 * 时区，相对UTC的小时数
	 */
	public static int getTimeZone(Context context) {
		// The raw offset ignores daylight saving, and integer division truncates toward zero. A
		// +5:30 zone (19800000 ms) gives 5, and -3:30 gives -3.
		return TimeZone.getDefault().getRawOffset() / 3600000;
	}

	public static String getCountry(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * 当前接入网络：{"Wi-Fi"}，或{网络类型（未知时"Unknown"）, 子类型}；无网络时为null
	 */
	public static String[] getNetWorkInfo(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return new String[] { "Wi-Fi" };
		}
		String type = info.getTypeName();
		// Non-Wi-Fi networks give a two-element array of type name and subtype name, with
		// "Unknown" in place of a null type.
		return new String[] { type == null ? "Unknown" : type, info.getSubtypeName() };
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static String getOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}

	/**
	 * CPU型号，取自/proc/cpuinfo
	 */
	public static String getCupInfo() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The first matching line in file order wins, whatever its prefix. The text after
				// its first colon is trimmed, so "Hardware\t: foo" gives "foo".
				if (line.startsWith("Processor") || line.startsWith("model name") || line.startsWith("Hardware")) {
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
		} catch (IOException e) {
			Log.error("PlayDataAgent", "read /proc/cpuinfo failed.", e);
		} finally {
			close(reader);
		}
		// Reached when no line matches or reading fails, and falls back to the build's hardware
		// name.
		return Build.HARDWARE;
	}

	/**
	 * 关闭流，c为null或关闭失败时不做处理
	 */
	public static void close(Closeable c) {
		if (c != null) {
			try {
				// Close errors are swallowed, so cleanup in a finally block never hides the
				// earlier result or exception.
				c.close();
			} catch (IOException e) {
			}
		}
	}

	public static long getUnixTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 各定位源中最新的已知位置；没有定位权限或没有位置时为null
	 */
	public static Location getLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			// getProviders(true) lists only enabled providers. The loop keeps the fix with the
			// newest getTime, so between a fix 10 s old and one 60 s old, the 10 s fix wins.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			Log.info("PlayDataAgent", "no location permission.");
		}
		return best;
	}

	/**
	 * glGetString needs a current GL context, such as inside a renderer callback, and both fields
	 * come straight from the driver.
	 */
	public static GpuInfo getGpuInfo(GL10 gl) {
		GpuInfo info = new GpuInfo();
		info.vendor = gl.glGetString(GL10.GL_VENDOR);
		info.renderer = gl.glGetString(GL10.GL_RENDERER);
		return info;
	}
}

/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves:
 * only what PostsPubActivity and BusinessActivity use.
 * The place is Android's last known location (the GPS provider after openGPS(), else the network
 * provider), which a run or test sets through LocationManager (Robolectric: ShadowLocationManager).
 * Coordinates stay as Android gives them (no bd09ll conversion) and Android has no street address,
 * so addr.detail holds "latitude,longitude".
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 定位客户端：start() 后在主线程定位一次，先通知 LocationChangedListener，
 * 再把定位结果 JSON 交给每个 ReceiveListener（stop() 之后不再交付）。
 * 结果码：161 定位成功（带 time、radius、point x/y、addr.detail），62 无位置。
 */
public class LocationClient {
	private final Context ctx;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LocationChangedListener> changedListeners = new ArrayList<LocationChangedListener>();
	private final List<ReceiveListener> receiveListeners = new ArrayList<ReceiveListener>();
	private boolean gps;
	private boolean started;

	private final Runnable locate = new Runnable() {
		public void run() {
			for (LocationChangedListener l : new ArrayList<LocationChangedListener>(changedListeners)) {
				l.onLocationChanged();
			}
			String json = toJson(lastKnown());
			for (ReceiveListener l : new ArrayList<ReceiveListener>(receiveListeners)) {
				if (started) {
					l.onReceive(json);
				}
			}
		}
	};

	public LocationClient(Context ctx) {
		this.ctx = ctx;
	}

	// 产品名、坐标类型、地址类型、服务模式：替身只有一种行为，照收不用
	public void setProdName(String prodName) {
	}

	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
	}

	public void setServiceMode(LocServiceMode mode) {
	}

	public void openGPS() {
		gps = true;
	}

	public void addLocationChangedlistener(LocationChangedListener l) {
		changedListeners.add(l);
	}

	public void addRecerveListener(ReceiveListener l) {
		receiveListeners.add(l);
	}

	public void removeLocationChangedLiteners() {
		changedListeners.clear();
	}

	public void removeReceiveListeners() {
		receiveListeners.clear();
	}

	public void start() {
		started = true;
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	/**
	 * 当前位置的结果码：161 有位置，62 无位置
	 */
	public int getLocation() {
		return lastKnown() != null ? 161 : 62;
	}

	private Location lastKnown() {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		Location loc = gps ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		return loc != null ? loc : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	private static String toJson(Location loc) {
		try {
			long time = loc != null ? loc.getTime() : System.currentTimeMillis();
			JSONObject result = new JSONObject()
					.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time)))
					.put("error", loc != null ? "161" : "62");
			JSONObject content = new JSONObject();
			if (loc != null) {
				content.put("point", new JSONObject().put("x", loc.getLongitude()).put("y", loc.getLatitude()))
						.put("radius", (int) loc.getAccuracy())
						.put("addr", new JSONObject().put("detail", loc.getLatitude() + "," + loc.getLongitude()));
			}
			return new JSONObject().put("result", result).put("content", content).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

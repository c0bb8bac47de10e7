/*
 * POSTs one JSON message per call over a fresh HttpURLConnection and returns the HTTP status. Any
 * I/O failure is logged and mapped to -1, and the connection is always disconnected.
 */
package com.fendavel.common;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * @description 向统计网关发送报文
 */
public class NetworkUtils {

	/**
	 * 以JSON正文POST报文到url，返回HTTP状态码；连接失败返回-1
	 */
	public static int sendMessage(Context context, JSONObject message, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each time out after 10 seconds, so a call can block that long
			// per phase and must run off the main thread.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(message.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return conn.getResponseCode();
		} catch (IOException e) {
			Log.error("PlayDataAgent", "send message to " + url + " failed.", e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

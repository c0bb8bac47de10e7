/*
 * Keeps one pending JSON message in a single private app file. Reading returns that message, or
 * null when the file is missing, unreadable or not valid JSON. Saving overwrites the file, and
 * deleting removes it. Both read and save encode the text as UTF-8.
 */
package com.fendavel.common;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 未发出的报文内容（事件及发送失败的数据），存于应用私有文件，随下一次报文一起发送
 */
public class CachedFileUtils {
	private static final String CACHE_FILE = "playdata_cache";

	/**
	 * 读取缓存的报文内容，没有缓存或内容损坏时返回null
	 */
	public static JSONObject getCachedMessage(Context context) throws JSONException {
		File file = context.getFileStreamPath(CACHE_FILE);
		if (!file.exists()) {
			return null;
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			// readFully fills the whole buffer sized from the file length, so the file is read in
			// one pass. A short read raises EOFException, an IOException, and ends in null.
			byte[] data = new byte[(int) file.length()];
			in.readFully(data);
			return new JSONObject(new String(data, "UTF-8"));
		} catch (IOException e) {
			Log.error("PlayDataAgent", "read cache file failed.", e);
			return null;
		} catch (JSONException e) {
			// 缓存已损坏：当作没有缓存，下次保存时覆盖
			Log.error("PlayDataAgent", "cache file corrupt.", e);
			return null;
		} finally {
			CommonUtils.close(in);
		}
	}

	/**
	 * 用message覆盖缓存
	 */
	public static void saveMessageToCacheFile(Context context, JSONObject message) {
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE without append truncates the file, so each save replaces the earlier
			// content instead of adding to it.
			out = context.openFileOutput(CACHE_FILE, Context.MODE_PRIVATE);
			out.write(message.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			Log.error("PlayDataAgent", "write cache file failed.", e);
		} finally {
			CommonUtils.close(out);
		}
	}

	public static void deleteCacheFile(Context context) {
		context.deleteFile(CACHE_FILE);
	}
}

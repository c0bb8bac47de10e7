/*
 * Reads whole local files into memory and downloads URLs over HTTP into folders under the external
 * storage root; both paths move their bytes through copy.
 */
package com.dorlerex.wmh.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @description 文件读取和下载
 */
public class FileUtil {

	/** 读取整个文件 */
	public static byte[] getFileByte(File file) throws IOException {
		// The file length only sizes the initial buffer, which still grows if the file turns out
		// larger.
		ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
		copy(new FileInputStream(file), out);
		return out.toByteArray();
	}

	/**
	 * 下载文件到 SD 卡根目录下的 folder 中（文件名取 url 的最后一段），返回本地路径
	 * @param url 文件地址
	 * @param folder 如 "/Wmh/wav/"
	 */
	public static String loadFile(String url, String folder) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			File dir = new File(LocalMemoryUtil.getInstance().getSdcardrootpath() + folder);
			dir.mkdirs();
			// The name is everything after the last slash, so ".../voice/a.amr" is saved as a.amr
			// and replaces any earlier file of that name.
			File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			copy(conn.getInputStream(), new FileOutputStream(file));
			return file.getAbsolutePath();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Closes both streams whether the copy finishes or fails, so callers pass only streams they no
	 * longer need.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
		} finally {
			in.close();
			out.close();
		}
	}
}

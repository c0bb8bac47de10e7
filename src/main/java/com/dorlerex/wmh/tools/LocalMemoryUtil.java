/*
 * Saves bitmaps as quality-90 JPEG files in folders under the external storage root. Decodes image
 * files back with power-of-two downsampling, so the long side fits a limit chosen per use, and
 * comp shrinks in-memory bitmaps for thumbnails. getInstance hands out one lazily created
 * instance.
 */
package com.dorlerex.wmh.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * @description SD 卡上的图片存取：聊天/发帖图片保存在 SD 卡根目录下的 /Wmh/ 中，读取时按尺寸缩小解码。
 */
public class LocalMemoryUtil {
	private static LocalMemoryUtil localMemoryUtil;

	public static synchronized LocalMemoryUtil getInstance() {
		if (localMemoryUtil == null)
			localMemoryUtil = new LocalMemoryUtil();
		return localMemoryUtil;
	}

	/** SD 卡根目录 */
	public String getSdcardrootpath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** SD 卡是否可用 */
	public boolean isHasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 保存聊天图片，返回文件路径 */
	public String saveBitmap(Bitmap bitmap) throws IOException {
		return save(bitmap, "/Wmh/chat/img/", UUID.randomUUID().toString());
	}

	/** 按时间命名保存发帖图片，返回文件路径 */
	public String saveBitmapByDate(Bitmap bitmap) throws IOException {
		return save(bitmap, "/Wmh/img/", new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()));
	}

	/** 聊天列表中显示的本地图片 */
	public Bitmap getBitmap(String path) {
		return decode(path, 480);
	}

	/** 拍照得到的图片 */
	public Bitmap getImageBitmap(String path) {
		return decode(path, 1024);
	}

	/** 查看大图时的本地图片 */
	public Bitmap getDiskBitmap(String path) {
		return decode(path, 1024);
	}

	/** 压缩成聊天气泡中的缩略图（长边不超过 200 像素） */
	public Bitmap comp(Bitmap image) {
		if (image == null)
			return null;
		// For example, 800x400 gives 200/800 = 0.25 and a 200x100 result; images already 200
		// pixels or less on the long side are returned unchanged.
		float scale = 200f / Math.max(image.getWidth(), image.getHeight());
		if (scale >= 1)
			return image;
		return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale), Math.round(image.getHeight() * scale), true);
	}

	private String save(Bitmap bitmap, String folder, String name) throws IOException {
		File dir = new File(getSdcardrootpath() + folder);
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/** 按长边不超过 max 的比例（2 的幂）解码图片文件，文件不存在时返回 null */
	private Bitmap decode(String path, int max) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// For example, 3000x2000 with max 1024: 3000 and then 1500 are above the limit but 750 is
		// not, so the sample size is 4 and the bitmap is about 750x500. A missing file leaves both
		// sizes at -1, so the loop never runs and the second decode returns null.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > max)
			opts.inSampleSize *= 2;
		return BitmapFactory.decodeFile(path, opts);
	}
}

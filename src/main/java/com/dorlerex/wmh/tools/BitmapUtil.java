package com.dorlerex.wmh.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * @description Bitmap 与字节数组互转
 */
public class BitmapUtil {

	/** 字节数组解码成 Bitmap，空数组返回 null */
	public static Bitmap BytesToBimap(byte[] b) {
		return b.length == 0 ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** Bitmap 压缩成 JPEG 字节（上传的 imageFile.jpg / postImg.jpg） */
	public static byte[] BitmapToBytes(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}

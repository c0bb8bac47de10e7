/*
 * Adds nothing to BitmapManager; its constructor only passes the default bitmap up.
 */
package com.dorlerex.wmh.tools;

import android.graphics.Bitmap;

/**
 * @description 新闻、商户等列表的网络图片加载，与 BitmapManager 相同（共用同一个内存缓存）。
 */
public class BitmapManager2 extends BitmapManager {

	public BitmapManager2(Bitmap defaultBmp) {
		super(defaultBmp);
	}
}

/*
 * Loads network images into ImageViews. A cache hit is shown at once. Otherwise the view gets the
 * default bitmap, and for a non-empty address a pool of four threads downloads the image,
 * downsizes it if needed, caches it and posts it to the main thread. The cache, the pool and the
 * view-to-key map are static, so all instances share them, subclasses included, while each
 * instance keeps its own default bitmap.
 */
package com.dorlerex.wmh.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @description 网络图片加载：后台线程下载，内存缓存，下载完成后在主线程显示；加载中（或地址为空、下载失败）显示默认图片。
 * width/height 大于 0 时按比例缩小到不超过该尺寸。
 */
public class BitmapManager {
	/**
	 * Capacity is one eighth of the maximum heap in bytes, and sizeOf also reports bytes, so with
	 * a 64 MB heap about 8 MB of pixels stay cached.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService pool = Executors.newFixedThreadPool(4);
	/** 每个 ImageView 最后要显示的图片，列表项被复用后丢弃旧的下载结果 */
	private static final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Bitmap defaultBmp;

	public BitmapManager(Bitmap defaultBmp) {
		this.defaultBmp = defaultBmp;
	}

	/** 头像，原尺寸 */
	public void loadPortrait(String url, ImageView imageView) {
		load(url, imageView, defaultBmp, 0, 0);
	}

	public void loadPortrait(String url, ImageView imageView, Bitmap defaultBmp, int width, int height) {
		load(url, imageView, defaultBmp, width, height);
	}

	/** 图片，缩小到控件尺寸 */
	public void loadPicture(String url, ImageView imageView, int width, int height) {
		load(url, imageView, defaultBmp, width, height);
	}

	/** 大图，原尺寸 */
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp) {
		load(url, imageView, defaultBmp, 0, 0);
	}

	private void load(final String url, final ImageView imageView, Bitmap defaultBmp, final int width, final int height) {
		// The size is part of the key, so one address loaded at 0x0 and at 120x90 is cached as two
		// bitmaps.
		final String key = url + "@" + width + "x" + height;
		// Recorded first, so a newer load on a reused view supersedes any download still running
		// for it.
		imageViews.put(imageView, key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageBitmap(defaultBmp);
		if (TextUtils.isEmpty(url))
			return;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url, width, height);
				// A failed download leaves the default image in place and caches nothing, so the
				// next load tries again.
				if (bitmap == null)
					return;
				cache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Drops the result if the view has since been asked to show another key.
						if (key.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap download(String url, int width, int height) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bitmap != null && width > 0 && height > 0) {
				// For example, 800x600 into 200x200 gives min(0.25, 0.33) = 0.25 and a 200x150
				// bitmap; a scale of 1 or more keeps the original, so images are never enlarged.
				float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
				if (scale < 1)
					bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
							Math.round(bitmap.getHeight() * scale), true);
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}

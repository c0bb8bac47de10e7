/*
 * Reads the display height in pixels once, at construction. Later rotation or resizing does not
 * change the stored value.
 */
package com.dorlerex.wmh.views.timewheel;

import android.content.Context;

/**
 * @description 屏幕尺寸
 */
public class ScreenInfo {
	private final int height;

	public ScreenInfo(Context context) {
		height = context.getResources().getDisplayMetrics().heightPixels;
	}

	public int getHeight() {
		return height;
	}
}

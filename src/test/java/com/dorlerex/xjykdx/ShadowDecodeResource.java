package com.dorlerex.xjykdx;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * BitmapFactory.decodeResource as on a device: null for a resource that is no picture file (the app passes
 * R.color.transparent as a "no default bitmap"); Robolectric's own shadow throws NotFoundException instead.
 * Registered for every test in robolectric.properties.
 */
@Implements(BitmapFactory.class)
public class ShadowDecodeResource extends ShadowBitmapFactory {

	@Implementation
	protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
		try {
			return ShadowBitmapFactory.decodeResource(res, id, options);
		} catch (Resources.NotFoundException e) {
			// Only NotFoundException becomes null; any other failure from the Robolectric shadow
			// still reaches the caller.
			return null;
		}
	}
}

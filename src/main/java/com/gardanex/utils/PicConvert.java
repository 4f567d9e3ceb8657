package com.gardanex.utils;

import android.graphics.Bitmap;

/**
 * Scales pictures down to what the recognisers take: cards to 960x640, formulas to 1280x720
 * pixels in all. Smaller pictures and null pass unchanged.
 */
public class PicConvert {
	private static final int MAX_LONG_SIDE = 960;
	private static final int MAX_SHORT_SIDE = 640;
	private static final int MAX_PIXELS = 1280 * 720;

	public static Bitmap convertSize(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scale = Math.min((float) MAX_LONG_SIDE / Math.max(w, h), (float) MAX_SHORT_SIDE / Math.min(w, h));
		return scale < 1 ? scaled(bitmap, scale) : bitmap;
	}

	public static Bitmap convertTotalSize(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		long pixels = (long) bitmap.getWidth() * bitmap.getHeight();
		return pixels > MAX_PIXELS ? scaled(bitmap, (float) Math.sqrt((double) MAX_PIXELS / pixels)) : bitmap;
	}

	private static Bitmap scaled(Bitmap bitmap, float scale) {
		int w = Math.max(1, (int) (bitmap.getWidth() * scale));
		int h = Math.max(1, (int) (bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}

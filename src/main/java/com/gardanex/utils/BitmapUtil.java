package com.gardanex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
	/** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// An image no larger than requested keeps a sample size of 1.
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// Example: 4000x3000 with 1000x750 requested gives 2, then 4, then stops, so the
			// result is 4 and the image decodes at 1000x750.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/** The bitmap as Base64 JPEG, or null when there is no bitmap or it cannot be compressed. */
	public static String encodeBitmapData(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
			return null;
		}
		// DEFAULT breaks the Base64 text into lines of 76 chars.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}

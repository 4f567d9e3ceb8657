/*
 * Each toValue has a matching reader: bitmaps become PNG bytes, matrices nine floats, rectangles
 * four floats and strings chars. In these forms the DOM and HandBuilder can store them.
 */
package com.elnovex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.FloatArrayValue;
import com.elnovex.dom.Value;

import java.io.ByteArrayOutputStream;

/**
 * Converts graphics objects to DOM values and back.
 */
public class ValueUtils {
	/**
	 * The bitmap as PNG bytes.
	 */
	public static Value toValue(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return new ByteArrayValue(out.toByteArray());
	}

	public static Bitmap toBitmap(Value value) {
		byte[] data = value.getByteArray();
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * The nine matrix values.
	 */
	public static Value toValue(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		return new FloatArrayValue(values);
	}

	/**
	 * Null unless the value holds nine floats.
	 */
	public static Matrix toTransform(Value value) {
		// A null value gives null, but a value of another kind still throws from getFloatArray.
		float[] values = value == null ? null : value.getFloatArray();
		if (values == null || values.length != 9) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.setValues(values);
		return matrix;
	}

	/**
	 * Left, top, right, bottom.
	 */
	public static Value toValue(RectF rect) {
		return new FloatArrayValue(new float[] { rect.left, rect.top, rect.right, rect.bottom });
	}

	public static RectF toRectF(Value value) {
		float[] v = value.getFloatArray();
		// Expects at least four floats, in the order toValue writes them.
		return new RectF(v[0], v[1], v[2], v[3]);
	}

	public static Value toValue(String text) {
		return new CharArrayValue(text.toCharArray());
	}

	public static String toString(Value value) {
		// Throws UnsupportedOperationException unless the value is a CharArrayValue.
		return new String(value.getCharArray());
	}
}

package com.quasadex.seal.app.config;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The fonts of the signing-time text: the font names a seal's time display may name (the setting
 * base.seal.time.fontName, default 宋体) and their typefaces, loaded by the facades' loadFontTypeface.
 * com.quasadex.pdf.seal.TimeShowUtil is the same thing for the PDF screens.
 */
public class TimeShowUtil {

	/**
	 * A shared cache keyed by font name, filled by the loaders; access is not synchronized.
	 */
	public static Map<String, Typeface> mFontTypeFace = new HashMap<String, Typeface>();

	public static String[] getSupportFontNameValue() {
		// 宋体 is the only supported name.
		return new String[] { "宋体" };
	}

	/** 宋体 is a serif face; the platform's serif typeface stands for it. */
	public static Typeface getFontNameTypeface(Context context, String name) {
		// Every name, including unknown ones, gets the serif face.
		return Typeface.SERIF;
	}
}

package com.quasadex.pdf.seal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The signing-time text shown on a seal: the fonts come from the seal.app twin (the same thing),
 * this adds the formats and the colour the PDF screens use.
 */
public class TimeShowUtil extends com.quasadex.seal.app.config.TimeShowUtil {

	/** Format codes 1..n of the base.seal.time.format setting; other codes use the first. */
	private static final String[] FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy年MM月dd日 HH:mm:ss", "yyyy年MM月dd日 HH:mm", "yyyy年MM月dd日" };

	public static String getFormatText(int format, Date date) {
		String pattern = format >= 1 && format <= FORMATS.length ? FORMATS[format - 1] : FORMATS[0];
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** The settings keep the colour as RRGGBB; drawing needs it opaque. */
	public static int convertColorToRGB(int color) {
		return 0xFF000000 | color;
	}
}

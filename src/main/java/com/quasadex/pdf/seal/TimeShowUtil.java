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
		// Format 2 picks FORMATS[1], which prints minutes without seconds. Codes 0 and 7 both fall
		// back to FORMATS[0].
		String pattern = format >= 1 && format <= FORMATS.length ? FORMATS[format - 1] : FORMATS[0];
		// SimpleDateFormat keeps state while formatting, so a new one is built per call rather
		// than shared.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** The places TimeShowDraw can put the time on a seal. */
	private static final String[] POSITIONS = { "居上", "居中", "居下", "左上", "左中", "左下", "右上", "右中", "右下" };
	/**
	 * RRGGBB values without alpha, matched to COLOR_NAMES by index.
	 */
	private static final int[] COLORS = { 0x000000, 0xFF0000, 0x0000FF };
	private static final String[] COLOR_NAMES = { "黑色", "红色", "蓝色" };
	private static final int[] SIZES = { 6, 8, 10, 12, 14, 16 };

	public static int[] getSupportFormatValue() {
		int[] formats = new int[FORMATS.length];
		for (int i = 0; i < formats.length; i++) {
			// The codes are 1-based to match getFormatText: six patterns give 1..6.
			formats[i] = i + 1;
		}
		return formats;
	}

	public static String[] getSupportPositionValue() {
		// Returns a copy, so a caller cannot change the table.
		return POSITIONS.clone();
	}

	public static String getPositionText(String position) {
		return position;
	}

	public static String getFontNameText(String fontName) {
		return fontName;
	}

	/** Where a downloadable font is kept: under external storage, and after the font server's address. */
	public static String getFontPathByName(String fontName) {
		return "fonts/" + fontName + ".ttf";
	}

	public static int[] getSupportFontColorValue() {
		return COLORS.clone();
	}

	public static String getFontColorText(int color) {
		for (int i = 0; i < COLORS.length; i++) {
			// Alpha is masked off, so 0xFFFF0000 and 0xFF0000 both read as red. An unlisted colour
			// shows as hex: 0x123456 gives "#123456".
			if (COLORS[i] == (color & 0xFFFFFF)) {
				return COLOR_NAMES[i];
			}
		}
		return String.format("#%06X", color & 0xFFFFFF);
	}

	public static int[] getSupportFontSizeValue() {
		return SIZES.clone();
	}

	public static String getFontSizeText(int size) {
		return size + "pt";
	}

	/** The settings keep the colour as RRGGBB; drawing needs it opaque. */
	public static int convertColorToRGB(int color) {
		// 0x0000FF becomes 0xFF0000FF. A value already carrying alpha bits keeps them.
		return 0xFF000000 | color;
	}
}

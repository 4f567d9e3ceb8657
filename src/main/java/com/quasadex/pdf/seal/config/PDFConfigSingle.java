/*
 * Carries out the IPDFConfig setting items over ConfigManager. Reads take one of two routes: the
 * private get, getBoolean and getInt helpers, which ask this instance's mConfig for a key and fall
 * back to a default, or ConfigManager's static getters. Every setter writes through
 * mConfig.setLocalKeyValue. Booleans are stored as "1" or "0", numbers as decimal text and colours
 * as hex RRGGBB text. PDFConfigNet extends this class and changes only loadServerConfig and the
 * two "custom" flags.
 */
package com.quasadex.pdf.seal.config;

import android.content.Context;

import com.quasadex.base.ConfigManager;
import com.quasadex.pdf.seal.IPDFConfig;
import com.quasadex.pdf.seal.PDFException;

/**
 * The offline edition's settings: every item is a key of the seal configuration file
 * (ConfigManager; the private file wins over the asset, the asset over the built-in defaults).
 */
public class PDFConfigSingle implements IPDFConfig {

	/**
	 * Built once from the Context in the constructor. Every helper read and every write goes
	 * through it.
	 */
	protected final ConfigManager mConfig;

	public PDFConfigSingle(Context context) {
		mConfig = new ConfigManager(context);
	}

	private String get(String key, String def) {
		// A missing key gives null, which becomes the caller's default. Any stored value, even an
		// empty one, is returned as it is.
		String value = mConfig.getLocalKeyValue(key);
		return value == null ? def : value;
	}

	private boolean getBoolean(String key, String def) {
		// Only the exact text "1" counts as true, so "true", "yes" or " 1" all read as false.
		return "1".equals(get(key, def));
	}

	private int getInt(String key, int def) {
		try {
			// The stored text is trimmed before parsing, so " 12 " gives 12. Text such as "abc",
			// or a number out of int range, gives back def instead of failing.
			return Integer.parseInt(get(key, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void set(String key, String value) {
		mConfig.setLocalKeyValue(key, value);
	}

	private void set(String key, boolean value) {
		set(key, value ? "1" : "0");
	}

	/**
	 * Does nothing here; PDFConfigNet overrides it to load the server's configuration.
	 */
	@Override
	public void loadServerConfig() throws PDFException {
	}

	@Override
	public String getTimeStampURL() {
		return ConfigManager.getSealTimestampUrl();
	}

	@Override
	public void setTimeStampURL(String url) {
		set(ConfigManager.SEAL_TIME_STAMP_URL, url);
	}

	@Override
	public boolean getTimeStampEnable() {
		return ConfigManager.getSealTimestampEnable();
	}

	@Override
	public void setTimeStampEnable(boolean enable) {
		set(ConfigManager.SEAL_TIME_STAMP_ENABLE, enable);
	}

	/**
	 * Returns true here, so the user may change the setting; PDFConfigNet returns false.
	 */
	@Override
	public boolean isTimeStampEnableCustom() {
		return true;
	}

	@Override
	public String getSVSVerifyURL() {
		return get(ConfigManager.SEAL_VERIFY_SVS_URL, "");
	}

	@Override
	public void setSVSVerifyURL(String url) {
		set(ConfigManager.SEAL_VERIFY_SVS_URL, url);
	}

	@Override
	public boolean getSVSVerifyEnable() {
		return getBoolean(ConfigManager.SEAL_VERIFY_SVS_ENABLE, "0");
	}

	@Override
	public void setSVSVerifyEnable(boolean enable) {
		set(ConfigManager.SEAL_VERIFY_SVS_ENABLE, enable);
	}

	@Override
	public String getSealServerURL() {
		return ConfigManager.getSealServerNetUrl();
	}

	@Override
	public void setSealServerURL(String url) {
		set(ConfigManager.SEAL_SERVER_NET_URL, url);
	}

	@Override
	public String getSingleSealServerURL() {
		return get(ConfigManager.SEAL_SERVER_SINGLE_URL, "");
	}

	@Override
	public void setSingleSealServerURL(String url) {
		set(ConfigManager.SEAL_SERVER_SINGLE_URL, url);
	}

	@Override
	public boolean isVerifySealEndDate() {
		// This is the only boolean that defaults to on ("1") when the key is missing; the other
		// getBoolean items default to "0".
		return getBoolean(ConfigManager.SEAL_IS_VERIFY_END_DATE, "1");
	}

	@Override
	public boolean getHandWriteEnable() {
		return getBoolean(ConfigManager.SEAL_HAND_WRITE_ENABLE, "0");
	}

	@Override
	public void setHandWriteEnable(boolean isHandWhite) {
		set(ConfigManager.SEAL_HAND_WRITE_ENABLE, isHandWhite);
	}

	@Override
	public boolean getTimeShowEnable() {
		// Read through ConfigManager.getShowTime, but written under SEAL_TIME_SHOW_ENABLE by the
		// setter below.
		return "1".equals(ConfigManager.getShowTime());
	}

	@Override
	public void setTimeShowEnable(boolean isTimeShow) {
		set(ConfigManager.SEAL_TIME_SHOW_ENABLE, isTimeShow);
	}

	@Override
	public boolean isTimeShowEnableCustom() {
		return true;
	}

	@Override
	public String getTimeShowPosition() {
		return ConfigManager.getSealTimePosition();
	}

	@Override
	public void setTimeShowPosition(String timeShowPosition) {
		set(ConfigManager.SEAL_TIME_POSITION, timeShowPosition);
	}

	@Override
	public int getTimeShowFormat() {
		return ConfigManager.getSealTimeFormat();
	}

	@Override
	public void setTimeShowFormat(int format) {
		set(ConfigManager.SEAL_TIME_FORMAT, String.valueOf(format));
	}

	@Override
	public int getTimeShowFontColor() {
		return ConfigManager.getSealTimeFontColor();
	}

	/**
	 * Written as six upper-case hex digits with the alpha byte dropped, e.g. 0xFF0000FF is stored
	 * as "0000FF".
	 */
	@Override
	public void setTimeShowFontColor(int fontColor) {
		set(ConfigManager.SEAL_TIME_FONT_COLOR, String.format("%06X", fontColor & 0xFFFFFF));
	}

	@Override
	public int getTimeShowFontSize() {
		return ConfigManager.getSealTimeFontSize();
	}

	@Override
	public void setTimeShowFontSize(int size) {
		set(ConfigManager.SEAL_TIME_FONT_SIZE, String.valueOf(size));
	}

	@Override
	public String getTimeShowFontName() {
		return ConfigManager.getSealTimeFontName();
	}

	@Override
	public void setTimeShowFontName(String fontName) {
		set(ConfigManager.SEAL_TIME_FONT_NAME, fontName);
	}

	@Override
	public int getSignEnable() {
		return getInt(ConfigManager.SEAL_SIGN_ENABLE, 1);
	}

	@Override
	public void setSignEnable(int enable) {
		set(ConfigManager.SEAL_SIGN_ENABLE, String.valueOf(enable));
	}

	/** "0;FF0000;00FF00;..." : the colours as RRGGBB numbers. */
	@Override
	public int[] getSignUseableColor() {
		// For "0;FF0000;;00FF00" the items are "0", "FF0000", "" and "00FF00". The empty one is
		// skipped, giving [0x000000, 0xFF0000, 0x00FF00]. A missing key gives [0]. An item that is
		// not hex throws NumberFormatException, which is not caught here.
		String[] items = get(ConfigManager.SEAL_SIGN_USEABLECOLOR, "0").split(";");
		int count = 0;
		int[] colors = new int[items.length];
		for (String item : items) {
			if (item.trim().length() > 0) {
				colors[count++] = Integer.parseInt(item.trim(), 16);
			}
		}
		// The array is trimmed to the count of non-empty items, so it has no trailing zeros.
		int[] ret = new int[count];
		System.arraycopy(colors, 0, ret, 0, count);
		return ret;
	}

	@Override
	public void setSignUseableColor(int[] color) {
		StringBuilder sb = new StringBuilder();
		for (int c : color) {
			// Hex is written without zero padding and with a trailing ';', e.g. {0xFF0000,
			// 0x0000FF} becomes "FF0000;FF;". The getter skips the trailing empty item and reads
			// "FF" back as 0x0000FF.
			sb.append(Integer.toHexString(c & 0xFFFFFF).toUpperCase()).append(';');
		}
		set(ConfigManager.SEAL_SIGN_USEABLECOLOR, sb.toString());
	}

	@Override
	public int getSignColor() {
		// A stored "FF0000" gives 0xFFFF0000. Text that is not hex throws, unlike the getInt
		// items.
		return 0xFF000000 | Integer.parseInt(get(ConfigManager.SEAL_SIGN_COLOR, "0").trim(), 16); // kept as RGB, drawn opaque
	}

	/**
	 * Stored without zero padding: 0x800000FF becomes "FF", which the getter returns as
	 * 0xFF0000FF.
	 */
	@Override
	public void setSignColor(int color) {
		set(ConfigManager.SEAL_SIGN_COLOR, Integer.toHexString(color & 0xFFFFFF).toUpperCase());
	}

	@Override
	public int getSignWidth() {
		// Defaults to 60 when the key is missing or is not a number.
		return getInt(ConfigManager.SEAL_SIGN_WIDTH, 60);
	}

	@Override
	public void setSignWidth(int width) {
		set(ConfigManager.SEAL_SIGN_WIDTH, String.valueOf(width));
	}

	@Override
	public String getScreenOrientation() {
		return get(ConfigManager.SCREEN_ORIENTATION, "0");
	}

	@Override
	public void setScreenOrientation(String value) {
		set(ConfigManager.SCREEN_ORIENTATION, value);
	}

	@Override
	public boolean isPublicEquipment() {
		return getBoolean(ConfigManager.PUBLIC_EQUIPMENT_ENABLE, "0");
	}

	@Override
	public void setPublicEquipment(boolean is) {
		set(ConfigManager.PUBLIC_EQUIPMENT_ENABLE, is);
	}

	@Override
	public int getFingerprintTimes() {
		// Defaults to 1 when the key is missing or cannot be parsed. The setter below stores any
		// int as given, without a range check.
		return getInt(ConfigManager.SIGN_FINGERPRINT_TIMES, 1);
	}

	@Override
	public boolean isFingerprint() {
		return getBoolean(ConfigManager.SIGN_FINGERPRINT_ENABLE, "0");
	}

	@Override
	public void setFingerprint(boolean is) {
		set(ConfigManager.SIGN_FINGERPRINT_ENABLE, is);
	}

	@Override
	public void setFingerprintTimes(int times) {
		set(ConfigManager.SIGN_FINGERPRINT_TIMES, String.valueOf(times));
	}

	@Override
	public boolean getHscBaseCloudEnable() {
		return ConfigManager.getSealHscCloudEnable();
	}

	@Override
	public void setHscBaseCloudEnable(boolean is) {
		set(ConfigManager.SEAL_HSC_CLOUD_ENABLE, is);
	}

	@Override
	public String getHscCloudUrl() {
		return ConfigManager.getSealHscCloudUrl();
	}

	@Override
	public void setHscCloudUrl(String url) {
		set(ConfigManager.SEAL_HSC_CLOUD_URL, url);
	}

	@Override
	public String getAPPName() {
		return ConfigManager.getBaseSealAppName();
	}

	@Override
	public String getAPPVersion() {
		return ConfigManager.getBaseSealAppVersion();
	}

	@Override
	public String getSealVersion() {
		return ConfigManager.getBaseSealVersion();
	}

	@Override
	public int getSealEdition() {
		return ConfigManager.getSealEdition();
	}

	@Override
	public void setSealEdition(int sealEdition) {
		set(ConfigManager.BASE_SEAL_EDITION, String.valueOf(sealEdition));
	}

	@Override
	public String getPublicPassword() {
		return get(ConfigManager.PUBLIC_EQUIPMENT_PASSWORD, "");
	}

	@Override
	public void setPublicPassword(String password) {
		set(ConfigManager.PUBLIC_EQUIPMENT_PASSWORD, password);
	}

	@Override
	public String getPublicCertUnique() {
		// Defaults to "default.user" when no value is stored.
		return get(ConfigManager.PUBLIC_EQUIPMENT_CERTUNIQUE, "default.user");
	}

	@Override
	public void setPublicCertUnique(String certUnique) {
		set(ConfigManager.PUBLIC_EQUIPMENT_CERTUNIQUE, certUnique);
	}
}

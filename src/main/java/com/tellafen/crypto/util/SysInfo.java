package com.tellafen.crypto.util;

import android.content.Context;
import android.provider.Settings;

/** Facts about the phone. */
public class SysInfo {

	/** The Android id of this phone and user, or "" when none. */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Null becomes "", so callers never see null.
		return id == null ? "" : id;
	}
}

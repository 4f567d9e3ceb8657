package com.gardanex;

import android.content.Context;
import android.provider.Settings;

import com.gardanex.handapi.HandLineLanguage;

/**
 * Entry of the gardanex handwriting cloud for the app: keeps the API key and sends the ink of a
 * written line to the text-line recogniser.
 */
public class HWCloudManager {
	/** Sent as "uid" with every request: the device's Android id, "" until a manager is made. */
	public static String UID = "";

	private String apiKey;

	public HWCloudManager(Context context, String apiKey) {
		this.apiKey = apiKey;
		// UID is static, so the id of the latest manager goes with every request.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null) {
			// A null id leaves UID with its earlier value.
			UID = id;
		}
	}

	/**
	 * @param lang chns, chnt or en
	 * @param data the strokes "x,y,x,y,...,-1,0"
	 * @return the recogniser's JSON {"code":"0","result":"..."}, or null when the cloud gave none
	 */
	public String handLineLanguage(String lang, String data) {
		return HandLineLanguage.lineDiscern(lang, data, apiKey, "");
	}
}

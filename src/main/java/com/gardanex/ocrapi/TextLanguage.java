/*
 * Sends an image to a remote text-recognition service and returns the service's reply as a string.
 * Each textDiscern overload rejects null arguments with ResultNullError's value. It then turns a
 * file path (decoded downsampled) or a ready Bitmap into an encoded string through BitmapUtil and
 * hands it to postData (plain HTTP) or postData4Https (HTTPS). Those two build a JSON body from
 * the shared HWCloudManager.UID, the language, a fixed color and the image, plus a query string
 * whose code parameter comes from getTextCode. If encoding yields null, the caller gets a locally
 * built JSON error object and no request is sent; a JSONException yields null.
 */
package com.gardanex.ocrapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gardanex.HWCloudManager;
import com.gardanex.ResultNullError;
import com.gardanex.ResultValue;
import com.gardanex.utils.BitmapUtil;
import com.gardanex.utils.HttpClientHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no state of its own, so it is used without creating
 * an instance.
 */
public class TextLanguage {
	/**
	 * Returns ResultNullError's value when any argument is null, the server reply on success, an
	 * IMAGE_DATA_IS_ERROE JSON object if the image cannot be encoded, and null if building JSON
	 * throws.
	 */
	public static String textDiscern(String language, String filepath, String appKey, String clientId) {
		if (language == null || filepath == null || appKey == null || clientId == null) {
			return ResultNullError.getValue();
		}
		try {
			// Read the bounds first, then decode downsampled to roughly 960x640
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This pass only fills options with the image's width and height and allocates no
			// pixels, which calculateInSampleSize needs before the full decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, options);
			options.inSampleSize = BitmapUtil.calculateInSampleSize(options,
					960, 640);
			// Must be cleared before the second decode, or decodeFile would again return only the
			// bounds and no bitmap.
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
			String imgData = BitmapUtil.encodeBitmapData(bitmap);
			// A null encoding means decoding or encoding failed, so nothing is posted.
			if (imgData != null) {
				return postData(language, imgData, appKey, clientId);
			} else {
					// The error reply is built here rather than fetched, with code and result both
					// taken from IMAGE_DATA_IS_ERROE.
					JSONObject json = new JSONObject();
					json.put("code",
							ResultValue.IMAGE_DATA_IS_ERROE.getCode());
					json.put("result",
							ResultValue.IMAGE_DATA_IS_ERROE.getType());
					return json.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Bitmap variant: the caller's bitmap is encoded at its own size with no downsampling, and the
	 * possible results are the same as in the file variant.
	 */
	public static String textDiscern(String language, Bitmap bitmap, String appKey, String clientId) {
		if (language == null || bitmap == null || appKey == null || clientId == null) {
			return ResultNullError.getValue();
		}
		String imgData;
		try {
			imgData = BitmapUtil.encodeBitmapData(bitmap);
			if (imgData != null) {
				return postData(language, imgData, appKey, clientId);
			} else {
					JSONObject json = new JSONObject();
					json.put("code",
							ResultValue.IMAGE_DATA_IS_ERROE.getCode());
					json.put("result",
							ResultValue.IMAGE_DATA_IS_ERROE.getType());
					return json.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws JSONException instead of catching it; the textDiscern overloads catch it and return
	 * null. It has no null checks of its own and relies on its callers for them.
	 */
	public static String postData(String language, String imgData, String appKey, String clientId)throws JSONException {
		JSONObject sparams = new JSONObject();
		sparams.put("uid", HWCloudManager.UID);
		sparams.put("lang", language);
		sparams.put("color", "original");
		sparams.put("image", imgData);
		// key and whitelist are appended as given, while code depends on language through
		// getTextCode; for example, en selects the English code.
		String params = "http://api.gardanex.com/rt/ws/v1/ocr/text/recg?key=" + appKey + "&code="
						+ getTextCode(language) + "&whitelist=" + clientId;
		return HttpClientHelper.postData(params, sparams.toString());
	}


	/**
	 * Same flow as the file textDiscern, but the request goes through postData4Https over HTTPS.
	 */
	public static String textDiscern4Https(String language, String filepath, String appKey, String clientId) {
		if (language == null || filepath == null || appKey == null || clientId == null) {
			return ResultNullError.getValue();
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, options);
			options.inSampleSize = BitmapUtil.calculateInSampleSize(options,
					960, 640);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
			String imgData = BitmapUtil.encodeBitmapData(bitmap);
			if (imgData != null) {
				return postData4Https(language, imgData, appKey, clientId);
			} else {
					JSONObject json = new JSONObject();
					json.put("code",
							ResultValue.IMAGE_DATA_IS_ERROE.getCode());
					json.put("result",
							ResultValue.IMAGE_DATA_IS_ERROE.getType());
					return json.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * HTTPS counterpart of the bitmap textDiscern, again with no downsampling.
	 */
	public static String textDiscern4Https(String language, Bitmap bitmap, String appKey, String clientId) {
		if (language == null || bitmap == null || appKey == null || clientId == null) {
			return ResultNullError.getValue();
		}
		String imgData;
		try {
			imgData = BitmapUtil.encodeBitmapData(bitmap);
			if (imgData != null) {
				return postData4Https(language, imgData, appKey, clientId);
			} else {
					JSONObject json = new JSONObject();
					json.put("code",
							ResultValue.IMAGE_DATA_IS_ERROE.getCode());
					json.put("result",
							ResultValue.IMAGE_DATA_IS_ERROE.getType());
					return json.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String postData4Https(String language, String imgData, String appKey, String clientId) throws JSONException {
		// Unlike postData, this method checks its own arguments, so a direct caller passing a null
		// imgData gets ResultNullError's value instead of a request.
		if (language == null || imgData == null || appKey == null || clientId == null) {
			return ResultNullError.getValue();
		}
		JSONObject sparams = new JSONObject();
		sparams.put("uid", HWCloudManager.UID);
		sparams.put("lang", language);
		sparams.put("color", "original");
		sparams.put("image", imgData);
		String params = "https://api.gardanex.com/rt/ws/v1/ocr/text/recg?key="
			+ appKey + "&code=" + getTextCode(language) + "&whitelist="
			+ clientId;
		return HttpClientHelper.postData4Https(params, sparams.toString());
	}

	// Recognition code for the language; simplified Chinese is the default
	private static String getTextCode(String language) {
		// Matching is exact and case-sensitive: chnt and en pick their own codes, while EN, a null
		// or empty key, or any other string falls through to this default, which equals the chns
		// code.
		String deaultCode = "74e51a88-41ec-413e-b162-bd031fe0407e";
		if (language == null || language.equals("")) {
			return deaultCode;
		}
		if (language.equals("chns")) {
			return "74e51a88-41ec-413e-b162-bd031fe0407e";
		} else if (language.equals("chnt")) {
			return "4060d49a-acf8-4897-9f61-5540bda01ed9";
		} else if (language.equals("en")) {
			return "fe8b94d8-f34a-4804-abf0-4d1d072797cf";
		}
		return deaultCode;
	}
}

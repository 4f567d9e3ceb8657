/*
 * Sends a vehicle-card image to a remote recognition service and returns the reply as a string.
 * There are eight variants, covering the full or cropped endpoint, plain HTTP via
 * HttpClientHelper.postData or HTTPS via postData4Https, and a file path or a Bitmap as input.
 * Each variant rejects null arguments with ResultNullError's value, encodes the image with
 * BitmapUtil and wraps it with the shared HWCloudManager.UID in a JSON body. It then posts that
 * body to a URL carrying the app key, a fixed code per endpoint and the client id as whitelist.
 * File inputs are decoded downsampled toward 960x640, while Bitmap inputs are sent at their own
 * size.
 */
package com.gardanex.ocrapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gardanex.HWCloudManager;
import com.gardanex.ResultNullError;
import com.gardanex.utils.BitmapUtil;
import com.gardanex.utils.HttpClientHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods are static and the class holds no state, so the variants can be called in any order.
 */
public class VehicleCardLanguage {
	/**
	 * Catches every Exception, so a failure in decoding, encoding, JSON building or posting ends
	 * as a printed stack trace and a null return; on success the server reply is returned
	 * unchanged.
	 */
	public static String vehicleCardDiscern(String filepath, String appKey, String clientId) {
		if (filepath == null || appKey == null || clientId == null) {
			return ResultNullError.getValue();
		}
            try {
				// Read the bounds first, then decode downsampled to roughly 960x640
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This bounds-only pass fills options with width and height without allocating
				// pixels, so the sample size can be chosen before the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filepath, options);
				options.inSampleSize = BitmapUtil.calculateInSampleSize(options,
						960, 640);
				// Cleared so that the second decodeFile returns an actual bitmap.
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
				String imgData = BitmapUtil.encodeBitmapData(bitmap);
				// The body carries only uid and image; unlike the text request, there are no lang
				// or color fields.
				JSONObject sparams = new JSONObject();
				sparams.put("uid", HWCloudManager.UID);
				sparams.put("image", imgData);
				// This code value is fixed for the full vehicle-card endpoint; the cropped methods
				// use a different fixed code on a cropped path.
				String params= "http://api.gardanex.com/rt/ws/v1/ocr/vehiclecard/recg?key="
						+ appKey
						+ "&code=6e8d31e0-f55b-4c22-8bcb-1211fd42596d&whitelist="
						+ clientId;
				return HttpClientHelper.postData(params, sparams.toString());
            } catch (Exception e) {
            	e.printStackTrace();
    		}
    		return null;        
	}

	/**
	 * Encodes the bitmap as passed, with no downsampling; as in the file variant, any Exception
	 * gives null.
	 */
	public static String vehicleCardDiscern(Bitmap bitmap, String appKey, String clientId) {
		if (bitmap == null || appKey == null || clientId == null) {
			return ResultNullError.getValue();
		}
            try {
                String imgData = BitmapUtil.encodeBitmapData(bitmap);
                JSONObject sparams = new JSONObject();
				sparams.put("uid", HWCloudManager.UID);
				sparams.put("image", imgData);
				String params= "http://api.gardanex.com/rt/ws/v1/ocr/vehiclecard/recg?key="
						+ appKey
						+ "&code=6e8d31e0-f55b-4c22-8bcb-1211fd42596d&whitelist="
						+ clientId;
				return HttpClientHelper.postData(params, sparams.toString());
            } catch (Exception e) {
            	e.printStackTrace();
    		}
    		return null;        
	}

	/**
	 * HTTPS variant that catches only JSONException, so a runtime exception from decoding,
	 * encoding or postData4Https propagates to the caller instead of becoming null.
	 */
	public static String vehicleCardDiscern4Https(String filepath, String appKey, String clientId) {
		if (filepath == null || appKey == null || clientId == null) {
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
				JSONObject sparams = new JSONObject();
				sparams.put("uid", HWCloudManager.UID);
				sparams.put("image", imgData);
				String params= "https://api.gardanex.com/rt/ws/v1/ocr/vehiclecard/recg?key="
						+ appKey
						+ "&code=6e8d31e0-f55b-4c22-8bcb-1211fd42596d&whitelist="
						+ clientId;
				return HttpClientHelper.postData4Https(params, sparams.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;    
	}

	/**
	 * HTTPS bitmap variant; as with the other HTTPS methods here, only a JSONException turns into
	 * a null return.
	 */
	public static String vehicleCardDiscern4Https(Bitmap bitmap, String appKey, String clientId) {
		if (bitmap == null || appKey == null || clientId == null) {
			return ResultNullError.getValue();
		}
			try {
                String imgData = BitmapUtil.encodeBitmapData(bitmap);
                JSONObject sparams = new JSONObject();
				sparams.put("uid", HWCloudManager.UID);
				sparams.put("image", imgData);
				String params= "https://api.gardanex.com/rt/ws/v1/ocr/vehiclecard/recg?key="
						+ appKey
						+ "&code=6e8d31e0-f55b-4c22-8bcb-1211fd42596d&whitelist="
						+ clientId;
				return HttpClientHelper.postData4Https(params, sparams.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;        
    
	}

	/**
	 * Cropped endpoint over HTTP; it differs from vehicleCardDiscern only in the path and code,
	 * with the same decode steps, body and catch-all handling.
	 */
	public static String vehicleCardCropDiscern(String filepath, String appKey,String clientId) {
		if (filepath == null || appKey == null || clientId == null) {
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
				JSONObject sparams = new JSONObject();
				sparams.put("uid", HWCloudManager.UID);
				sparams.put("image", imgData);
				// The same cropped path and code pair recurs in all four cropped methods, so a
				// change to either has to be repeated in each.
				String params= "http://api.gardanex.com/rt/ws/v1/ocr/vehiclecard/cropped/recg?key="
						+ appKey
						+ "&code=2bdab410-71b7-4f6d-9b91-8db27c9197e4&whitelist="
						+ clientId;
				return HttpClientHelper.postData(params, sparams.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;    
	}
	

	/**
	 * Bitmap input to the cropped endpoint over HTTP, sent without downsampling; any Exception is
	 * printed and null returned.
	 */
	public static String vehicleCardCropDiscern(Bitmap bitmap, String appKey,String clientId) {
		if (bitmap == null || appKey == null || clientId == null) {
			return ResultNullError.getValue();
		}
			try {
				String imgData = BitmapUtil.encodeBitmapData(bitmap);
				JSONObject sparams = new JSONObject();
				sparams.put("uid", HWCloudManager.UID);
				sparams.put("image", imgData);
				String params= "http://api.gardanex.com/rt/ws/v1/ocr/vehiclecard/cropped/recg?key="
						+ appKey
						+ "&code=2bdab410-71b7-4f6d-9b91-8db27c9197e4&whitelist="
						+ clientId;
				return HttpClientHelper.postData(params, sparams.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;  
	}
	

	/**
	 * HTTPS cropped request from a file, downsampled toward the same 960x640 target; only
	 * JSONException is caught.
	 */
	public static String vehicleCardCropDiscern4Https(String filepath, String appKey, String clientId) {
		if (filepath == null || appKey == null || clientId == null) {
			return ResultNullError.getValue();
		}
		try {
            BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(filepath, options);
		    options.inSampleSize = BitmapUtil.calculateInSampleSize(options,960, 640);
		    options.inJustDecodeBounds = false;
		    Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
		    String imgData = BitmapUtil.encodeBitmapData(bitmap);
		    JSONObject sparams = new JSONObject();
			sparams.put("uid", HWCloudManager.UID);
			sparams.put("image", imgData);
			String params = "https://api.gardanex.com/rt/ws/v1/ocr/vehiclecard/cropped/recg?key="
						+ appKey
						+ "&code=2bdab410-71b7-4f6d-9b91-8db27c9197e4&whitelist="
						+ clientId;
			return HttpClientHelper.postData4Https(params, sparams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * HTTPS cropped request from a Bitmap at its own size; only JSONException yields null, and
	 * other exceptions reach the caller.
	 */
	public static String vehicleCardCropDiscern4Https(Bitmap bitmap, String appKey, String clientId) {
		if (bitmap == null || appKey == null || clientId == null) {
			return ResultNullError.getValue();
		}
		try {
			String imgData = BitmapUtil.encodeBitmapData(bitmap);
		    JSONObject sparams = new JSONObject();
			sparams.put("uid", HWCloudManager.UID);
			sparams.put("image", imgData);
			String params = "https://api.gardanex.com/rt/ws/v1/ocr/vehiclecard/cropped/recg?key="
						+ appKey
						+ "&code=2bdab410-71b7-4f6d-9b91-8db27c9197e4&whitelist="
						+ clientId;
			return HttpClientHelper.postData4Https(params, sparams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}

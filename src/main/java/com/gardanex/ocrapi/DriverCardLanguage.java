/*
 * Builds driving-licence recognition requests in plain and cropped forms, with separate endpoints
 * and service codes, each over HTTP or HTTPS and each accepting a file path or a Bitmap. Path
 * variants first decode the file at a reduced sample size. Bitmap variants encode the given bitmap
 * directly, and no variant here reshapes the picture or checks the encoded result. The JSON body
 * holds only the uid and image, while the key, code and whitelist go into the query string. A null
 * argument yields ResultNullError's value, and a caught exception yields null.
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

public class DriverCardLanguage {
	
	/**
	 * 识别Android平台版本驾驶证
	 * @param path  存放识别图片的文件路径
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	驾驶证识别JSON 字符串
	 */
	public static String driverCardDiscern(String path, String key, String whitelist){
		// There is no language argument, so only path, key and whitelist are checked.
		if(path == null || key == null || whitelist == null)
			return ResultNullError.getValue();
		
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels, so
			// sampling can be chosen before the image is loaded.
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, op);		
	        int left = 960;
			int hight = 640;		
			// BitmapUtil picks the sample size against the same 960 by 640 target the card
			// requests use; the flag is then cleared so the next decode really loads pixels.
			op.inSampleSize = BitmapUtil.calculateInSampleSize(op, left, hight);
			op.inJustDecodeBounds = false;
			Bitmap bit = BitmapFactory.decodeFile(path, op);
			// No size conversion and no null check follow; if encodeBitmapData returns null,
			// org.json's put removes the "image" mapping and the request goes out without that
			// field.
			String data = BitmapUtil.encodeBitmapData(bit);
			
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", data);
			
			// This fixed code goes with the uncropped endpoint; the cropped variants below use
			// another code and the cropped path.
			return HttpClientHelper.postData(
					"http://api.gardanex.com/rt/ws/v1/ocr/drivercard/recg?key=" + key
					+ "&code=8d45c31f-59d2-4004-907e-7eff134017df"
					+ "&whitelist=" + whitelist, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 识别Android平台版本驾驶证
	 * @param image  存放识别图片的Bitmap对象
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	驾驶证识别JSON 字符串
	 */
	public static String driverCardDiscern(Bitmap image, String key, String whitelist){
		if(image == null || key == null || whitelist == null)
			return ResultNullError.getValue();
		
		try {
			// The Bitmap is encoded at whatever size the caller supplies.
			String data = BitmapUtil.encodeBitmapData(image);
			
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", data);
			
			return HttpClientHelper.postData(
					"http://api.gardanex.com/rt/ws/v1/ocr/drivercard/recg?key=" + key
					+ "&code=8d45c31f-59d2-4004-907e-7eff134017df"
					+ "&whitelist=" + whitelist, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 识别Android平台版本驾驶证HTTPS版本
	 * @param path  存放识别图片的文件路径
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	驾驶证识别JSON 字符串
	 */
	public static String driverCardDiscern4Https(String path, String key, String whitelist){
		if(path == null || key == null || whitelist == null)
			return ResultNullError.getValue();
		
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, op);		
	        int left = 960;
			int hight = 640;		
			op.inSampleSize = BitmapUtil.calculateInSampleSize(op, left, hight);
			op.inJustDecodeBounds = false;
			Bitmap bit = BitmapFactory.decodeFile(path, op);
			String data = BitmapUtil.encodeBitmapData(bit);
			
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", data);
			
			return HttpClientHelper.postData4Https(
					"https://api.gardanex.com/rt/ws/v1/ocr/drivercard/recg?key=" + key
					+ "&code=8d45c31f-59d2-4004-907e-7eff134017df"
					+ "&whitelist=" + whitelist, json.toString());
		} catch (JSONException e) {
			// Only JSONException reaches here; this HTTPS variant catches nothing wider, so
			// runtime exceptions from decoding, encoding or the request propagate to the caller
			// instead of becoming null.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 识别Android平台版本驾驶证HTTPS版本
	 * @param image  存放识别图片的Bitmap对象
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	驾驶证识别JSON 字符串
	 */
	public static String driverCardDiscern4Https(Bitmap image, String key, String whitelist){
		if(image == null || key == null || whitelist == null)
			return ResultNullError.getValue();
		
		try {
			String data = BitmapUtil.encodeBitmapData(image);
			
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", data);
			
			return HttpClientHelper.postData4Https(
					"https://api.gardanex.com/rt/ws/v1/ocr/drivercard/recg?key=" + key
					+ "&code=8d45c31f-59d2-4004-907e-7eff134017df"
					+ "&whitelist=" + whitelist, json.toString());
		} catch (JSONException e) {
			// As in the HTTPS path form, only JSONException is turned into null here.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 识别Android平台版本驾驶证（切边）
	 * @param path  存放识别图片的文件路径
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	驾驶证识别JSON 字符串
	 */
	public static String driverCardCropDiscern(String path, String key, String whitelist){
		// Cropped variant: it decodes the file and builds the body exactly as driverCardDiscern
		// does, but posts to the cropped recognition endpoint.
		if(path == null || key == null || whitelist == null)
			return ResultNullError.getValue();
		
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, op);		
	        int left = 960;
			int hight = 640;		
			op.inSampleSize = BitmapUtil.calculateInSampleSize(op, left, hight);
			op.inJustDecodeBounds = false;
			Bitmap bit = BitmapFactory.decodeFile(path, op);
			String data = BitmapUtil.encodeBitmapData(bit);
			
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", data);
			
			// Both the URL path segment and the code differ from the uncropped request, while the
			// body is the same.
			return HttpClientHelper.postData(
					"http://api.gardanex.com/rt/ws/v1/ocr/drivercard/cropped/recg?key=" + key
					+ "&code=ea22962a-47c9-4cb6-9566-286a926736bc"
					+ "&whitelist=" + whitelist, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 识别Android平台版本驾驶证（切边）
	 * @param image  存放识别图片的Bitmap对象
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	驾驶证识别JSON 字符串
	 */
	public static String driverCardCropDiscern(Bitmap image, String key, String whitelist){
		if(image == null || key == null || whitelist == null)
			return ResultNullError.getValue();
		
		try {
			// Encoded as supplied, with no resizing.
			String data = BitmapUtil.encodeBitmapData(image);
			
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", data);
			
			return HttpClientHelper.postData(
					"http://api.gardanex.com/rt/ws/v1/ocr/drivercard/cropped/recg?key=" + key
					+ "&code=ea22962a-47c9-4cb6-9566-286a926736bc"
					+ "&whitelist=" + whitelist, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 识别Android平台版本驾驶证HTTPS版本（切边）
	 * @param path  存放识别图片的文件路径
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	驾驶证识别JSON 字符串
	 */
	public static String driverCardCropDiscern4Https(String path, String key, String whitelist){
		// Combines the cropped endpoint with postData4Https; as in the other HTTPS variants, only
		// JSONException becomes null.
		if(path == null || key == null || whitelist == null)
			return ResultNullError.getValue();
		
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, op);		
	        int left = 960;
			int hight = 640;		
			op.inSampleSize = BitmapUtil.calculateInSampleSize(op, left, hight);
			op.inJustDecodeBounds = false;
			Bitmap bit = BitmapFactory.decodeFile(path, op);
			String data = BitmapUtil.encodeBitmapData(bit);
			
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", data);
			
			return HttpClientHelper.postData4Https(
					"https://api.gardanex.com/rt/ws/v1/ocr/drivercard/cropped/recg?key=" + key
					+ "&code=ea22962a-47c9-4cb6-9566-286a926736bc"
					+ "&whitelist=" + whitelist, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 识别Android平台版本驾驶证HTTPS版本（切边）
	 * @param image  存放识别图片的Bitmap对象
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	驾驶证识别JSON 字符串
	 */
	public static String driverCardCropDiscern4Https(Bitmap image, String key, String whitelist){
		if(image == null || key == null || whitelist == null)
			return ResultNullError.getValue();
		
		try {
			// The caller's bitmap is encoded unchanged before posting over HTTPS.
			String data = BitmapUtil.encodeBitmapData(image);
			
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", data);
			
			return HttpClientHelper.postData4Https(
					"https://api.gardanex.com/rt/ws/v1/ocr/drivercard/cropped/recg?key=" + key
					+ "&code=ea22962a-47c9-4cb6-9566-286a926736bc"
					+ "&whitelist=" + whitelist, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Builds general text recognition requests over HTTP or HTTPS, for a file path or a Bitmap. The
 * body carries the uid, the caller's isText value and the encoded image, while the key, a fixed
 * service code and the whitelist go in the query string. Path forms decode the file at a sample
 * size chosen against 960 by 640. Bitmap forms encode the given bitmap without resizing.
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

public class GeneralTextLanguage {
	
	/**
	 * 识别Android平台版本通用文字
	 * @param isText  isText参数
	 * @param path  存放识别图片的文件路径
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	通用文字识别JSON 字符串
	 */
	public static String GeneralTextDiscern(String isText, String path, String key, String whitelist){
		// isText is not checked: a null value passes through, and org.json's put with a null value
		// removes the "isText" mapping from the body.
		if(path == null || key == null || whitelist == null)
			return ResultNullError.getValue();
		
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, op);		
	        int left = 960;
			int hight = 640;		
			// After the bounds-only pass, BitmapUtil chooses the sample size against a 960 by 640
			// target; the flag is then cleared so the next decode loads pixels.
			op.inSampleSize = BitmapUtil.calculateInSampleSize(op, left, hight);
			op.inJustDecodeBounds = false;
			Bitmap bit = BitmapFactory.decodeFile(path, op);
			String data = BitmapUtil.encodeBitmapData(bit);
			
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			// isText is forwarded unchanged as a string, and nothing in this class interprets it.
			json.put("isText", isText);
			json.put("image", data);
			
			return HttpClientHelper.postData(
					"http://api.gardanex.com/rt/ws/v1/ocr/generaltext/recg?key=" + key
					+ "&code=9c56015f-af3c-4b82-a4eb-dc34efa54683"
					+ "&whitelist=" + whitelist, json.toString());
		} catch (Exception e) {
			// In the HTTP forms, any exception is printed and becomes null.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 识别Android平台版本通用文字
	 * @param isText  isText参数
	 * @param image  存放识别图片的Bitmap对象
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	通用文字识别JSON 字符串
	 */
	public static String GeneralTextDiscern(String isText, Bitmap image, String key, String whitelist){
		if(image == null || key == null || whitelist == null)
			return ResultNullError.getValue();
		
		try {
			// Encoded as supplied, with no resizing and no check for null data before posting.
			String data = BitmapUtil.encodeBitmapData(image);
			
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("isText", isText);
			json.put("image", data);
			
			return HttpClientHelper.postData(
					"http://api.gardanex.com/rt/ws/v1/ocr/generaltext/recg?key=" + key
					+ "&code=9c56015f-af3c-4b82-a4eb-dc34efa54683"
					+ "&whitelist=" + whitelist, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 识别Android平台版本通用文字HTTPS版本
	 * @param isText  isText参数
	 * @param path  存放识别图片的文件路径
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	通用文字识别JSON 字符串
	 */
	public static String GeneralTextDiscern4Https(String isText, String path, String key, String whitelist){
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
			json.put("isText", isText);
			json.put("image", data);
			
			return HttpClientHelper.postData4Https(
					"https://api.gardanex.com/rt/ws/v1/ocr/generaltext/recg?key=" + key
					+ "&code=9c56015f-af3c-4b82-a4eb-dc34efa54683"
					+ "&whitelist=" + whitelist, json.toString());
		} catch (JSONException e) {
			// The HTTPS forms catch only JSONException, so runtime exceptions from decoding,
			// encoding or the request reach the caller.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 识别Android平台版本通用文字HTTPS版本
	 * @param isText  isText参数
	 * @param image  存放识别图片的Bitmap对象
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	通用文字识别JSON 字符串
	 */
	public static String GeneralTextDiscern4Https(String isText, Bitmap image, String key, String whitelist){
		if(image == null || key == null || whitelist == null)
			return ResultNullError.getValue();
		
		try {
			String data = BitmapUtil.encodeBitmapData(image);
			
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("isText", isText);
			json.put("image", data);
			
			return HttpClientHelper.postData4Https(
					"https://api.gardanex.com/rt/ws/v1/ocr/generaltext/recg?key=" + key
					+ "&code=9c56015f-af3c-4b82-a4eb-dc34efa54683"
					+ "&whitelist=" + whitelist, json.toString());
		} catch (JSONException e) {
			// As in the HTTPS path form, only a JSONException is turned into null.
			e.printStackTrace();
			return null;
		}
	}	
}

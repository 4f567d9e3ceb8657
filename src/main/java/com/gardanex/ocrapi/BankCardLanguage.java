/*
 * Uploads a bank card photo to the cloud OCR service, either as a full image or as an already
 * cropped card, and returns the service's JSON reply as a string. Every method turns its input
 * into Base64 text via BitmapUtil.encodeBitmapData and sends it with HWCloudManager.UID in a JSON
 * body. Only the endpoint path and fixed engine code differ between full and cropped recognition.
 * File-path overloads shrink the image while decoding, Bitmap overloads pass the given bitmap
 * straight to the encoder, and the 4Https variants post through HttpClientHelper.postData4Https
 * instead of postData.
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
 * 银行卡识别API
 */
public class BankCardLanguage {
	public BankCardLanguage() {
	}
	/**
	 * 银行卡识别
	 * @param imagePath 图片文件路径
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String bankCardDiscern(String imagePath,String key, String whitelist){
    	// A null path, key or whitelist returns ResultNullError.getValue() without reading the
    	// file.
    	if(imagePath == null || key == null || whitelist ==null ) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile only fills options.outWidth and outHeight
			// and returns no pixels, so the size can be read without loading the full image.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			// BitmapUtil picks the subsampling factor from that size and the 960 by 640 target; a
			// factor of 2 decodes, for example, a 3840x2560 photo as 1920x1280, a quarter of the
			// pixels.
			options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 960, 640);
			// This must be reset before the second decode, otherwise decodeFile would again return
			// no bitmap.
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			String imageBaseStr =  BitmapUtil.encodeBitmapData(bitmap);
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", imageBaseStr);
			
			String url = "http://api.gardanex.com/rt/ws/v1/ocr/bankcard/recg"
					+ "?key=" + key 
					+ "&code=d72b071d-f407-42c9-b50c-8122bc4d5fc8"
					+ "&whitelist=" + whitelist;
			result = HttpClientHelper.postData(url,json.toString());
		} catch (Exception e) {
			// Any exception, including one from decoding or encoding, is printed and leaves result
			// null for the caller.
			e.printStackTrace();
		}
		return result;
	}
    /**
	 * 银行卡识别
	 * @param bitmap 图片
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String bankCardDiscern(Bitmap bitmap,String key, String whitelist){
    	// This overload applies no subsampling; the bitmap goes straight to
    	// BitmapUtil.encodeBitmapData.
    	if(bitmap == null || key == null || whitelist ==null ) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			String imageBaseStr =  BitmapUtil.encodeBitmapData(bitmap);
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", imageBaseStr);
			
			String url = "http://api.gardanex.com/rt/ws/v1/ocr/bankcard/recg"
					+ "?key=" + key 
					+ "&code=d72b071d-f407-42c9-b50c-8122bc4d5fc8"
					+ "&whitelist=" + whitelist;
			// The reply is returned as received, with no Base64 decoding, unlike the handwriting
			// services.
			result = HttpClientHelper.postData(url,json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    /**
	 * 银行卡识别(使用Https协议传输)
	 * @param imagePath 图片文件路径
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String bankCardDiscern4Https(String imagePath,String key, String whitelist){
    	if(imagePath == null || key == null || whitelist ==null ) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			JSONObject json = null;
			String imageBaseStr = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 960, 640);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			imageBaseStr =  BitmapUtil.encodeBitmapData(bitmap);
			json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", imageBaseStr);
			
			String url = "https://api.gardanex.com/rt/ws/v1/ocr/bankcard/recg"
					+ "?key=" + key 
					+ "&code=d72b071d-f407-42c9-b50c-8122bc4d5fc8"
					+ "&whitelist=" + whitelist;
			// Same body as the HTTP overload; only the scheme and the posting helper differ.
			result = HttpClientHelper.postData4Https(url, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
    /**
	 * 银行卡识别(使用Https协议传输)
	 * @param bitmap 图片
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String bankCardDiscern4Https(Bitmap bitmap,String key, String whitelist){
    	if(bitmap == null || key == null || whitelist ==null ) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			JSONObject json = null;
			String imageBaseStr = null;
			imageBaseStr =  BitmapUtil.encodeBitmapData(bitmap);
			json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", imageBaseStr);			
			String url = "https://api.gardanex.com/rt/ws/v1/ocr/bankcard/recg"
					+ "?key=" + key 
					+ "&code=d72b071d-f407-42c9-b50c-8122bc4d5fc8"
					+ "&whitelist=" + whitelist;
			result = HttpClientHelper.postData4Https(url,json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

    /**
	 * 银行卡裁切图识别
	 * @param imagePath 图片文件路径
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
	public static String bankCardCropDiscern(String imagePath, String key, String whitelist){
		// The cropped variants share the path handling above and differ only in the cropped
		// endpoint and its fixed engine code.
		if(imagePath == null || key == null || whitelist ==null ) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 960, 640);
			options.inJustDecodeBounds = false;
			// The same two-pass decode as bankCardDiscern keeps large photos small in memory
			// before encoding.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			String imageBaseStr =  BitmapUtil.encodeBitmapData(bitmap);
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", imageBaseStr);
			
			// Cropped recognition uses its own endpoint path and engine code, and whitelist is
			// appended to the query as passed.
			String url = "http://api.gardanex.com/rt/ws/v1/ocr/bankcard/cropped/recg"
					+ "?key=" + key 
					+ "&code=e954b425-6380-4946-83ae-9cc44f7d8331"
					+ "&whitelist=" + whitelist;
			result = HttpClientHelper.postData(url,json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 银行卡裁切图识别
	 * @param bitmap 图片
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
	public static String bankCardCropDiscern(Bitmap bitmap, String key, String whitelist){
		if( bitmap == null || key == null || whitelist ==null ) {
			return ResultNullError.getValue();
		}
		String result = null;
		try {
			String imageBaseStr =  BitmapUtil.encodeBitmapData(bitmap);
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", imageBaseStr);

			String url = "http://api.gardanex.com/rt/ws/v1/ocr/bankcard/cropped/recg"
					+ "?key=" + key
					+ "&code=e954b425-6380-4946-83ae-9cc44f7d8331"
					+ "&whitelist=" + whitelist;
			result = HttpClientHelper.postData(url,json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
		}
    /**
	 * 银行卡裁切图识别(使用Https协议传输)
	 * @param imagePath 图片文件路径
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String bankCardCropDiscern4Https(String imagePath, String key, String whitelist){
		if(imagePath == null || key == null || whitelist ==null ) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			JSONObject json = null;
			String imageBaseStr = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 960, 640);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			imageBaseStr =  BitmapUtil.encodeBitmapData(bitmap);
			json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", imageBaseStr);
			
			String url = "https://api.gardanex.com/rt/ws/v1/ocr/bankcard/cropped/recg"
					+ "?key=" + key 
					+ "&code=e954b425-6380-4946-83ae-9cc44f7d8331"
					+ "&whitelist=" + whitelist;
			result = HttpClientHelper.postData4Https(url, json.toString());
		} catch (JSONException e) {
			// As in the other 4Https variants, only JSONException is caught here.
			e.printStackTrace();
		}
		return result;
	}
    /**
	 * 银行卡裁切图识别(使用Https协议传输)
	 * @param bitmap 图片
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String bankCardCropDiscern4Https(Bitmap bitmap, String key, String whitelist){
		if(bitmap == null || key == null || whitelist ==null ) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			JSONObject json = null;
			String imageBaseStr = null;
			imageBaseStr =  BitmapUtil.encodeBitmapData(bitmap);
			json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", imageBaseStr);
			
			String url = "https://api.gardanex.com/rt/ws/v1/ocr/bankcard/cropped/recg"
					+ "?key=" + key 
					+ "&code=e954b425-6380-4946-83ae-9cc44f7d8331"
					+ "&whitelist=" + whitelist;
			// HTTPS counterpart of the cropped Bitmap overload, with the same body and engine
			// code.
			result = HttpClientHelper.postData4Https(url,json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}

/*
 * Uploads a business licence photo to the cloud OCR service and returns the JSON reply as a
 * string. File-path overloads decode the image in two passes so it is subsampled toward a 960 by
 * 640 target, and Bitmap overloads encode the given bitmap directly. All four put the Base64 text
 * from BitmapUtil.encodeBitmapData into the body with HWCloudManager.UID. HTTP variants post
 * through HttpClientHelper.postData and HTTPS variants through postData4Https, with the same fixed
 * engine code.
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
 * 工商营业执照识别API
 */
public class BusinessLicenseLanguage {
	public BusinessLicenseLanguage() {
	}
	/**
	 * 工商营业执照识别
	 * @param imagePath 图片文件路径
	 * @param key 授权key
     * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String businessLicenseDiscern(String imagePath,String key, String whitelist){
    	// A null path, key or whitelist returns ResultNullError.getValue() before the file is
    	// touched.
    	if(imagePath == null || key == null || whitelist ==null ) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This bounds-only decode fills the size fields in options without allocating pixels,
			// which the sample size calculation needs.
			BitmapFactory.decodeFile(imagePath, options);
			options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 960, 640);
			options.inJustDecodeBounds = false;
			// The second decode applies the chosen inSampleSize; for example, a factor of 4 turns
			// a 4000x3000 image into 1000x750.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			String imageBaseStr = BitmapUtil.encodeBitmapData(bitmap);
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", imageBaseStr);
			
			String url = "http://api.gardanex.com/rt/ws/v1/ocr/businesslicense/recg"
					+ "?key=" + key 
					+ "&code=392d0438-ebe1-4065-9a32-0fef34cbda56"
					+ "&whitelist=" + whitelist;
			result = HttpClientHelper.postData(url,json.toString());
		} catch (Exception e) {
			// All exceptions are printed and leave result null, which is what the caller receives.
			e.printStackTrace();
		}
		return result;
	}

    /**
	 * 工商营业执照识别
	 * @param bitmap 图片
     * @param key 授权key
     * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String businessLicenseDiscern(Bitmap bitmap,String key, String whitelist){
    	// No subsampling happens on this path; the bitmap goes straight to encodeBitmapData.
    	if(bitmap == null || key == null || whitelist ==null ) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			String imageBaseStr = BitmapUtil.encodeBitmapData(bitmap);
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", imageBaseStr);
			
			String url = "http://api.gardanex.com/rt/ws/v1/ocr/businesslicense/recg"
					+ "?key=" + key 
					+ "&code=392d0438-ebe1-4065-9a32-0fef34cbda56"
					+ "&whitelist=" + whitelist;
			result = HttpClientHelper.postData(url,json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    /**
	 * 工商营业执照识别(使用Https协议传输)
	 * @param imagePath 图片文件路径
	 * @param key 授权key
     * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String businessLicenseDiscern4Https(String imagePath,String key, String whitelist){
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
			imageBaseStr = BitmapUtil.encodeBitmapData(bitmap);
			json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", imageBaseStr);
			
			// Same endpoint path and engine code as the HTTP variant; only the scheme differs.
			String url = "https://api.gardanex.com/rt/ws/v1/ocr/businesslicense/recg"
					+ "?key=" + key 
					+ "&code=392d0438-ebe1-4065-9a32-0fef34cbda56"
					+ "&whitelist=" + whitelist;
			result = HttpClientHelper.postData4Https(url, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
    /**
	 * 工商营业执照识别(使用Https协议传输)
	 * @param bitmap 图片
	 * @param key 授权key
     * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String businessLicenseDiscern4Https(Bitmap bitmap,String key, String whitelist){
    	if(bitmap == null || key == null || whitelist ==null ) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			JSONObject json = null;
			String imageBaseStr = null;
			imageBaseStr = BitmapUtil.encodeBitmapData(bitmap);
			json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("image", imageBaseStr);
			
			String url = "https://api.gardanex.com/rt/ws/v1/ocr/businesslicense/recg"
					+ "?key=" + key 
					+ "&code=392d0438-ebe1-4065-9a32-0fef34cbda56"
					+ "&whitelist=" + whitelist;
			// Replies are returned as received, without the Base64 decoding the handwriting
			// services apply.
			result = HttpClientHelper.postData4Https(url,json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}

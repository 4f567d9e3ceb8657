/*
 * Submits passport images to a remote OCR endpoint and returns its raw JSON reply as a string.
 * Four static methods take a file path or a Bitmap and use plain HTTP or HTTPS. Each rejects null
 * arguments with the ResultNullError value and encodes the image with BitmapUtil. It then builds a
 * JSON body containing HWCloudManager.UID and the image and posts it with a fixed endpoint code.
 * File paths are decoded in two passes so the image is downsampled toward 960 by 640 before
 * upload.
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
 * 护照识别
 */
public class PassportLanguage {

	/**
	 * @describe:  对于护照照片的识别分析接口
	 * @param filename  图片－格式可以是jpg，png， bmp等类型图片
	 * @param key  接口调用的key
	 * @param whitetype 所要返回的字段名
	 * @return用户得到的护照信息
	 */
	public static String passportDiscern(String filename,String key,String whitetype){
		// The guard returns early, so the try block below runs only when all three arguments are
		// present.
		if (filename == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This bounds-only pass fills the source width and height without allocating pixels,
			// and calculateInSampleSize needs those to choose the factor.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename, options);
            options.inSampleSize= BitmapUtil.calculateInSampleSize(options, 960, 640);
            options.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(filename, options);
			
			String imagedata = BitmapUtil.encodeBitmapData(bmp);
			JSONObject params = new JSONObject();
			params.put("uid", HWCloudManager.UID);
			// Empty lang and color fields are included only on the HTTP path.
			params.put("lang", "");
			params.put("color", "");
			params.put("image", imagedata);
			String m = params.toString();
			String url = "http://api.gardanex.com/rt/ws/v1/ocr/passport/recg"+ "?key="+key+"&code="+"48aa4d87-5e12-42a9-82cd-4abb75577039"+"&whitelist="+whitetype;
			// The reply is returned as received, and parsing it is left to the caller.
			String retjson = HttpClientHelper.postData(url, m);
	        return retjson;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * @describe:  对于护照照片的识别分析接口
	 * @param bmp  位图
	 * @param key  接口调用的key
	 * @param whitetype 所要返回的字段名
	 * @return用户得到的护照信息
	 */
	public static String passportDiscern(Bitmap bmp, String key,String whitetype){
		if (bmp == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}
		try {
			// The Bitmap is encoded at its current size, with no downsampling.
			String imagedata = BitmapUtil.encodeBitmapData(bmp);
			JSONObject params = new JSONObject();
			params.put("uid", HWCloudManager.UID);
			params.put("lang", "");
			params.put("color", "");
			params.put("image", imagedata);
			String m = params.toString();
			String url = "http://api.gardanex.com/rt/ws/v1/ocr/passport/recg"+ "?key="+key+"&code="+"48aa4d87-5e12-42a9-82cd-4abb75577039"+"&whitelist="+whitetype;
			String retjson = HttpClientHelper.postData(url, m);
	        return retjson;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * @describe:  https请求方式的护照照片识别分析接口
	 * @param filename  图片－格式可以是jpg，png， bmp等类型图片
	 * @param key  接口调用的key
	 * @param whitetype 所要返回的字段名
	 * @return用户得到的护照信息
	 */
	public static String passportDiscern4Https(String filename,String key,String whitetype){
		if (filename == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename, options);
            options.inSampleSize= BitmapUtil.calculateInSampleSize(options, 960, 640);
            options.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(filename, options);
			
			String imagedata = BitmapUtil.encodeBitmapData(bmp);
			JSONObject params = new JSONObject();
			params.put("uid", HWCloudManager.UID);
			// The HTTPS body holds only uid and image.
			params.put("image", imagedata);
			String m = params.toString();
			// This uses the same passport path and code as the HTTP variant, but over https via
			// postData4Https.
			String url = "https://api.gardanex.com/rt/ws/v1/ocr/passport/recg"+ "?key="+key+"&code="+"48aa4d87-5e12-42a9-82cd-4abb75577039"+"&whitelist="+whitetype;
			String retjson = HttpClientHelper.postData4Https(url, m);
	        return retjson;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * @describe:  https请求方式的护照照片识别分析接口
	 * @param bmp  位图
	 * @param key  接口调用的key
	 * @param whitetype 所要返回的字段名
	 * @return用户得到的护照信息
	 */
	public static String passportDiscern4Https(Bitmap bmp, String key,String whitetype){
		if (bmp == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}
		try {
			String imagedata = BitmapUtil.encodeBitmapData(bmp);
			JSONObject params = new JSONObject();
			params.put("uid",HWCloudManager.UID);
			params.put("image", imagedata);
			String m = params.toString();
			String url = "https://api.gardanex.com/rt/ws/v1/ocr/passport/recg"+ "?key="+key+"&code="+"48aa4d87-5e12-42a9-82cd-4abb75577039"+"&whitelist="+whitetype;
			String retjson = HttpClientHelper.postData4Https(url, m);
	        return retjson;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Sends an identity-card or business-card image to a remote OCR service and returns the service's
 * JSON reply as a string. There are eight static entry points, covering file-path or Bitmap input,
 * plain HTTP or HTTPS, and full or cropped recognition. Each one checks its arguments for null and
 * turns the image into a string with BitmapUtil.encodeBitmapData. It then wraps that string in a
 * JSON body with HWCloudManager.UID, builds a query URL from the caller's key and whitelist, and
 * posts it through HttpClientHelper. File-path variants first decode the image downsampled toward
 * 960 by 640, and no state is kept between calls.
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

public class IDCardLanguage {

	/**
	 * @describe:  对于身份证号或名片照片的识别分析接口
	 * @param filename  图片―格式可以是jpg，png， bmp等类型图片
	 * @param key  接口调用的key
	 * @param whitetype 所要返回的字段名
	 * @return用户得到的身份证号或名片的原信息
	 */
	public static String idCardDiscern(String filename,String key,String whitetype){
		// A null argument yields the shared ResultNullError value instead of a
		// NullPointerException, so the caller still gets a string.
		if (filename == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}else{
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// In this first pass, inJustDecodeBounds makes decodeFile fill only outWidth and
				// outHeight without allocating pixels, so the sample size can be chosen before the
				// full image is loaded.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filename, options);
	            // calculateInSampleSize gets a target of 960 by 640. As an example, a sample size
	            // of 2 decodes a 3840 by 2560 photo as 1920 by 1280, which is a quarter of the
	            // pixels.
	            options.inSampleSize= BitmapUtil.calculateInSampleSize(options, 960, 640);
	            // This must be reset before the second decode, because otherwise decodeFile would
	            // again only read bounds and return no bitmap.
	            options.inJustDecodeBounds = false;
	            Bitmap bmp = BitmapFactory.decodeFile(filename, options);
	            
	            // The downsampled bitmap is encoded into the string that goes into the image field
	            // of the request body.
	            String imagedata = BitmapUtil.encodeBitmapData(bmp);
				
				JSONObject params = new JSONObject();
				// The HTTP path sends lang and color as empty strings, while the HTTPS variants
				// below omit both fields.
				params.put("uid", HWCloudManager.UID);
				params.put("lang", "");
				params.put("color", "");
				params.put("image", imagedata);
				String m = params.toString();
				// key and whitetype are appended to the query as given. The fixed code value goes
				// with the full-card recg path, while the cropped variants pair a different code
				// with the cropped path.
				String url = "http://api.gardanex.com/rt/ws/v1/ocr/idcard/recg"+ "?key="+key+"&code="+"8d497db3-7341-4f1f-875a-2f5444884515"+"&whitelist="+whitetype;
				// The reply is returned unparsed, so interpreting success or error codes is left
				// to the caller.
				String retjson = HttpClientHelper.postData(url, m);
		        return retjson;	
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * @describe:  对于身份证号或名片照片的识别分析接口
	 * @param bmp  位图
	 * @param key  接口调用的key
	 * @param whitetype 所要返回的字段名
	 * @return用户得到的身份证号或名片的原信息
	 */
	public static String idCardDiscern(Bitmap bmp, String key,String whitetype){
		if (bmp == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}else{
			try {
				// Bitmap input is encoded at its current size with no downsampling, so the caller
				// decides how large the uploaded image is.
				String imagedata = BitmapUtil.encodeBitmapData(bmp);
				JSONObject params = new JSONObject();
				params.put("uid", HWCloudManager.UID);
				params.put("lang", "");
				params.put("color", "");
				params.put("image", imagedata);
				String m = params.toString();
				String url = "http://api.gardanex.com/rt/ws/v1/ocr/idcard/recg"+ "?key="+key+"&code="+"8d497db3-7341-4f1f-875a-2f5444884515"+"&whitelist="+whitetype;
				String retjson = HttpClientHelper.postData(url, m);
		        return retjson;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * @describe:  https请求方式的身份证号或名片照片识别分析接口
	 * @param filename  图片―格式可以是jpg，png， bmp等类型图片
	 * @param key  接口调用的key
	 * @param whitetype 所要返回的字段名
	 * @return用户得到的身份证号或名片的原信息
	 */
	public static String idCardDiscern4Https(String filename,String key,String whitetype){
		if (filename == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}else{
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filename, options);
	            options.inSampleSize= BitmapUtil.calculateInSampleSize(options, 960, 640);
	            options.inJustDecodeBounds = false;
	            Bitmap bmp = BitmapFactory.decodeFile(filename, options);
				
				String imagedata = BitmapUtil.encodeBitmapData(bmp);
				// The HTTPS body carries only uid and image, without the empty lang and color
				// fields of the HTTP variant.
				JSONObject params = new JSONObject();
				params.put("uid", HWCloudManager.UID);
				params.put("image", imagedata);
				String m = params.toString();
				String url = "https://api.gardanex.com/rt/ws/v1/ocr/idcard/recg"+ "?key="+key+"&code="+"8d497db3-7341-4f1f-875a-2f5444884515"+"&whitelist="+whitetype;
				// The https URL goes through postData4Https, while the HTTP methods call postData.
				String retjson = HttpClientHelper.postData4Https(url, m);
		        return retjson;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * @describe:  https请求方式的身份证号或名片照片识别分析接口
	 * @param bmp  位图
	 * @param key  接口调用的key
	 * @param whitetype 所要返回的字段名
	 * @return用户得到的身份证号或名片的原信息
	 */
	public static String idCardDiscern4Https(Bitmap bmp, String key,String whitetype){
		if (bmp == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}else{
			try {
				String imagedata = BitmapUtil.encodeBitmapData(bmp);
				
				JSONObject params = new JSONObject();
				params.put("uid", HWCloudManager.UID);
				params.put("image", imagedata);
				String m = params.toString();
				String url = "https://api.gardanex.com/rt/ws/v1/ocr/idcard/recg"+ "?key="+key+"&code="+"8d497db3-7341-4f1f-875a-2f5444884515"+"&whitelist="+whitetype;
				String retjson = HttpClientHelper.postData4Https(url, m);
		        return retjson;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * @describe:  对于裁切后的身份证或名片照片识别分析的接口
	 * @param filename  图片―格式可以是jpg，png， bmp等类型图片
	 * @param key  接口调用的key
	 * @param whitetype 所要返回的字段名
	 * @return用户得到的身份证号或名片的原信息
	 */
	public static String idCardCropDiscern(String filename,String key,String whitetype){
		if (filename == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}else{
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
				params.put("lang", "");
				params.put("color", "");
				params.put("image", imagedata);
				String m = params.toString();
				// Cropped recognition uses the cropped/recg path with its own fixed code value,
				// and the body matches the full-card HTTP request.
				String url = "http://api.gardanex.com/rt/ws/v1/ocr/idcard/cropped/recg"+ "?key="+key+"&code="+"56bc30ea-2229-4891-9c92-8a022f10889f"+"&whitelist="+whitetype;
				String retjson = HttpClientHelper.postData(url, m);
				return retjson;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * @describe:  对于裁切后的身份证或名片照片识别分析的接口
	 * @param bmp  位图
	 * @param key  接口调用的key
	 * @param whitetype 所要返回的字段名
	 * @return用户得到的身份证号或名片的原信息
	 */
	public static String idCardCropDiscern(Bitmap bmp, String key,String whitetype){
		if (bmp == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}else{
			try {
				
				String imagedata = BitmapUtil.encodeBitmapData(bmp);
				JSONObject params = new JSONObject();
				params.put("uid", HWCloudManager.UID);
				params.put("lang", "");
				params.put("color", "");
				params.put("image", imagedata);
				String m = params.toString();
				String url = "http://api.gardanex.com/rt/ws/v1/ocr/idcard/cropped/recg"+ "?key="+key+"&code="+"56bc30ea-2229-4891-9c92-8a022f10889f"+"&whitelist="+whitetype;
				String retjson = HttpClientHelper.postData(url, m);
				return retjson;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * @describe:  https请求方式的裁切后身份证或名片照片识别分析接口
	 * @param filename  图片―格式可以是jpg，png， bmp等类型图片
	 * @param key  接口调用的key
	 * @param whitetype 所要返回的字段名
	 * @return用户得到的身份证号或名片的原信息
	 */
	public static String idCardCropDiscern4Https(String filename,String key,String whitetype){
		if (filename == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}else{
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
				params.put("image", imagedata);
				String m = params.toString();
				// This uses the same cropped path and code as the HTTP cropped variant, but over
				// https.
				String url = "https://api.gardanex.com/rt/ws/v1/ocr/idcard/cropped/recg"+ "?key="+key+"&code="+"56bc30ea-2229-4891-9c92-8a022f10889f"+"&whitelist="+whitetype;
				String retjson = HttpClientHelper.postData4Https(url, m);
		        return retjson;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * @describe:  https请求方式的裁切后身份证或名片照片识别分析接口
	 * @param bmp  位图
	 * @param key  接口调用的key
	 * @param whitetype 所要返回的字段名
	 * @return用户得到的身份证号或名片的原信息
	 */
	public static String idCardCropDiscern4Https(Bitmap bmp, String key,String whitetype){
		if (bmp == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}else{
			try {
				String imagedata = BitmapUtil.encodeBitmapData(bmp);
				JSONObject params = new JSONObject();
				params.put("uid", HWCloudManager.UID);
				params.put("image", imagedata);
				String m = params.toString();
				String url = "https://api.gardanex.com/rt/ws/v1/ocr/idcard/cropped/recg"+ "?key="+key+"&code="+"56bc30ea-2229-4891-9c92-8a022f10889f"+"&whitelist="+whitetype;
				String retjson = HttpClientHelper.postData4Https(url, m);
		        return retjson;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}

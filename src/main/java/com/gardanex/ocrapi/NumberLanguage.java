/*
 * Uploads an image to a remote number-recognition OCR endpoint and returns the raw JSON reply. The
 * four discern methods accept a file path or Bitmap over HTTP or HTTPS, validate their arguments
 * and encode the image. They then hand the encoded string to postData or postData4Https, which
 * build the request body and URL. When encoding yields null, they return a locally built JSON
 * error with the IMAGE_DATA_IS_ERROE code and type instead of calling the service.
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
 * 数字识别
 */
public class NumberLanguage {

	/**
	 * @describe  数字识别接口
	 * @param filename  图片－格式可以是jpg，png， bmp等类型图片
	 * @param key  接口调用的key
	 * @param whitetype  所要返回的字段名
	 * @return  OCR识别的原始json信息
	 */
	public static String numberDiscern(String filename,String key,String whitetype){
		if (filename == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}else{
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A bounds-only decode comes first so that calculateInSampleSize can pick a
				// downsampling factor toward 960 by 640 before the pixels are loaded.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filename, options);
	            options.inSampleSize= BitmapUtil.calculateInSampleSize(options, 960, 640);
	            options.inJustDecodeBounds = false;
	            Bitmap bmp = BitmapFactory.decodeFile(filename, options);
				
				String imagedata = BitmapUtil.encodeBitmapData(bmp);
				// A null encoding result skips the network call. The caller instead receives a
				// JSON object whose code and result fields come from
				// ResultValue.IMAGE_DATA_IS_ERROE.
				if(imagedata!=null){
					return postData(imagedata,key,whitetype);
				}else{
					JSONObject ret = new JSONObject();
			        ret.put("code",ResultValue.IMAGE_DATA_IS_ERROE.getCode());
			        ret.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
	        		return ret.toString();
				}
			} catch (JSONException e) {
				// Only JSONException is caught, raised while building either the request body or
				// the local error object, and it is printed and turned into null.
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * @describe  数字识别接口
	 * @param bmp  位图
	 * @param key  接口调用的key
	 * @param whitetype  所要返回的字段名
	 * @return  OCR识别的原始json信息
	 */
	public static String numberDiscern(Bitmap bmp, String key,String whitetype){
		if (bmp == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}else{
			try {
				String imagedata = BitmapUtil.encodeBitmapData(bmp);
				if(imagedata!=null){
					return postData(imagedata,key,whitetype);
				}else{
					JSONObject ret = new JSONObject();
			        ret.put("code",ResultValue.IMAGE_DATA_IS_ERROE.getCode());
			        ret.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
	        		return ret.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * This method is public so callers holding an already encoded image can post it directly. It
	 * has no argument check of its own and relies on the discern methods having rejected nulls.
	 */
	public static String postData(String imageData ,String key,String whitetype) throws JSONException{
		JSONObject params = new JSONObject();
		params.put("uid", HWCloudManager.UID);
		// color is set to original here, whereas the other recognizers in these files send an
		// empty color or none at all.
		params.put("color", "original");
		params.put("image", imageData);
		String m = params.toString();
		// The fixed code from getNumberCode selects the number recognizer, and key and whitetype
		// are appended as given.
		String url = "http://api.gardanex.com/rt/ws/v1/ocr/number/recg"+ "?key="+key+"&code="+getNumberCode()+"&whitelist="+whitetype;
		String retjson = HttpClientHelper.postData(url, m);
        return retjson;	
	}
	
	/**
	 * @describe  https请求方式的数字随意拍识别接口
	 * @param filename  图片－格式可以是jpg，png， bmp等类型图片
	 * @param key  接口调用的key
	 * @param whitetype  所要返回的字段名
	 * @return  OCR识别的原始json信息
	 */
	public static String numberDiscern4Https(String filename,String key,String whitetype){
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
				if(imagedata!=null){
					return postData4Https(imagedata,key,whitetype);
				}else{
					JSONObject ret = new JSONObject();
			        ret.put("code",ResultValue.IMAGE_DATA_IS_ERROE.getCode());
			        ret.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
	        		return ret.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * @describe  https请求方式的数字随意拍识别接口
	 * @param bmp  位图
	 * @param key  接口调用的key
	 * @param whitetype  所要返回的字段名
	 * @return  OCR识别的原始json信息
	 */
	public static String numberDiscern4Https(Bitmap bmp, String key,String whitetype){
		if (bmp == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}else{
			try {
				String imagedata = BitmapUtil.encodeBitmapData(bmp);
				if(imagedata!=null){
					return postData4Https(imagedata,key,whitetype);
				}else{
					JSONObject ret = new JSONObject();
			        ret.put("code",ResultValue.IMAGE_DATA_IS_ERROE.getCode());
			        ret.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
	        		return ret.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	public static String postData4Https(String imageData ,String key,String whitetype) throws JSONException{
		// The null check is repeated so that a direct call with a missing argument returns the
		// ResultNullError value instead of posting.
		if (imageData == null  || key == null  || whitetype == null) {
			return ResultNullError.getValue();
		}
		JSONObject params = new JSONObject();
		params.put("uid", HWCloudManager.UID);
		params.put("color", "original");
		params.put("image", imageData);
		String m = params.toString();
		String url = "https://api.gardanex.com/rt/ws/v1/ocr/number/recg"+ "?key="+key+"&code="+getNumberCode()+"&whitelist="+whitetype;
		String retjson = HttpClientHelper.postData4Https(url, m);
        return retjson;	
	}
	
	/**
	 * 获取数字识别接口的code
	 */
	private static String getNumberCode(){
		return "3d901313-5b21-4c7c-9fc2-5dbcddcf0d42";
	}

}

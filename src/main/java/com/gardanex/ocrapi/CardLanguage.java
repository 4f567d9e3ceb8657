/*
 * Builds business-card recognition requests for one chosen language. Each public cardDiscern
 * variant takes either a file path or a Bitmap, shrinks and encodes the picture, then passes the
 * encoded text to postData (HTTP) or postData4Https, which build the JSON body and query string.
 * getBcardCode maps the language string to the service code placed in that query. The caller gets
 * ResultNullError's value when an argument is null, a local error JSON when encoding yields
 * nothing, null when an exception is caught, and otherwise the service's response string.
 */
package com.gardanex.ocrapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gardanex.HWCloudManager;
import com.gardanex.ResultNullError;
import com.gardanex.ResultValue;
import com.gardanex.utils.BitmapUtil;
import com.gardanex.utils.HttpClientHelper;
import com.gardanex.utils.PicConvert;

import org.json.JSONException;
import org.json.JSONObject;

public class CardLanguage {
	
	/**
	 * 识别Android平台版本名片语种
	 * @param language  所识别的语种 
	 * @param path  存放识别图片的文件路径
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	名片识别JSON 字符串
	 */
	public static String cardDiscern(String language, String path, String key, String whitelist){
		// language, path, key and whitelist must all be non-null; any null returns before the file
		// is touched.
		if(path == null || key == null || language == null || whitelist == null)
			return ResultNullError.getValue();
		
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			// First pass: with inJustDecodeBounds set, decodeFile only fills the options' outWidth
			// and outHeight and allocates no pixels, so a large photo can be measured cheaply.
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, op);		
	        int left = 960;
			int hight = 640;		
			// BitmapUtil works out the sample size from those bounds against a 960 by 640 target,
			// so the second decode loads a reduced bitmap.
			op.inSampleSize = BitmapUtil.calculateInSampleSize(op, left, hight);
			// Must be cleared before the real decode; left true, decodeFile would again return no
			// bitmap.
			op.inJustDecodeBounds = false;
			Bitmap bit = BitmapFactory.decodeFile(path, op);
			// The decoded bitmap also passes through PicConvert.convertSize before it is encoded
			// to a string.
			bit = PicConvert.convertSize(bit);
			String data = BitmapUtil.encodeBitmapData(bit);
			if(data != null)
				return postData(language, data, key, whitelist);
			else{
				// Encoding produced no data, so a local JSON reply carrying the
				// IMAGE_DATA_IS_ERROE code and type is returned without contacting the service.
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode());
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one raised inside the request, is printed and turned into a
			// null result, distinct from the two JSON error replies.
			return null;
		}
	}
	
	/**
	 * 识别Android平台版本名片语种
	 * @param language  所识别的语种 
	 * @param image  存放识别图片的Bitmap对象
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	名片识别JSON 字符串
	 */
	public static String cardDiscern(String language, Bitmap image, String key, String whitelist){
		if(image == null || key == null || language == null || whitelist == null)
			return ResultNullError.getValue();
		
		try {
			// A supplied Bitmap skips the sampled decode and only goes through
			// PicConvert.convertSize, so it is encoded from whatever size the caller passes in.
			image = PicConvert.convertSize(image);
			String data = BitmapUtil.encodeBitmapData(image);
			if(data != null)
				return postData(language, data, key, whitelist);
			else{
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode());
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 识别Android平台版本名片语种HTTPS版本
	 * @param language  所识别的语种 
	 * @param path  存放识别图片的文件路径
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	名片识别JSON 字符串
	 */
	public static String cardDiscern4Https(String language, String path, String key, String whitelist){
		// Follows the same steps as the path form of cardDiscern; only the final call differs,
		// going to postData4Https.
		if(path == null || key == null || language == null || whitelist == null)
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
			bit = PicConvert.convertSize(bit);
			String data = BitmapUtil.encodeBitmapData(bit);
			if(data != null)
				return postData4Https(language, data, key, whitelist);
			else{
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode());
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 识别Android平台版本名片语种HTTPS版本
	 * @param language  所识别的语种 
	 * @param image  存放识别图片的Bitmap对象
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	名片识别JSON 字符串
	 */
	public static String cardDiscern4Https(String language, Bitmap image, String key, String whitelist){
		if(image == null || key == null || language == null || whitelist == null)
			return ResultNullError.getValue();
		
		try {
			image = PicConvert.convertSize(image);
			String data = BitmapUtil.encodeBitmapData(image);
			if(data != null)
				return postData4Https(language, data, key, whitelist);
			else{
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode());
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * post数据
	 * @param language  所识别的语种
	 * @param data  编码后的图片数据
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	名片识别JSON 字符串
	 */
	public static String postData(String language, String data, String key ,String whitelist) throws JSONException{
		// Body fields are the uid from HWCloudManager.UID, the language, a fixed color of
		// "original" and the encoded image. Unlike postData4Https, this method checks no arguments
		// itself; the cardDiscern overloads have already rejected nulls.
		JSONObject json = new JSONObject();
		json.put("uid", HWCloudManager.UID);
		json.put("lang", language);
		json.put("color", "original" );
		json.put("image", data);
		
		// The key, service code and whitelist are concatenated into the query string as given,
		// while the JSON body carries the image.
		return HttpClientHelper.postData(
				"http://api.gardanex.com/rt/ws/v1/ocr/bcard/recg?key=" + key
				+ "&code=" + getBcardCode(language)
				+ "&whitelist=" + whitelist, json.toString());
	}
	
	/**
	 * post数据HTTPS版本
	 * @param language  所识别的语种
	 * @param data  编码后的图片数据
	 * @param key  用户绑定的秘钥
	 * @param whitelist 白名单参数
	 * @return	名片识别JSON 字符串
	 */
	public static String postData4Https(String language, String data, String key ,String whitelist) throws JSONException{
		// Repeats the null check because postData4Https is public and can be called directly with
		// already encoded data.
		if(language == null || data == null || key == null || whitelist == null)
			return ResultNullError.getValue();
		JSONObject json = new JSONObject();
		json.put("uid", HWCloudManager.UID);
		json.put("lang", language);
		json.put("color", "original" );
		json.put("image", data);
		
		return HttpClientHelper.postData4Https(
				"https://api.gardanex.com/rt/ws/v1/ocr/bcard/recg?key=" + key
				+ "&code=" + getBcardCode(language)
				+ "&whitelist=" + whitelist, json.toString());
	}
	
	/**
	 *	得到名片语种对应的code
	 */
	private static String getBcardCode(String language){
		// The default, identical to the "chns" code, is used for null, empty or any unrecognised
		// language.
		String code = "91f6a58d-e418-4e58-8ec2-61b583c55ba2";
		
		if(language == null || language.equals(""))
			return code;
		
		// Only exact, case-sensitive matches change the code: "chnt" selects the second value,
		// while "EN" or "jp" fall through and keep the default.
		if(language.equals("chns"))
			code = "91f6a58d-e418-4e58-8ec2-61b583c55ba2"; // 简体
		else if(language.equals("chnt"))
			code = "e6a41101-e7aa-4f7a-a8c7-719bad73a564"; // 繁体
		else if(language.equals("en"))
			code = "a8ce6925-d91b-461b-bf18-99ae3663b23b"; // 英文
		else if(language.equals("auto"))
			code = "cf22e3bb-d41c-47e0-aa44-a92984f5829d"; // 自动
		
		return code;
	}
}

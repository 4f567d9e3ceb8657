/*
 * Sends a table image to a remote OCR service and returns its reply, with the output format chosen
 * by the type argument. Public discern methods accept a file path or Bitmap over HTTP or HTTPS,
 * reject nulls with the ResultNullError value and encode the image. They pass the encoded image to
 * postData or postData4Https, and a null encoding returns a local IMAGE_DATA_IS_ERROE JSON object
 * instead. The post helpers ask getTableUrl or getTableHttpsUrl for the endpoint and getTableCode
 * for the matching code. Both lookups are keyed by the same type string, so path and code stay
 * paired.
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

public class TableLanguage {

	/**
	 * @describe:  用于识别表格类型的图片，格式可以是jpg，png，bmp等类型图片
	 * @param type: text/json/superjson
	 * @param filename  图片－格式可以是jpg，png， bmp等类型图片
	 * @return  OCR识别的原始json信息，并以json的格式返回
	 */
	public static String tableDiscern(String type,String filename,String key,String whitetype){
		// type is checked along with the other arguments. On this path, the null-or-empty fallback
		// in the lookup helpers is therefore reached only for an empty string or an unrecognized
		// value.
		if (type == null || filename == null || key == null || whitetype == null) {
			return ResultNullError.getValue();
		}else{
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This is a two-pass decode, bounds first and then a subsampled decode toward 960
				// by 640, so large photos are not loaded at full size.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filename, options);
	            options.inSampleSize= BitmapUtil.calculateInSampleSize(options, 960, 640);
	            options.inJustDecodeBounds = false;
	            Bitmap bmp = BitmapFactory.decodeFile(filename, options);
				
				String imagedata = BitmapUtil.encodeBitmapData(bmp);
				// A null encoding result never reaches the network, and a JSON object with the
				// IMAGE_DATA_IS_ERROE code and type is returned instead.
				if(imagedata!=null){
					return postData(type ,imagedata,key,whitetype);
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
	 * @describe  用于识别表格类型的图片
	 * @param type: text/json/superjson
	 * @param bmp  位图
	 * @return  OCR识别的原始json信息，并以json的格式返回
	 */
	public static String tableDiscern(String type,Bitmap bmp,String key,String whitetype){
		if (type == null || bmp == null || key == null || whitetype == null) {
			return ResultNullError.getValue();
		}else{
			try {
				String imagedata = BitmapUtil.encodeBitmapData(bmp);
				if(imagedata!=null){
					return postData(type ,imagedata,key,whitetype);	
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
	 * This helper does no null check of its own. Both URL and code derive from type, so passing
	 * json, for example, yields the table/json path together with the json code.
	 */
	public static String postData(String type,String imageData ,String key,String whitetype) throws JSONException{
		JSONObject params = new JSONObject();
		params.put("uid", HWCloudManager.UID);
		params.put("lang", "");
		params.put("color", "");
		params.put("image", imageData);
		String m = params.toString();
		// key and whitetype are appended as given after the type-specific code.
		String url = getTableUrl(type)+ "?key="+key+"&code="+getTableCode(type)+"&whitelist="+whitetype;
		String retjson = HttpClientHelper.postData(url, m);
        return retjson;	
	}
	
	/**
	 * @describe  https请求方式的表格图片识别，格式可以是jpg，png，bmp等类型图片
	 * @param type : text/json/superjson
	 * @param filename  图片－格式可以是jpg，png， bmp等类型图片
	 * @return  OCR识别的原始json信息，并以json的格式返回
	 */
	public static String tableDiscern4Https(String type,String filename,String key,String whitetype){
		if (type == null || filename == null || key == null || whitetype == null) {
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
					return postData4Https(type ,imagedata,key,whitetype);
				}else{
					JSONObject ret = new JSONObject();
			        ret.put("code",ResultValue.IMAGE_DATA_IS_ERROE.getCode());
			        ret.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
	        		return ret.toString();
				}
			} catch (JSONException e) {
				// A JSONException from building the body or the error object is printed and mapped
				// to null, while other exceptions propagate.
				e.printStackTrace();
				return null;
			}
		}	
	}
	
	/**
	 * @describe  https请求方式的表格图片识别
	 * @param type : text/json/superjson
	 * @param bmp  位图
	 * @return  OCR识别的原始json信息，并以json的格式返回
	 */
	public static String tableDiscern4Https(String type,Bitmap bmp,String key,String whitetype){
		if (type == null || bmp == null || key == null || whitetype == null) {
			return ResultNullError.getValue();
		}else{
			try {
				String imagedata = BitmapUtil.encodeBitmapData(bmp);
				if(imagedata!=null){
					return postData4Https(type ,imagedata,key,whitetype);	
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
	
	public static String postData4Https(String type,String imageData ,String key,String whitetype) throws JSONException{
		// Unlike postData, this helper re-checks all four arguments and returns the
		// ResultNullError value when any of them is null.
		if (type == null || imageData == null || key == null || whitetype == null) {
			return ResultNullError.getValue();
		}
		JSONObject params = new JSONObject();
		params.put("uid", HWCloudManager.UID);
		params.put("lang", "");
		params.put("color", "");
		params.put("image", imageData);
		String m = params.toString();
		String url = getTableHttpsUrl(type)+ "?key="+key+"&code="+getTableCode(type)+"&whitelist="+whitetype;
		String retjson = HttpClientHelper.postData4Https(url, m);
        return retjson;	
	}
	
	/**
	 * Maps type to an HTTP endpoint: text goes to table/text, json to table/json and superjson to
	 * table/enhancedjson. Null, empty or unrecognized values, for example xml, keep the table/text
	 * default.
	 */
	private static String getTableUrl(String type) {
		String useUrl="http://api.gardanex.com/rt/ws/v1/ocr/table/text/recg";
		if (type == null || type.equals("")) {
			return useUrl;
		} else {
			if (type.equals("text")) {
				useUrl = "http://api.gardanex.com/rt/ws/v1/ocr/table/text/recg";
			} else if(type.equals("json")){
				useUrl = "http://api.gardanex.com/rt/ws/v1/ocr/table/json/recg";
			} else if(type.equals("superjson")){
				useUrl = "http://api.gardanex.com/rt/ws/v1/ocr/table/enhancedjson/recg";
			}
			
		}
		return useUrl;
	}
	
	/**
	 * This uses the same mapping as getTableUrl but with https URLs, and the two must be changed
	 * together to keep HTTP and HTTPS in step.
	 */
	private static String getTableHttpsUrl(String type) {
		String useUrl="https://api.gardanex.com/rt/ws/v1/ocr/table/text/recg";
		if (type == null || type.equals("")) {
			return useUrl;
		} else {
			if (type.equals("text")) {
				useUrl = "https://api.gardanex.com/rt/ws/v1/ocr/table/text/recg";
			} else if(type.equals("json")){
				useUrl = "https://api.gardanex.com/rt/ws/v1/ocr/table/json/recg";
			} else if(type.equals("superjson")){
				useUrl = "https://api.gardanex.com/rt/ws/v1/ocr/table/enhancedjson/recg";
			}
			
		}
		return useUrl;
	}
	
	/**
	 * Returns the code paired with the endpoint chosen for the same type. Null, empty and
	 * unrecognized types get the text code, matching the text URL fallback, so a change to one
	 * mapping needs the same change in the other.
	 */
	private static String getTableCode(String type) {
		String codeStr = "0d3b7d23-915a-4c6f-9886-6312440aba51";
		if (type == null || type.equals("")) {
			return codeStr;
		} else {
			if (type.equals("text")) {
				codeStr = "0d3b7d23-915a-4c6f-9886-6312440aba51";
			} else if(type.equals("json")){
				codeStr = "95738911-8f66-49af-813d-75e9fe4b1ec2";
			} else if(type.equals("superjson")){
				codeStr = "540ab4a3-fa83-4fe2-b188-3edbac684d3f";
			}
			
		}
		return codeStr;
	}
}

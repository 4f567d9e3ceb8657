/*
 * Sends pen-stroke coordinate data for a handwritten text line to the cloud line recognizer and
 * returns the reply after Base64-decoding it into UTF-8 text. The public methods build a JSON body
 * from HWCloudManager.UID, the language and the stroke data. They pick an engine code from the
 * language through getHandLineCode and post over HTTP or HTTPS via HttpClientHelper. The two
 * Private variants add caller-supplied type, version and result fields plus a store flag. Null
 * required arguments return ResultNullError.getValue() without a request, and any later failure
 * returns null.
 */
package com.gardanex.handapi;

import android.util.Base64;

import com.gardanex.HWCloudManager;
import com.gardanex.ResultNullError;
import com.gardanex.utils.HttpClientHelper;

import org.json.JSONObject;

/**
 * 逐笔手写文本行识别服务
 */
public class HandLineLanguage {
	public HandLineLanguage() {
	}
	/**
	 * 逐笔手写文本行识别服务
	 * @param lang 语言
	 * @param data 逐笔坐标点数据
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String lineDiscern(String lang, String data, String key, String whitelist){
    	if(lang == null || data == null || key == null || whitelist ==null) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("lang", lang);
			// Type 1 is fixed here, while HandRepeatLanguage posts to the same endpoint with type
			// 2.
			json.put("type", 1);
			json.put("data", data);
			
			String url = "http://api.gardanex.com/rt/ws/v1/hand/line"
					+ "?key=" + key 
					+ "&code=" + getHandLineCode(lang) 
					+ "&whitelist=" + whitelist;
			result = HttpClientHelper.postData(url,json.toString());

			// The reply is expected to be Base64; a null or malformed reply makes the decode
			// throw, and the catch below turns that into a null return.
			result = new String(Base64.decode(result, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
    /**
	 * 逐笔手写文本行识别服务(使用Https协议传输)
	 * @param lang 语言
	 * @param data 逐笔坐标点数据
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String lineDiscern4Https(String lang, String data, String key, String whitelist){
    	if(lang == null || data == null || key == null || whitelist ==null) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("lang", lang);
			json.put("type", 1);
			json.put("data", data);
			
			String url = "https://api.gardanex.com/rt/ws/v1/hand/line"
					+ "?key=" + key 
					+ "&code=" + getHandLineCode(lang) 
					+ "&whitelist=" + whitelist;
			result = HttpClientHelper.postData4Https(url,json.toString());
			
			result = new String(Base64.decode(result, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
    //根据语言，匹配对应的云端识别引擎api code
    private static String getHandLineCode(String language){
    	// Starts from the code also used for "chns", which is returned for null, empty or
    	// unmatched input; for example "jp" gets it, and only "chnt" and "en" select other codes.
    	String code = "d4b92957-78ed-4c52-a004-ac3928b054b5";
    	if(language == null || "".equals(language)){
    		return code;
    	}
    	if(language.equals("chns")){
    		code = "d4b92957-78ed-4c52-a004-ac3928b054b5";
    	}
    	else if(language.equals("chnt")){
    		code = "05a7d172-ad21-4749-be0f-bfa4166d4da0";
    	}
    	else if(language.equals("en")){
    		code = "f01d64a2-bd96-4554-8bcc-81d221f314a4";
    	}
    	return code;
    }
    /**
	 * 逐笔手写文本行识别服务
	 * @param lang 语言
	 * @param type 请求类型
	 * @param data 逐笔坐标点数据
	 * @param version 采集程序的版本号
	 * @param result 该参数通常留空
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String lineDiscernPrivate(String lang, String type, String data,
			String version,String result, String key, String whitelist) {
    	// Only lang, data, key and whitelist are checked; a null type, version or result is handed
    	// to JSONObject.put, which leaves that key out of the body.
    	if(lang == null || data == null || key == null || whitelist ==null) {
    		return ResultNullError.getValue();
    	}
    	String resultStr = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("lang", lang);
			json.put("type", type);
			json.put("data", data);
			json.put("version", version);
			json.put("store", 1);//默认为1
			json.put("result", result);

			String url = "http://api.gardanex.com/rt/ws/v1/hand/line"
					+ "?key=" + key 
					+ "&code=" + getHandLineCode(lang) 
					+ "&whitelist=" + whitelist;
			resultStr = HttpClientHelper.postData(url, json.toString());
			resultStr = new String(Base64.decode(resultStr, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return resultStr;
	}

    /**
	 * 逐笔手写文本行识别服务(使用Https协议传输)
	 * @param lang 语言
	 * @param type 请求类型
	 * @param data 逐笔坐标点数据
	 * @param version 采集程序的版本号
	 * @param result 该参数通常留空
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String lineDiscern4HttpsPrivate(String lang, String type,
			String data, String version, String result, String key,
			String whitelist) {
    	if(lang == null || data == null || key == null || whitelist ==null) {
    		return ResultNullError.getValue();
    	}
    	String resultStr = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("lang", lang);
			json.put("type", type);
			json.put("data", data);
			json.put("version", version);
			json.put("store", 1);//默认为1
			json.put("result", result);

			String url = "https://api.gardanex.com/rt/ws/v1/hand/line"
					+ "?key=" + key 
					+ "&code=" + getHandLineCode(lang) 
					+ "&whitelist=" + whitelist;
			// Same body and engine code as lineDiscernPrivate, posted over HTTPS instead.
			resultStr = HttpClientHelper.postData4Https(url, json.toString());
			resultStr = new String(Base64.decode(resultStr, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return resultStr;
	}
}

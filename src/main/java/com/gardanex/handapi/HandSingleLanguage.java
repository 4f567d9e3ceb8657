/*
 * Sends pen-stroke data for a single handwritten character to the cloud single-character
 * recognizer and returns the reply Base64-decoded into UTF-8 text. Both methods send
 * HWCloudManager.UID, type and data in the body and use lang only to pick the engine code through
 * getHandSingleCode. They differ in posting over HTTP or HTTPS through HttpClientHelper.
 */
package com.gardanex.handapi;

import android.util.Base64;

import com.gardanex.HWCloudManager;
import com.gardanex.ResultNullError;
import com.gardanex.utils.HttpClientHelper;

import org.json.JSONObject;

/**
 * 逐笔手写单字识别服务
 */
public class HandSingleLanguage {
	public HandSingleLanguage() {
	}
	
	/**
	 * 逐笔手写单字识别服务
	 * @param type 请求类型
	 * @param lang 语言
	 * @param data 逐笔坐标点数据
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String singleDiscern(String type, String lang, String data, String key, String whitelist){
    	// lang must be non-null even though it never goes into the body, because it selects the
    	// engine code.
    	if(type == null || lang == null || data == null || key == null || whitelist ==null) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("type", type);
			json.put("data", data);
			json.toString();
			
			String url = "http://api.gardanex.com/rt/ws/v1/hand/single"
					+ "?key=" + key 
					+ "&code=" + getHandSingleCode(lang)
					+ "&whitelist=" + whitelist;
			result = HttpClientHelper.postData(url, json.toString());

			// A null or non-Base64 reply makes the decode throw, and the catch returns null.
			result = new String(Base64.decode(result, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
    /**
	 * 逐笔手写单字识别服务(使用Https协议传输)
	 * @param type 请求类型
	 * @param lang 语言
	 * @param data 逐笔坐标点数据
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String singleDiscern4Https(String type, String lang, String data, String key, String whitelist){
    	if(type == null || lang == null || data == null || key == null || whitelist ==null) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("type", type);
			json.put("data", data);
			
			String url = "https://api.gardanex.com/rt/ws/v1/hand/single"
					+ "?key=" + key 
					+ "&code=" + getHandSingleCode(lang)
					+ "&whitelist=" + whitelist;
			result = HttpClientHelper.postData4Https(url, json.toString());
			
			result = new String(Base64.decode(result, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
    //根据语言，匹配对应的云端识别引擎api code
    private static String getHandSingleCode(String language){
    	// Uses its own set of codes, separate from the line services; null, empty and unmatched
    	// languages all get the "chns" code, so "fr" and "chns" behave alike.
    	String code = "83b798e7-cd10-4ce3-bd56-7b9e66ace93d";
    	if(language == null || "".equals(language)){
    		return code;
    	}
    	if(language.equals("chns")){
    		code = "83b798e7-cd10-4ce3-bd56-7b9e66ace93d";
    	}
    	else if(language.equals("chnt")){
    		code = "961e5736-ccbf-437b-8cd2-d793b0a8f016";
    	}
    	else if(language.equals("en")){
    		code = "86ad4eac-97a7-483a-ae8e-ab2f7c1f8e7a";
    	}
    	return code;
    }
}

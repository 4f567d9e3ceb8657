/*
 * Posts pen-stroke data for a handwritten line to the same line endpoint as HandLineLanguage,
 * marked with type 2, and returns the reply Base64-decoded into UTF-8 text. Both methods build the
 * body from HWCloudManager.UID, lang and data and choose the engine code with getHandRepeatCode.
 * They differ only in using HTTP or HTTPS through HttpClientHelper.
 */
package com.gardanex.handapi;

import android.util.Base64;

import com.gardanex.HWCloudManager;
import com.gardanex.ResultNullError;
import com.gardanex.utils.HttpClientHelper;

import org.json.JSONObject;

/**
 * 逐笔手写文本行之不等长文本检测服务
 */
public class HandRepeatLanguage {
	public HandRepeatLanguage() {
	}
	
	/**
	 * 逐笔手写文本行之不等长文本检测服务
	 * @param lang 语言
	 * @param data 逐笔坐标点数据
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String repeatDiscern(String lang, String data, String key, String whitelist){
    	if(lang == null || data == null || key == null || whitelist ==null) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("lang", lang);
			// Type 2 is the only body field that differs from HandLineLanguage.lineDiscern, which
			// sends type 1.
			json.put("type", 2);
			json.put("data", data);
			
			String url = "http://api.gardanex.com/rt/ws/v1/hand/line"
					+ "?key=" + key 
					+ "&code=" + getHandRepeatCode(lang) 
					+ "&whitelist=" + whitelist;
			result = HttpClientHelper.postData(url,json.toString());
			
			result = new String(Base64.decode(result, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Null is returned for any failure in building, posting or decoding, unlike the
			// ResultNullError value returned for null arguments.
			return null;
		}
		return result;
	}
    /**
	 * 逐笔手写文本行之不等长文本检测服务(使用Https协议传输)
	 * @param lang 语言
	 * @param data 逐笔坐标点数据
	 * @param key 授权key
	 * @param whitelist 结果集合
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String repeatDiscern4Https(String lang, String data, String key, String whitelist){
    	if(lang == null || data == null || key == null || whitelist ==null) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("lang", lang);
			json.put("type", 2);
			json.put("data", data);
			
			String url = "https://api.gardanex.com/rt/ws/v1/hand/line"
					+ "?key=" + key 
					+ "&code=" + getHandRepeatCode(lang) 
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
    private static String getHandRepeatCode(String language){
    	// Maps lang to the same three codes as HandLineLanguage.getHandLineCode; for example "en"
    	// gets its own code, and any unmatched value falls back to the "chns" one.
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
}

/*
 * Sends a Base64-encoded handwritten formula image to the cloud formula recognizer and returns the
 * service's JSON reply as a string. Both static methods build the same body from the shared
 * HWCloudManager.UID and the image data. They differ only in whether the request goes out through
 * HttpClientHelper.postData or postData4Https.
 */
package com.gardanex.handapi;

import com.gardanex.HWCloudManager;
import com.gardanex.ResultNullError;
import com.gardanex.utils.HttpClientHelper;

import org.json.JSONObject;

public class FormulaLanguage {
	public FormulaLanguage() {
	}
	
	/**
	 * 手写公式语义识别服务
	 * @param data 图象数据(经过Base64编码)
	 * @param key 授权key
	 * @param whitelist 结果集合。通常情况传入“formulaimage+formulalatex+score”(全部字符均为小写)，也可以为“formulalatex+score”，同时返回多个结果。
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String formulaDiscern(String data,String key, String whitelist){
    	// Any null argument skips the request and returns ResultNullError.getValue() instead.
    	if(data == null || key == null || whitelist ==null) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("data", data);
			// The engine code here is fixed, unlike the handwriting classes, which choose it from
			// the language.
			String url = "http://api.gardanex.com/rt/ws/v1/formula/hand/recg"
					+ "?key=" + key 
					+ "&code=14b05be6-a9a5-45bc-980b-afc2e9847742"
					+ "&whitelist=" + whitelist;
			result = HttpClientHelper.postData(url,json.toString());
		} catch (Exception e) {
			// On any exception the stack trace is printed and result stays null, so callers must
			// treat null as a failed request.
			e.printStackTrace();
		}
		return result;
	}
    /**
	 * 手写公式语义识别服务(使用Https协议传输)
	 * @param data 图象数据(经过Base64编码)
	 * @param key 授权key
	 * @param whitelist 结果集合。通常情况传入“formulaimage+formulalatex+score”(全部字符均为小写)，也可以为“formulalatex+score”，同时返回多个结果。
	 * @return 请参考JSON V1数据格式字典
	 */
    public static String formulaDiscern4Https(String data, String key, String whitelist){
    	if(data == null || key == null || whitelist ==null) {
    		return ResultNullError.getValue();
    	}
    	String result = null;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", HWCloudManager.UID);
			json.put("data", data);
			
			String url = "https://api.gardanex.com/rt/ws/v1/formula/hand/recg"
					+ "?key=" + key 
					+ "&code=14b05be6-a9a5-45bc-980b-afc2e9847742"
					+ "&whitelist=" + whitelist;
			result = HttpClientHelper.postData4Https(url,json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

/*
 * Uploads face images to a remote recognition web service for age, kpl, ID-card matching,
 * face-to-face matching and pose checks, and returns the service's reply as a JSON string. Each
 * public method follows the same path: it rejects null arguments with ResultNullError's value,
 * turns each image into Base64 (from a Bitmap via BitmapUtil or from file bytes via FileUtil),
 * wraps it in a JSONObject, appends key and the caller's code to a fixed endpoint URL, and posts
 * the body through HttpClientHelper. The 4Https variants differ only in using an https URL and
 * postData4Https. Single-image file-path variants first run opSize, and any non-empty result from
 * it is returned instead of uploading. Any exception is printed and the method returns null.
 */
package com.gardanex.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.gardanex.HWCloudManager;
import com.gardanex.ResultNullError;
import com.gardanex.ResultValue;
import com.gardanex.utils.BitmapUtil;
import com.gardanex.utils.FileUtil;
import com.gardanex.utils.HttpClientHelper;
import com.gardanex.utils.StringUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 脸部服务,包含脸部年龄识别服务、脸部 kpl 识别服务、脸部身份证比对服务、人脸比对服务、脸部动作服务
 *
 */
public class FaceLanguage {
	
	// 脸部年龄识别服务
	public static String faceAgeDiscern(Bitmap data, String key,String code)
	{
		// Only data, key and code are checked, and the caller gets ResultNullError's value before
		// any encoding or network work starts.
		if (data == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			// A null result from BitmapUtil.encodeBitmapData is the only case that takes the else
			// branch, which returns an IMAGE_DATA_IS_ERROE reply without sending a request.
			String b64Data = BitmapUtil.encodeBitmapData(data);
			if (b64Data != null) {
				JSONObject json = new JSONObject();
				json.put("data", b64Data);
				// The caller's code becomes the whitelist parameter, while the code parameter is a
				// fixed value paired with this age endpoint; key and code are concatenated as
				// given, with no URL encoding.
				String url = "http://api.gardanex.com/rt/ws/v1/face/age/recg?key=" + key + "&code=2f873139-c6d0-462c-81d9-3623f96ecaa8&whitelist=" + code;
				// The reply from postData is returned unchanged, so its content is whatever the
				// service sends back.
				return HttpClientHelper.postData(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				// This local error reply uses the same code and result fields as the service
				// replies, so callers can parse both the same way.
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			// Failures in JSON building or the network end here: the stack trace is printed and
			// control falls through to return null. Callers must handle null separately from an
			// error JSON.
			e.printStackTrace();
		}
		return null;
	}
	
	// 脸部 kpl 识别服务
	public static String faceKplDiscern(Bitmap data, String key,String code)
	{
		// Same guard and flow as the Bitmap faceAgeDiscern; only the endpoint path and its fixed
		// code value differ.
		if (data == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			String b64Data = BitmapUtil.encodeBitmapData(data);
			if (b64Data != null) {
				JSONObject json = new JSONObject();
				json.put("data", b64Data);
				// The body holds just the data field; the file-path kpl variant also sends a uid.
				String url = "http://api.gardanex.com/rt/ws/v1/face/kpl/recg?key=" + key + "&code=7815ff0e-aac8-4d74-8b7e-b190398cc649&whitelist=" + code;
				return HttpClientHelper.postData(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 脸部身份证比对服务
	public static String face2IdCardDiscern(Bitmap faceData, Bitmap idcardData, String key,String code)
	{
		// All four arguments must be present, so a single null Bitmap returns the null-argument
		// error.
		if (faceData == null || idcardData == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			// Both images are encoded before the check below, so if either encoding returns null,
			// nothing is sent and the image-data error is returned.
			String b64_faceData = BitmapUtil.encodeBitmapData(faceData);
			String b64_idcardData = BitmapUtil.encodeBitmapData(idcardData);
			if (b64_faceData != null && b64_idcardData != null) {
				JSONObject json = new JSONObject();
				// These field names tell the service which image is the ID card and which is the
				// face; swapping them would swap their roles in the request.
				json.put("idcardImage", b64_idcardData);
				json.put("faceImage", b64_faceData);
				// This Bitmap variant posts to the faceid path, while the file-path variant posts
				// to facecard with the same fixed code value.
				String url = "http://api.gardanex.com/rt/ws/v1/face/faceid/recg?key=" + key + "&code=1b88a702-7a32-4443-a146-9919c9474cc9&whitelist=" + code;
				return HttpClientHelper.postData(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 人脸比对服务
	public static String face2FaceDiscern(Bitmap templateData, Bitmap targetData, String key,String code)
	{
		// Same all-or-nothing null guard as the ID-card comparison, applied to the template and
		// target images.
		if (templateData == null || targetData == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			String b64_templateData = BitmapUtil.encodeBitmapData(templateData);
			String b64_targetData = BitmapUtil.encodeBitmapData(targetData);
			
			if (b64_templateData != null && b64_targetData != null) {
				JSONObject json = new JSONObject();
				// templateImage carries the first Bitmap argument and targetImage the second, so
				// the order of the arguments sets which image is which.
				json.put("templateImage", b64_templateData);
				json.put("targetImage", b64_targetData);
				String url = "http://api.gardanex.com/rt/ws/v1/face/121/recg?key=" + key + "&code=04fd72cb-a3bc-43c6-b244-a2b23a31fe8f&whitelist=" + code;
				return HttpClientHelper.postData(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 脸部动作服务
	public static String facePoseDiscern(Bitmap data, String type, String key,String code)
	{
		// type is not part of the guard. Android's org.json removes a key when put is given null,
		// so a null type sends no instruction field.
		if (data == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			String b64Data = BitmapUtil.encodeBitmapData(data);
			if (b64Data != null) {
				JSONObject json = new JSONObject();
				// Among the Bitmap methods, only the pose requests include HWCloudManager.UID. It
				// is read when the call is made, so whatever value it holds then is sent.
				json.put("uid", HWCloudManager.UID);
				json.put("data", b64Data);
				// The instruction field carries the type argument unchanged, and the service
				// interprets it.
				json.put("instruction", type);
				String url = "http://api.gardanex.com/rt/ws/v1/face/pose/recg?key=" + key + "&code=1bcc68ca-7b85-4eb1-bb79-37647a56003e&whitelist=" + code;
				return HttpClientHelper.postData(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 脸部年龄识别服务
	public static String faceAgeDiscern4Https(Bitmap data, String key,String code)
	{
		// Same as the Bitmap faceAgeDiscern except for the https URL and the postData4Https
		// transport.
		if (data == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			String b64Data = BitmapUtil.encodeBitmapData(data);
			if (b64Data != null) {
				JSONObject json = new JSONObject();
				json.put("data", b64Data);
				String url = "https://api.gardanex.com/rt/ws/v1/face/age/recg?key=" + key + "&code=2f873139-c6d0-462c-81d9-3623f96ecaa8&whitelist=" + code;
				// postData4Https is the transport for every 4Https method, and its reply is
				// returned as it stands.
				return HttpClientHelper.postData4Https(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 脸部 kpl 识别服务
	public static String faceKplDiscern4Https(Bitmap data, String key,String code)
	{
		// Same as the Bitmap faceKplDiscern, but sent over https.
		if (data == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			String b64Data = BitmapUtil.encodeBitmapData(data);
			if (b64Data != null) {
				JSONObject json = new JSONObject();
				json.put("data", b64Data);
				String url = "https://api.gardanex.com/rt/ws/v1/face/kpl/recg?key=" + key + "&code=7815ff0e-aac8-4d74-8b7e-b190398cc649&whitelist=" + code;
				return HttpClientHelper.postData4Https(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 脸部身份证比对服务
	public static String face2IdCardDiscern4Https(Bitmap faceData, Bitmap idcardData, String key,String code)
	{
		// Same as the Bitmap face2IdCardDiscern, including the faceid path, but sent over https.
		if (faceData == null || idcardData == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			String b64_faceData = BitmapUtil.encodeBitmapData(faceData);
			String b64_idcardData = BitmapUtil.encodeBitmapData(idcardData);
			if (b64_faceData != null && b64_idcardData != null) {
				JSONObject json = new JSONObject();
				json.put("idcardImage", b64_idcardData);
				json.put("faceImage", b64_faceData);
				String url = "https://api.gardanex.com/rt/ws/v1/face/faceid/recg?key=" + key + "&code=1b88a702-7a32-4443-a146-9919c9474cc9&whitelist=" + code;
				return HttpClientHelper.postData4Https(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 人脸比对服务
	public static String face2FaceDiscern4Https(Bitmap templateData, Bitmap targetData, String key,String code)
	{
		// Same as the Bitmap face2FaceDiscern, but sent over https.
		if (templateData == null || targetData == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			String b64_templateData = BitmapUtil.encodeBitmapData(templateData);
			String b64_targetData = BitmapUtil.encodeBitmapData(targetData);
			
			if (b64_templateData != null && b64_targetData != null) {
				JSONObject json = new JSONObject();
				json.put("templateImage", b64_templateData);
				json.put("targetImage", b64_targetData);
				String url = "https://api.gardanex.com/rt/ws/v1/face/121/recg?key=" + key + "&code=04fd72cb-a3bc-43c6-b244-a2b23a31fe8f&whitelist=" + code;
				return HttpClientHelper.postData4Https(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 脸部动作服务
	public static String facePoseDiscern4Https(Bitmap data, String type, String key,String code)
	{
		// Same as the Bitmap facePoseDiscern, with uid, data and instruction fields, but sent over
		// https.
		if (data == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			String b64Data = BitmapUtil.encodeBitmapData(data);
			if (b64Data != null) {
				JSONObject json = new JSONObject();
				json.put("uid", HWCloudManager.UID);
				json.put("data", b64Data);
				json.put("instruction", type);
				String url = "https://api.gardanex.com/rt/ws/v1/face/pose/recg?key=" + key + "&code=1bcc68ca-7b85-4eb1-bb79-37647a56003e&whitelist=" + code;
				return HttpClientHelper.postData4Https(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 脸部年龄识别服务
	public static String faceAgeDiscern(String filePath, String key,String code)
	{
		if (filePath == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			//图片尺寸检测
			String opSize=opSize(filePath);
			// opSize returns null when the file passes both its size and its resolution checks.
			// Any other value is an error JSON that goes straight back to the caller, so the file
			// is neither read nor uploaded.
			if(!StringUtil.isEmpty(opSize)){
				return opSize;
			}
			
			// The raw file bytes are sent without decoding or recompression, so the service
			// receives the file's own format.
			byte[] bytes = FileUtil.readFileBytes(filePath);
			// Base64.DEFAULT inserts line breaks into the output; inside the JSON body they become
			// escaped newline characters.
			String data = Base64.encodeToString(bytes, Base64.DEFAULT);
			if (data != null) {
				JSONObject json = new JSONObject();
				// The file-path requests add the uid field, which the Bitmap age request does not
				// send.
				json.put("uid", HWCloudManager.UID);
				json.put("data", data);
				String url = "http://api.gardanex.com/rt/ws/v1/face/age/recg?key=" + key + "&code=2f873139-c6d0-462c-81d9-3623f96ecaa8&whitelist=" + code;
				return HttpClientHelper.postData(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 脸部 kpl 识别服务
	public static String faceKplDiscern(String filePath, String key,String code)
	{
		// Same file-path flow as faceAgeDiscern: guard, opSize check, read, encode and post; only
		// the endpoint path and its fixed code value differ.
		if (filePath == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			//图片尺寸检测
			String opSize=opSize(filePath);
			if(!StringUtil.isEmpty(opSize)){
				return opSize;
			}
			
			byte[] bytes = FileUtil.readFileBytes(filePath);
			String data = Base64.encodeToString(bytes, Base64.DEFAULT);
			if (data != null) {
				JSONObject json = new JSONObject();
				json.put("uid", HWCloudManager.UID);
				json.put("data", data);
				// The body holds both uid and data, unlike the Bitmap kpl request, which sends
				// only data.
				String url = "http://api.gardanex.com/rt/ws/v1/face/kpl/recg?key=" + key + "&code=7815ff0e-aac8-4d74-8b7e-b190398cc649&whitelist=" + code;
				return HttpClientHelper.postData(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 脸部动作服务
	public static String facePoseDiscern(String filePath, String type, String key,String code)
	{
		// As in the Bitmap pose method, type is not checked here, and a null type leaves out the
		// instruction field.
		if (filePath == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			//图片尺寸检测
			String opSize=opSize(filePath);
			if(!StringUtil.isEmpty(opSize)){
				return opSize;
			}
			
			byte[] bytes = FileUtil.readFileBytes(filePath);
			String data = Base64.encodeToString(bytes, Base64.DEFAULT);
			if (data != null) {
				JSONObject json = new JSONObject();
				json.put("uid", HWCloudManager.UID);
				json.put("data", data);
				// The instruction is added after uid and data, and the same three fields make up
				// the Bitmap pose body.
				json.put("instruction", type);
				String url = "http://api.gardanex.com/rt/ws/v1/face/pose/recg?key=" + key + "&code=1bcc68ca-7b85-4eb1-bb79-37647a56003e&whitelist=" + code;
				return HttpClientHelper.postData(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 脸部身份证比对服务
	public static String face2IdCardDiscern(String faceFilePath,String idcardFilePath, String key,String code)
	{
		// The two-image file-path methods never call opSize, so files of any size or resolution
		// are read and uploaded.
		if (faceFilePath == null || idcardFilePath == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			// Both files are read in full before any check, and a read failure on either throws
			// into the catch, which makes the method return null.
			byte[] bytes_face = FileUtil.readFileBytes(faceFilePath);
			String b64_face = Base64.encodeToString(bytes_face, Base64.DEFAULT);
			
			byte[] bytes_idcard = FileUtil.readFileBytes(idcardFilePath);
			String b64_idcard = Base64.encodeToString(bytes_idcard, Base64.DEFAULT);
			
			if (b64_face != null && b64_idcard != null) {
				JSONObject json = new JSONObject();
				json.put("uid", HWCloudManager.UID);
				json.put("idcardImage", b64_idcard);
				json.put("faceImage", b64_face);
				// This method posts to the facecard path, whereas the Bitmap variant posts to
				// faceid; both use the same fixed code value.
				String url = "http://api.gardanex.com/rt/ws/v1/face/facecard/recg?key=" + key + "&code=1b88a702-7a32-4443-a146-9919c9474cc9&whitelist=" + code;
				return HttpClientHelper.postData(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 人脸比对服务
	public static String face2FaceDiscern(String templateFilePath,String targetFilePath, String key,String code)
	{
		// The guard covers both paths, key and code, but not whether the files exist; a missing
		// file only fails at the read below.
		if (templateFilePath == null || targetFilePath == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			// The template file is read and encoded before the target file, and each becomes its
			// own JSON field.
			byte[] bytes_template = FileUtil.readFileBytes(templateFilePath);
			String b64_template = Base64.encodeToString(bytes_template, Base64.DEFAULT);
			
			byte[] bytes_target = FileUtil.readFileBytes(targetFilePath);
			String b64_target = Base64.encodeToString(bytes_target, Base64.DEFAULT);
			
			if (b64_template != null && b64_target != null) {
				JSONObject json = new JSONObject();
				json.put("uid", HWCloudManager.UID);
				json.put("templateImage", b64_template);
				json.put("targetImage", b64_target);
				// The face-to-face endpoint and its fixed code value match the ones the Bitmap
				// variant uses.
				String url = "http://api.gardanex.com/rt/ws/v1/face/121/recg?key=" + key + "&code=04fd72cb-a3bc-43c6-b244-a2b23a31fe8f&whitelist=" + code;
				return HttpClientHelper.postData(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 脸部年龄识别服务
	public static String faceAgeDiscern4Https(String filePath, String key,String code)
	{
		// Same as the file-path faceAgeDiscern, including the opSize check and the uid field, but
		// sent over https.
		if (filePath == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			//图片尺寸检测
			String opSize=opSize(filePath);
			if(!StringUtil.isEmpty(opSize)){
				return opSize;
			}
			
			byte[] bytes = FileUtil.readFileBytes(filePath);
			String data = Base64.encodeToString(bytes, Base64.DEFAULT);
			if (data != null) {
				JSONObject json = new JSONObject();
				json.put("uid", HWCloudManager.UID);
				json.put("data", data);
				String url = "https://api.gardanex.com/rt/ws/v1/face/age/recg?key=" + key + "&code=2f873139-c6d0-462c-81d9-3623f96ecaa8&whitelist=" + code;
				return HttpClientHelper.postData4Https(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 脸部 kpl 识别服务
	public static String faceKplDiscern4Https(String filePath, String key,String code)
	{
		// Same as the file-path faceKplDiscern, but sent over https.
		if (filePath == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			//图片尺寸检测
			String opSize=opSize(filePath);
			if(!StringUtil.isEmpty(opSize)){
				return opSize;
			}
			
			byte[] bytes = FileUtil.readFileBytes(filePath);
			String data = Base64.encodeToString(bytes, Base64.DEFAULT);
			if (data != null) {
				JSONObject json = new JSONObject();
				json.put("uid", HWCloudManager.UID);
				json.put("data", data);
				String url = "https://api.gardanex.com/rt/ws/v1/face/kpl/recg?key=" + key + "&code=7815ff0e-aac8-4d74-8b7e-b190398cc649&whitelist=" + code;
				return HttpClientHelper.postData4Https(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 脸部动作服务
	public static String facePoseDiscern4Https(String filePath, String type, String key,String code)
	{
		// Same as the file-path facePoseDiscern, but sent over https.
		if (filePath == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			//图片尺寸检测
			String opSize=opSize(filePath);
			if(!StringUtil.isEmpty(opSize)){
				return opSize;
			}
			
			byte[] bytes = FileUtil.readFileBytes(filePath);
			String data = Base64.encodeToString(bytes, Base64.DEFAULT);
			if (data != null) {
				JSONObject json = new JSONObject();
				json.put("uid", HWCloudManager.UID);
				json.put("data", data);
				json.put("instruction", type);
				String url = "https://api.gardanex.com/rt/ws/v1/face/pose/recg?key=" + key + "&code=1bcc68ca-7b85-4eb1-bb79-37647a56003e&whitelist=" + code;
				return HttpClientHelper.postData4Https(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 脸部身份证比对服务
	public static String face2IdCardDiscern4Https(String faceFilePath,String idcardFilePath, String key,String code)
	{
		// Same as the file-path face2IdCardDiscern, including the facecard path and the skipped
		// opSize check, but sent over https.
		if (faceFilePath == null || idcardFilePath == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			byte[] bytes_face = FileUtil.readFileBytes(faceFilePath);
			String b64_face = Base64.encodeToString(bytes_face, Base64.DEFAULT);
			
			byte[] bytes_idcard = FileUtil.readFileBytes(idcardFilePath);
			String b64_idcard = Base64.encodeToString(bytes_idcard, Base64.DEFAULT);
			
			if (b64_face != null && b64_idcard != null) {
				JSONObject json = new JSONObject();
				json.put("uid", HWCloudManager.UID);
				json.put("idcardImage", b64_idcard);
				json.put("faceImage", b64_face);
				String url = "https://api.gardanex.com/rt/ws/v1/face/facecard/recg?key=" + key + "&code=1b88a702-7a32-4443-a146-9919c9474cc9&whitelist=" + code;
				return HttpClientHelper.postData4Https(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 人脸比对服务
	public static String face2FaceDiscern4Https(String templateFilePath,String targetFilePath, String key,String code)
	{
		// Same as the file-path face2FaceDiscern, but sent over https.
		if (templateFilePath == null || targetFilePath == null || key == null || code == null) {
			return ResultNullError.getValue();
		}

		try {
			byte[] bytes_template = FileUtil.readFileBytes(templateFilePath);
			String b64_template = Base64.encodeToString(bytes_template, Base64.DEFAULT);
			
			byte[] bytes_target = FileUtil.readFileBytes(targetFilePath);
			String b64_target = Base64.encodeToString(bytes_target, Base64.DEFAULT);
			
			if (b64_template != null && b64_target != null) {
				JSONObject json = new JSONObject();
				json.put("uid", HWCloudManager.UID);
				json.put("templateImage", b64_template);
				json.put("targetImage", b64_target);
				String url = "https://api.gardanex.com/rt/ws/v1/face/121/recg?key=" + key + "&code=04fd72cb-a3bc-43c6-b244-a2b23a31fe8f&whitelist=" + code;
				return HttpClientHelper.postData4Https(url, json.toString());
			} else {
				JSONObject json = new JSONObject();
				json.put("code", ResultValue.IMAGE_DATA_IS_ERROE.getCode() );
				json.put("result", ResultValue.IMAGE_DATA_IS_ERROE.getType());
				return json.toString(); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	
	//图片大小及尺寸检测
	static String opSize(String filePath) throws Exception{
		// File.length returns 0 for a path that does not exist, so a missing file fails the lower
		// bound and returns the size error before any decoding.
		File file = new File(filePath);
		long fileSize=file.length();
		// The bounds are in bytes: 51200 is 50 × 1024, and 1258292 is just above 1.2 × 1048576 =
		// 1258291.2. Both bounds are inclusive, so a 51200-byte file passes and a 51199-byte file
		// is rejected.
		if(fileSize>1258292 || fileSize<51200){
			 Log.e("hanvoncloud", "picture size required 50K ~ 1.2M");
			 JSONObject json = new JSONObject();
			 // The byte-size failure uses IMAGE_DATA_SIZE_IS_ERROE, which keeps it apart from the
			 // resolution failure below.
			 json.put("code", ResultValue.IMAGE_DATA_SIZE_IS_ERROE.getCode() );
			 json.put("result", ResultValue.IMAGE_DATA_SIZE_IS_ERROE.getType());
			 return json.toString();
		}
		// The whole image is decoded only to read its dimensions, so the memory used grows with
		// the pixel count.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		// Width times height gives the number of pixels, for example 640 × 480 = 307200.
		int bitmapSize=bitmap.getWidth()*bitmap.getHeight();
		// 只需要像素数，取得后立即调用recycle()释放内存
		if(!bitmap.isRecycled())
        {  
            bitmap.recycle();
        } 
		// The pixel count must be between 61490 and 3916490 inclusive. A 640 × 480 image (307200
		// pixels) passes, while 200 × 200 = 40000 is below the range and returns
		// IMAGE_SIZE_IS_ERROE.
		if(bitmapSize>3916490 || bitmapSize<61490){
			Log.e("hanvoncloud", "picture resolution is unexpected");
			JSONObject json = new JSONObject();
			json.put("code", ResultValue.IMAGE_SIZE_IS_ERROE.getCode() );
			json.put("result", ResultValue.IMAGE_SIZE_IS_ERROE.getType());
			return json.toString();
		}
		
		// Null means both checks passed. The callers test the result with StringUtil.isEmpty and
		// then go on to read the file.
		return null;
	}
	
}

/*
 * Serializes verification outcomes: a ResultDetail list goes under "resultDetail", or a single
 * Result under "result", in a JSON object whose UTF-8 text is encrypted with AesUtils under an
 * inline key string and returned as Base64.
 */
package com.quasadex.seseal.verify.result;

import com.quasadex.seseal.AesUtils;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org3.bouncycastle.util.encoders.Base64;

public class ResultUtils
{
  public static String toVerifyResultString(List<ResultDetail> listResultDetail)
    throws Exception
  {
    JSONArray array = JSONArray.fromObject(listResultDetail);
    
    JSONObject object = new JSONObject();
    object.put("resultDetail", array);
    
    // A reader must Base64-decode the string, decrypt it with the same key and then parse the
    // JSON.
    byte[] bytes = AesUtils.encrypt(object.toString().getBytes("UTF-8"), "YOUR_AES_KEY_16B");
    return new String(Base64.encode(bytes));
  }
  
  public static String toVerifyResultString(Result result)
    throws Exception
  {
    JSONObject object = new JSONObject();
    JSONObject objectRet = JSONObject.fromObject(result);
    object.put("result", objectRet);
    
    byte[] bytes = AesUtils.encrypt(object.toString().getBytes("UTF-8"), "YOUR_AES_KEY_16B");
    return new String(Base64.encode(bytes));
  }
}

package com.tellafen.identity.Interface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): the plain stand-in for its cloud. It checks what a query must carry (the app's
 * id and key, a secondVerifyCode) and, holding no verification records, answers any other query
 * "9999" (no such verification).
 */
class IdentityCloud {
    static JSONObject query(JSONObject request, String appMacKey, String appId) throws JSONException {
        JSONObject answer = new JSONObject();
        if (appId == null || appId.isEmpty() || appMacKey == null || appMacKey.isEmpty()) {
            answer.put("returnCode", "9001");
            answer.put("returnMsg", "appID or appMacKey missing");
        } else if (request.optString("secondVerifyCode").isEmpty()) {
            answer.put("returnCode", "9002");
            answer.put("returnMsg", "secondVerifyCode missing");
        } else {
            answer.put("returnCode", "9999");
            answer.put("returnMsg", "no such verification");
        }
        return answer;
    }
}

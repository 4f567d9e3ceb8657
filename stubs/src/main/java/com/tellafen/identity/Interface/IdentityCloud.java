package com.tellafen.identity.Interface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): the plain stand-in for its cloud, in memory. The SDK's
 * verification screen ({@link com.tellafen.identity.VerifyActivity}) decides a verification from
 * the number typed (a resident ID number or a unified social credit code whose check character is
 * right passes) and records it here under a new secondVerifyCode. A query must carry the app's id
 * and key and a secondVerifyCode; it is answered from the record (a person: returnCode "0000" with
 * fullName and cardNumber, or "0002" failed; a company (verifyModel set): "0000", or "1002" failed),
 * and a code never issued, or issued for the other kind, is "9999" (no such verification).
 */
public class IdentityCloud {
    private static final Map<String, JSONObject> RECORDS = new HashMap<>();
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CODE_CHARS = "0123456789ABCDEFGHJKLMNPQRTUWXY";
    private static final int[] CODE_WEIGHTS = {1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28};

    static synchronized JSONObject query(JSONObject request, String appMacKey, String appId) throws JSONException {
        JSONObject answer = new JSONObject();
        JSONObject record = RECORDS.get(request.optString("secondVerifyCode"));
        if (appId == null || appId.isEmpty() || appMacKey == null || appMacKey.isEmpty()) {
            answer.put("returnCode", "9001");
            answer.put("returnMsg", "appID or appMacKey missing");
        } else if (request.optString("secondVerifyCode").isEmpty()) {
            answer.put("returnCode", "9002");
            answer.put("returnMsg", "secondVerifyCode missing");
        } else if (record == null || record.optBoolean("company") != request.has("verifyModel")) {
            answer.put("returnCode", "9999");
            answer.put("returnMsg", "no such verification");
        } else {
            answer = new JSONObject(record.toString());
            answer.remove("company");
        }
        return answer;
    }

    /** Decides a verification from the number, records it; the record (returnCode, secondVerifyCode, names). */
    public static synchronized JSONObject verify(boolean company, String name, String number) throws JSONException {
        String n = number.trim().toUpperCase();
        boolean passed = company ? creditCodeValid(n) : idNumberValid(n);
        JSONObject record = new JSONObject().put("company", company)
                .put("returnCode", passed ? "0000" : company ? "1002" : "0002")
                .put("secondVerifyCode", UUID.randomUUID().toString().replace("-", ""))
                .put("fullName", name).put("cardNumber", n);
        if (company) {
            record.put("corpname", name);
        }
        RECORDS.put(record.getString("secondVerifyCode"), record);
        return record;
    }

    /** An 18-character resident ID number whose last character is its ISO 7064 MOD 11-2 check. */
    static boolean idNumberValid(String n) {
        if (!n.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (n.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == n.charAt(17);
    }

    /** An 18-character unified social credit code whose last character is its check (mod 31). */
    static boolean creditCodeValid(String n) {
        if (n.length() != 18) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 18; i++) {
            if (CODE_CHARS.indexOf(n.charAt(i)) < 0) {
                return false;
            }
            sum += i < 17 ? CODE_CHARS.indexOf(n.charAt(i)) * CODE_WEIGHTS[i] : 0;
        }
        return CODE_CHARS.charAt((31 - sum % 31) % 31) == n.charAt(17);
    }
}

package com.tellafen.identity.Interface;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): asks the identity cloud for the state of a company's verification (request
 * fields verifyModel and secondVerifyCode). As {@link SecondVerifyManager}, {@link IdentityCloud}
 * answers from the verifications the SDK's screen recorded.
 */
public class SecondVerifyCorpManager {
    private final Activity activity;

    public SecondVerifyCorpManager(Activity activity) {
        this.activity = activity;
    }

    public JSONObject getSecondVerifyCorpResult(JSONObject request, String appMacKey, String appId) throws JSONException {
        return IdentityCloud.query(request, appMacKey, appId);
    }
}

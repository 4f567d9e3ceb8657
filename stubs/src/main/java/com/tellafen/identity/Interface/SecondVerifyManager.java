package com.tellafen.identity.Interface;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): asks the identity cloud for the state of a person's verification, by the
 * secondVerifyCode the verification left. There is no identity cloud here (the code names no
 * address for it): {@link IdentityCloud} answers from the verifications the SDK's screen recorded.
 */
public class SecondVerifyManager {
    private final Activity activity;

    public SecondVerifyManager(Activity activity) {
        this.activity = activity;
    }

    public JSONObject getSecondVerifyResult(JSONObject request, String appMacKey, String appId) throws JSONException {
        return IdentityCloud.query(request, appMacKey, appId);
    }
}

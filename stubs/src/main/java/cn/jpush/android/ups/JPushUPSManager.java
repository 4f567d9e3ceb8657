package cn.jpush.android.ups;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the JPush SDK's registration (cn.jpush.android, not served by any registry), with no
 * push server: registering with an app key gives this device a registration id, kept in the app's
 * preferences until it unregisters; registering again keeps the same id. An empty app key is
 * refused (return code 1). The callback comes later on the main thread, as from the SDK.
 */
public class JPushUPSManager {
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_ID = "registration_id";

    public static void registerToken(Context context, String appKey, String appId, String appSecret,
                                     final UPSRegisterCallBack callBack) {
        final TokenResult result;
        if (TextUtils.isEmpty(appKey)) {
            result = new TokenResult(1, "");
        } else {
            SharedPreferences prefs = prefs(context);
            String id = prefs.getString(KEY_ID, "");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
                prefs.edit().putString(KEY_ID, id).apply();
            }
            result = new TokenResult(0, id);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onResult(result);
            }
        });
    }

    public static void unRegisterToken(Context context, final UPSUnRegisterCallBack callBack) {
        prefs(context).edit().remove(KEY_ID).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onResult(new TokenResult(0, ""));
            }
        });
    }

    /** The id this device was given, or "". */
    public static String registrationId(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

/*
 * Receives push callbacks from the ZenroDor layer, each tagged with a platform name such as
 * "jiguang", "mi" or "huawei". A successful registration stores a push_type code and the regId in
 * SPUtils, then rebroadcasts both. A failed registration re-registers that platform once, tracked
 * in a shared set, until the platform next succeeds. Payloads containing serviceNo all go through
 * HandleNotification, whether they arrive from jiguang or mi, come from a huawei click, or are
 * custom messages. HandleNotification reads the stored user data and opens ToScanActivity when the
 * application reports a login, otherwise SplashActivity with the same extras.
 */
package com.wk.mobilesign.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.zenrodor.core.ZenroDorClient;
import com.zenrodor.core.ZenroDorMessage;
import com.zenrodor.core.ZenroDorPlatform;
import com.zenrodor.core.ZenroDorReceiver;
import com.wk.mobilesign.activity.SplashActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.activity.ToScanActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MyPushReceiver extends ZenroDorReceiver {

    public static String TAG = "UnifiedPush-MyReceiver";

    /**
     * This is the action of the broadcast sent after a successful registration; receivers must
     * match this exact string to get the push_type and pushId extras.
     */
    public static String REGISTER_SUCCEED_ACTION = "com.zenrodor.core.reciver";

    /**
     * Holds the names of platforms already retried after a registration error. It is static, so it
     * outlives any single receiver instance, and every access locks the set itself.
     */
    private static final Set<String> retriedPlatforms = new HashSet<>();

    @Override
    public void onRegisterSucceed(Context context, ZenroDorPlatform platform) {
        Log.e(TAG, "onRegisterSucceed----" + platform.toString());
        synchronized (retriedPlatforms) {
            // Removing the name on success re-arms a single retry for that platform's next
            // failure.
            retriedPlatforms.remove(platform.getPlatformName());
        }
        //注册成功，保存推送类型和regId并发送广播

        String pushType = "";
        // An unrecognized platform name stores an empty push_type.
        if (platform.getPlatformName().equals("jiguang")) {
            pushType = "0";
        } else if (platform.getPlatformName().equals("mi")) {
            pushType = "1";
        } else if (platform.getPlatformName().equals("huawei")) {
            pushType = "2";
        }
        SPUtils.setString("push_type", pushType);
        // JPushReceiver compares a notification's pushId extra against this stored regId.
        SPUtils.setString("pushId", platform.getRegId());

        Intent intent = new Intent();
        intent.setAction(REGISTER_SUCCEED_ACTION);
        intent.putExtra("push_type", pushType);
        intent.putExtra("pushId", platform.getRegId());
        context.sendBroadcast(intent);
    }

    @Override
    public void onRegisterError(Context context, ZenroDorPlatform platform, String msg) {
        Log.e(TAG, "onRegisterError----" + platform.toString() + "---" + msg);
        //注册失败，需重新注册
        boolean firstRetry;
        synchronized (retriedPlatforms) {
            // add returns true only when the name was absent. A first "mi" error adds the name and
            // re-registers; a second error before any success finds it present and stops. Each
            // platform therefore gets at most one retry between successes.
            firstRetry = retriedPlatforms.add(platform.getPlatformName());
        }
        if (firstRetry) {
            ZenroDorClient.getInstance().register(context.getApplicationContext(), platform.getPlatformName());
        }
    }

    @Override
    public void onUnRegister(Context context, ZenroDorPlatform platform, boolean success) {
        Log.e(TAG, "onUnRegister----" + platform.toString() + "---" + success);
    }

    @Override
    public void onNotificationMessageArrived(Context context, ZenroDorMessage message) {
        Log.e(TAG, "onNotificationMessageArrived---" + message.toString());

        // Arrivals from "huawei" or any other platform are not handled here; huawei notifications
        // are handled only when clicked.
        if (message.getPlatform().equals("jiguang")) {
            //极光推送
            HandleNotification(context, message);

            //移除所有的通知
            try {
                // This clears every JPush notification, not only the handled one, and runs even
                // when the payload had no serviceNo; a failure while clearing is ignored.
                JPushInterface.clearAllNotifications(context);
            } catch (Exception e) {

            }
        } else if (message.getPlatform().equals("mi")) {
            //小米推送
            HandleNotification(context, message);
            // As with jiguang, every notification of this channel is cleared after handling, and
            // any exception is swallowed.
            try {
                //移除所有的通知
                MiPushClient.clearNotification(context);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, ZenroDorMessage message) {
        Log.e(TAG, "onNotificationMessageClicked---" + message.toString());
        //通知栏消息被点击事件，只处理华为推送
        if (message.getPlatform().equals("huawei")) {
            // Only the click path reaches HandleNotification for huawei, so a huawei notification
            // that is never opened triggers nothing.
            HandleNotification(context, message);
        }
    }

    //处理推送过来的通知
    private void HandleNotification(Context context, ZenroDorMessage message) {
        // A null or empty payload does nothing, and so does one whose parsed map is null or lacks
        // serviceNo.
        if (!TextUtils.isEmpty(message.getPayload())) {
            //附加字段
            HashMap map = new HashMap();
            //messageJson转Map
            Map<String, Object> hashMap = (Map<String, Object>) JSON.parseObject(message.getPayload(), map.getClass());
            if (hashMap != null && hashMap.containsKey("serviceNo")) {
                Log.e(TAG, "serviceNo--" + hashMap.get("serviceNo"));
                //自定义消息中包含了serviceNo，才做处理
                String userId = SPUtils.getString("userId", "");
                // With no stored userId, only a toast is shown and no screen opens.
                if (TextUtils.isEmpty(userId)) {
                    //未登录，直接弹出提示，提示用户先登录
                    Toast.makeText(context, "请先登录账号", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Log.e(TAG, "userId不为空");
                }
                // A numeric serviceNo such as 7 is passed on as the text "7".
                String serviceNo = hashMap.get("serviceNo").toString();

                String passCode = SPUtils.getString("passCode", "");

                String commonCert = SPUtils.getString("commonCert", "");
                String cardId = SPUtils.getString("idCardNumber", "");


                // 始终以sp为标准
                Set<String> authSealSNSet = SPUtils.getSet("authSealSN");

                String userType = SPUtils.getString("isCompany", "");	//0：个人，1：企业
                String userName = "";
                // Any isCompany value other than 0 or 1 leaves userName empty.
                if (userType.equals("0")) {
                    userName = SPUtils.getString("idCardName", "");
                } else if (userType.equals("1")) {
                    userName = SPUtils.getString("companyName", "");
                }
                //userName对应的用户身份
                String userIdentity = SPUtils.getString("userIdentity", "");
                //判断当前应用是否已登录
                if (((MyApplication) context.getApplicationContext()).isLogin()) {
                    // Both branches pass identical extras and differ only in the target, so a
                    // stored userId with isLogin false goes to SplashActivity with the scan data
                    // attached.
                    Log.e(TAG, "当前应用登录");
                    //已登录，启动扫码界面
                    context.startActivity(new Intent(context, ToScanActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)	//这个得要加，否则无法跳转
                            .putExtra("passCode", passCode)
                            .putExtra("commonCert", commonCert)
                            .putExtra("userId", userId)
                            .putExtra("serviceNo", serviceNo)
                            .putExtra("authSealSNSet", (Serializable) authSealSNSet)
                            .putExtra("userType", userType)
                            .putExtra("cardId", cardId)
                            .putExtra("userName", userName)
                            .putExtra("userIdentity", userIdentity));
                } else {
                    //未登录，启动欢迎界面
                    context.startActivity(new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)	//这个得要加，否则无法跳转
                            .putExtra("passCode", passCode)
                            .putExtra("commonCert", commonCert)
                            .putExtra("userId", userId)
                            .putExtra("serviceNo", serviceNo)
                            .putExtra("authSealSNSet", (Serializable) authSealSNSet)
                            .putExtra("userType", userType)
                            .putExtra("cardId", cardId)
                            .putExtra("userName", userName)
                            .putExtra("userIdentity", userIdentity));
                }
            }
        }
    }

    @Override
    public void onReceiveMessage(Context context, ZenroDorMessage message) {
        // Custom messages are handled whatever their platform, and no notification is cleared
        // afterwards.
        Log.e(TAG, "onReceiveMessage---" + message.toString());

        // 接收到的自定义消息的字段不为空
        if (!TextUtils.isEmpty(message.getPayload())) {
            HandleNotification(context, message);
        }
    }
}

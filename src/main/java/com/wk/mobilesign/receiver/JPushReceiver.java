/*
 * Handles broadcasts from the JPush SDK. Registration and custom-message actions are only logged.
 * A received notification whose extras JSON contains serviceNo opens ToScanActivity with the
 * stored credentials, seal serial set and user identity, then clears that one notification. Each
 * value passed on is read from SPUtils when the notification arrives. Handling stops with a login
 * toast when no userId is stored, and silently when the extras name a pushId different from the
 * one MyPushReceiver stores on registration.
 */
package com.wk.mobilesign.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.activity.ToScanActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

//极光推送广播接收服务
public class JPushReceiver extends BroadcastReceiver {
    private NotificationManager notificationManager;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        // Only the action string decides the branch; registration and custom-message actions lead
        // to nothing beyond a log line.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String registration_id = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.e("wkJPush", "JPush用户注册成功,Registration_Id==" + registration_id);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);//自定义消息内容
            Log.e("wkJPush", "接收到推送下来的自定义消息==" + message);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.e("wkJPush", "接收到推送下来的通知");
            // The id is kept so the same notification can be removed after the scan screen starts;
            // getInt returns 0 when the key is absent.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.e("wkJPush", "接收到推送下来的通知的ID==" + notifactionId);

            if (bundle.containsKey(JPushInterface.EXTRA_EXTRA)) {
                // This empty map only supplies HashMap as fastjson's target class; its contents
                // are never used.
                HashMap hashMap = new HashMap();
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                //附加消息转成Map集合
                Map<String, Object> map = (Map<String, Object>) JSON.parseObject(extras, hashMap.getClass());
                // Notifications without a serviceNo key, or whose extras parse to null, are
                // ignored and left uncleared.
                if (map != null && map.containsKey("serviceNo")) {
                    // A stored userId is the only login test here, whereas MyPushReceiver also
                    // checks the application's isLogin flag.
                    String userId = SPUtils.getString("userId", "");
                    if (TextUtils.isEmpty(userId)) {
                        //未登录，直接弹出提示，提示用户先登录
                        Toast.makeText(context, "请先登录账号", Toast.LENGTH_LONG).show();
                        return;
                    }
                    //推送指定了pushId时，只处理发给本设备的通知
                    if (map.containsKey("pushId") && !map.get("pushId").toString().equals(SPUtils.getString("pushId", ""))) {
                        return;
                    }

                    String passCode = SPUtils.getString("passCode", "");

                    String commonCert = SPUtils.getString("commonCert", "");
                    String cardId = SPUtils.getString("idCardNumber", "");

                    // toString accepts serviceNo as a JSON string or number; a number 42 becomes
                    // "42".
                    String serviceNo = map.get("serviceNo").toString();

                    // 始终以sp为标准
                    Set<String> authSealSNSet = SPUtils.getSet("authSealSN");
                    String userType = SPUtils.getString("isCompany", "");	//0：个人，1：企业
                    // userName stays empty for any isCompany value other than 0 or 1, including an
                    // unset one.
                    String userName = "";
                    if (userType.equals("0")) {
                        userName = SPUtils.getString("idCardName", "");
                    } else if (userType.equals("1")) {
                        userName = SPUtils.getString("companyName", "");
                    }
                    //userName对应的用户身份
                    String userIdentity = SPUtils.getString("userIdentity", "");
                    //拉起扫码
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
                    //移除指定ID的通知
                    JPushInterface.clearNotificationById(context, notifactionId);
                }
            }
        } else {
            // Any other JPush action is only logged.
            Log.e("wkJPush", "Unhandled intent==" + intent.getAction());
        }
    }
}

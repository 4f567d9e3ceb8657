/*
 * Adapts JPush SDK callbacks to the shared ZenroDor push receiver. Custom messages, notification
 * arrivals and notification clicks each become a new ZenroDorMessage whose title is also used as
 * its description and whose payload is the raw extras string. All routing goes through the handler
 * captured at construction, and its logger records most callbacks. Registration, connection,
 * command, dismissal and settings-check callbacks are only logged. Tag, alias and mobile-number
 * results are passed straight to the superclass.
 */
package com.zenrodor.jiguang;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.zenrodor.core.ZenroDorClient;
import com.zenrodor.core.ZenroDorHandler;
import com.zenrodor.core.ZenroDorMessage;

/**
 * Receives JPush SDK callbacks and converts message, notification-arrival and notification-click
 * events into ZenroDorMessage objects for the shared push receiver, with the platform always set to
 * "jiguang".
 */
public class JGPushMessageReceiver extends JPushMessageReceiver {
    /**
     * Serves both as the log tag and as the platform value written into every ZenroDorMessage
     * built here, so changing it changes what downstream receivers see as the platform.
     */
    private static final String TAG = "jiguang";

    /**
     * Captured once when the receiver is constructed, so ZenroDorClient must already have its
     * handler configured before the SDK creates this receiver.
     */
    ZenroDorHandler handler= ZenroDorClient.getInstance().getHandler();

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        handler.getLogger().log(TAG,"API--onMessage----"+customMessage.extra);
        ZenroDorMessage zenroDorMessage = new ZenroDorMessage();
        zenroDorMessage.setPlatform(TAG);
        zenroDorMessage.setTitle(customMessage.title);
        zenroDorMessage.setPayload(customMessage.extra);
        zenroDorMessage.setDescription(customMessage.title);
        // Only this path sets passThrough to true, which separates custom messages from the two
        // notification paths below; those leave it unset.
        zenroDorMessage.setPassThrough(true);
        handler.getPushReceiver().onReceiveMessage(context,zenroDorMessage);
    }

    private void processCustomMessage(Context context, CustomMessage customMessage) {
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        handler.getLogger().log(TAG,"API--onNotifyMessageOpened------"+notificationMessage.notificationExtras);
        ZenroDorMessage zenroDorMessage = new ZenroDorMessage();
        zenroDorMessage.setPlatform(TAG);
        zenroDorMessage.setTitle(notificationMessage.notificationTitle);
        zenroDorMessage.setDescription(notificationMessage.notificationTitle);
        zenroDorMessage.setPayload(notificationMessage.notificationExtras);
        handler.getPushReceiver().onNotificationMessageClicked(context,zenroDorMessage);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        // Writes straight to the Android log as well as to the handler's logger used below.
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        // The button's identifying value comes from this intent extra, looked up by the literal
        // key exactly as written.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            // Returning here on a missing extra keeps the equals checks below from running on
            // null.
            handler.getLogger().log(TAG,"ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // Only three literal values are recognised, and each one only logs; no button press is
        // forwarded to the push receiver.
        if (nActionExtra.equals("my_extra1")) {
            handler.getLogger().log(TAG,"[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            handler.getLogger().log(TAG,"[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            handler.getLogger().log(TAG,"[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            handler.getLogger().log(TAG,"[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }


    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        handler.getLogger().log(TAG,"API--onNotifyMessageArrived------"+notificationMessage.notificationExtras);
        ZenroDorMessage zenroDorMessage = new ZenroDorMessage();
        zenroDorMessage.setPlatform(TAG);
        zenroDorMessage.setTitle(notificationMessage.notificationTitle);
        zenroDorMessage.setDescription(notificationMessage.notificationTitle);
        zenroDorMessage.setPayload(notificationMessage.notificationExtras);
        handler.getPushReceiver().onNotificationMessageArrived(context,zenroDorMessage);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        handler.getLogger().log(TAG,"API--[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        handler.getLogger().log(TAG,"API--[onRegister] " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        handler.getLogger().log(TAG,"API--[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        handler.getLogger().log(TAG,"API--[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    /**
     * 通知控制
     * @param isOn 是否开启通知
     * @param source 检查来源
     */
    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        // The superclass runs first, and the logging follows it.
        super.onNotificationSettingsCheck(context, isOn, source);
        handler.getLogger().log(TAG,"API--[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }



}

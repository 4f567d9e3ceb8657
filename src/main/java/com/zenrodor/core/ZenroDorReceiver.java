package com.zenrodor.core;

import android.content.Context;

/**
 * The app's receiver of push events from whichever platform is registered: registration results
 * and the messages and notifications that arrive.
 */
public abstract class ZenroDorReceiver {
    /**
     * The platform carries the registration id the push platform gave this device.
     */
    public abstract void onRegisterSucceed(Context context, ZenroDorPlatform platform);

    public abstract void onRegisterError(Context context, ZenroDorPlatform platform, String msg);

    /**
     * success is false when unregistering failed.
     */
    public abstract void onUnRegister(Context context, ZenroDorPlatform platform, boolean success);

    public abstract void onNotificationMessageArrived(Context context, ZenroDorMessage message);

    public abstract void onNotificationMessageClicked(Context context, ZenroDorMessage message);

    public abstract void onReceiveMessage(Context context, ZenroDorMessage message);
}

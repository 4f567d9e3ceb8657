package com.wk.mobilesign.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-process broadcasts between the app's screens (the viewer closing, for instance).
 * senBroadcast sends an action with the boolean extra "flag".
 */
public class LocalBroadcastUtils {
    private static LocalBroadcastUtils instance;
    private final LocalBroadcastManager manager;

    private LocalBroadcastUtils(Context context) {
        manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public static synchronized LocalBroadcastUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastUtils(context);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public void senBroadcast(String action, boolean flag) {
        manager.sendBroadcast(new Intent(action).putExtra("flag", flag));
    }
}

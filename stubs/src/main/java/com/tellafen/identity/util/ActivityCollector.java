package com.tellafen.identity.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): the SDK's own open screens (its verification screen adds itself
 * while it is open); finishAll closes them once the app's result screen has taken the result.
 */
public class ActivityCollector {
    private static final List<Activity> OPEN = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        OPEN.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        OPEN.remove(activity);
    }

    public static synchronized void finishAll() {
        for (Activity activity : new ArrayList<>(OPEN)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        OPEN.clear();
    }
}

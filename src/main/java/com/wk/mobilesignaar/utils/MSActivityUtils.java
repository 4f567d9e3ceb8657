package com.wk.mobilesignaar.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The open screens of this module (the same register as the app's ActivityUtils); closeAllAc()
 * finishes them all, as the logout path does.
 */
public class MSActivityUtils {
    private static MSActivityUtils instance;
    private final LinkedList<Activity> allActivities = new LinkedList<>();

    public static synchronized MSActivityUtils getInstance() {
        if (instance == null) {
            instance = new MSActivityUtils();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        allActivities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        allActivities.remove(activity);
    }

    public void closeAllAc() {
        ArrayList<Activity> copy;
        synchronized (this) {
            // Copied under the lock and finished outside it. A finish() that calls back into
            // removeActivity then does not change the list being walked.
            copy = new ArrayList<>(allActivities);
        }
        for (Activity activity : copy) {
            activity.finish();
        }
    }
}

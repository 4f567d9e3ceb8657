/*
 * A process-wide singleton that registers open activities in insertion order and keeps a second
 * list of string markers. Callers add and remove entries, and the last activity added is treated
 * as the top one. The two-argument Clear methods test the markers: a name ending in "OpenPdf"
 * keeps matching activities open instead of finishing them. logout blanks the stored session
 * preferences and clears the application's login flag, while exitApp finishes every registered
 * activity and then kills the process. Both lists are created lazily. Loops lock on the list, but
 * add and remove do not.
 */
package com.wk.mobilesign.application;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wk.mobilesignaar.utils.SPUtils;

import java.util.HashSet;
import java.util.LinkedList;

public class ActivityUtils {
    /**
     * The list allows duplicates, and remove(Object) drops only the first match. An activity added
     * twice therefore stays listed after one removal.
     */
    private LinkedList<Activity> allActivities;
    /**
     * These markers are only searched with contains(). ClearMyFileActivity(Context) and
     * ClearMyReceiveFileActivity(Context) test for "MyFileActivityOpenPdf" and
     * "MyReceiveFileActivityOpenPdf".
     */
    private LinkedList<String> allActivitiesStr;
    private static ActivityUtils activityCollector;

    /**
     * The method is synchronized, so two first calls arriving at the same time still get one
     * shared instance.
     */
    public static synchronized ActivityUtils getInstance() {
        if(null == activityCollector) {
            activityCollector = new ActivityUtils();
        }
        return activityCollector;
    }
        
    public void addActivity(Activity activity) {
        if(null == allActivities) {
            allActivities = new LinkedList<>();
        }
        allActivities.add(activity);
    }

    public void addActivityStr(String activity) {
        if(null == allActivitiesStr) {
            allActivitiesStr = new LinkedList<>();
        }
        allActivitiesStr.add(activity);
    }

    public void removeActivityStr(String activity) {
        if(null != allActivitiesStr) {
            allActivitiesStr.remove(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (null != allActivities) {
            allActivities.remove(activity);
        }
    }

    public void exitApp() {
        if(null != allActivities) {
            synchronized (allActivities) {
                for(Activity activity:allActivities) {
                        activity.finish();
                }
            }
        }

        //kill进程
        //取得当前进程的id
        int pid = android.os.Process.myPid();
        //kill当前进程
        android.os.Process.killProcess(pid);
        // killProcess on the process's own pid normally ends it, so System.exit(0) only runs if
        // that call returns.
        System.exit(0);
    }

    public void logout(Activity activity) {
        // The auto-login flag is set to 0 and the stored identity fields are blanked, which keeps
        // a restart from restoring the session. The cast on the application requires it to be
        // MyApplication.
        SPUtils.setInt("isAutoLogin", 0);
        SPUtils.setString("deviceId", "");
        SPUtils.setString("phoneNumber","");
        SPUtils.setString("Email","");
        SPUtils.setString("userId","");
        SPUtils.setString("passCode","");
        SPUtils.setString("userIdentity","");
        SPUtils.setString("isCompany","");
        SPUtils.setString("companyName","");
        SPUtils.setString("idCardName","");
        SPUtils.setString("idCardNumber","");
        SPUtils.setString("commonCert", "");
        SPUtils.setSet("authSealSN", new HashSet<String>());

        ((MyApplication) activity.getApplication()).setLogin(false);
    }

    /**
     * 获取栈顶Activity
     */
    public Activity getTopActivity() {
        if (null != allActivities) {
            // getLast throws NoSuchElementException once the list exists but every entry has been
            // removed. The method returns null only if nothing was ever added.
            return allActivities.getLast();
        }
        return null;
    }

    public void closeLastAc() {
        if(null != allActivities) {
            synchronized (allActivities) {
                // If the list exists but is empty, size()-1 is -1 and get throws
                // IndexOutOfBoundsException.
                allActivities.get(allActivities.size() - 1).finish();
            }
        }
    }
    public void closeAllAc() {
        if(null != allActivities) {
            synchronized (allActivities) {
                for(Activity activity:allActivities) {
                        activity.finish();
                }
            }
        }
    }


    public void ClearMyFileActivity() {
        if(null != allActivities) {
            synchronized (allActivities) {
                for(Activity activity:allActivities) {
                    // The match is a substring test on the component name. Any activity whose name
                    // contains "MyFileActivity" is finished, not just one exact class.
                    String str = activity.getComponentName().toString();
                    if(!TextUtils.isEmpty(str)){
                        if(str.contains("MyFileActivity")){
                            activity.finish();
                            Log.e("share","清除Activity");
                        }
                    }
                }
            }
        }
    }

    public void ClearMyReceiveFileActivity() {
        if(null != allActivities) {
            synchronized (allActivities) {
                for(Activity activity:allActivities) {
                    String str = activity.getComponentName().toString();
                    if(!TextUtils.isEmpty(str)){
                        if(str.contains("MyReceiveFileActivity")){
                            activity.finish();
                            Log.e("share","清除Activity");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns -1 when no activity matches. It returns 0 when matches were found and finished, and
     * 1 when the "MyFileActivityOpenPdf" marker is present. Example: two matching activities with
     * the marker present give 1 and neither is finished. Without the marker both are finished and
     * the result is 0.
     */
    public int ClearMyFileActivity(Context context) {
        int result=-1;
        if(null != allActivities) {
            synchronized (allActivities) {
                for(Activity activity:allActivities) {
                    String str = activity.getComponentName().toString();
                    if(!TextUtils.isEmpty(str)){
                        if(str.contains("MyFileActivity")){
                            result = 0;

                            if (null != allActivitiesStr && allActivitiesStr.contains("MyFileActivityOpenPdf")) {
                                result = 1;
                            } else {
                                activity.finish();
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns -1, 0 or 1 on the same rule as ClearMyFileActivity(Context). Here the name matched
     * is "MyReceiveFileActivity" and the marker tested is "MyReceiveFileActivityOpenPdf".
     */
    public int ClearMyReceiveFileActivity(Context context) {
        int result=-1;
        if(null != allActivities) {
            synchronized (allActivities) {
                for(Activity activity:allActivities) {
                    String str = activity.getComponentName().toString();
                    if(!TextUtils.isEmpty(str)){
                        if(str.contains("MyReceiveFileActivity")){
                            result = 0;
                            if (null != allActivitiesStr && allActivitiesStr.contains("MyReceiveFileActivityOpenPdf")) {
                                result = 1;
                            } else {
                                activity.finish();
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
}

/*
 * Opens the task screen, passing the stored login values as extras together with the given service
 * number; which stored name is sent as the user name depends on the stored company flag.
 */
package com.wk.mobilesignaar.utils;

import android.app.Activity;
import android.content.Intent;

import com.wk.mobilesignaar.activity.ToScanActivity;

import java.util.HashSet;

/**
 * Starts a task: ToScanActivity with the logged-in user's values, as the push receivers do; an
 * empty serviceNo makes it scan a code first.
 */
public class AppUtils {
    public static void toScan(Activity activity, String serviceNo) {
        String userType = SPUtils.getString("isCompany", "");
        String userName = "";
        // Flag "0" sends the stored ID-card name and "1" the company name; any other value,
        // including the empty default, leaves userName empty.
        if (userType.equals("0")) {
            userName = SPUtils.getString("idCardName", "");
        } else if (userType.equals("1")) {
            userName = SPUtils.getString("companyName", "");
        }
        // The stored set is copied into a HashSet, which gives putExtra a Serializable value that
        // a general Set type does not guarantee.
        activity.startActivity(new Intent(activity, ToScanActivity.class)
                .putExtra("passCode", SPUtils.getString("passCode", ""))
                .putExtra("commonCert", SPUtils.getString("commonCert", ""))
                .putExtra("userId", SPUtils.getString("userId", ""))
                .putExtra("serviceNo", serviceNo)
                .putExtra("authSealSNSet", new HashSet<>(SPUtils.getSet("authSealSN")))
                .putExtra("userType", userType)
                .putExtra("cardId", SPUtils.getString("idCardNumber", ""))
                .putExtra("userName", userName)
                .putExtra("userIdentity", SPUtils.getString("userIdentity", "")));
    }
}

/*
 * Decides whether fingerprint login can be used, building on FingerSpUtil. The stored flag counts
 * as on when it is nonzero. verifyFingerIsOn matches a cn and password against the stored cn and
 * digest, and verifyFingerIsCn matches the cn alone. supportFingerprint checks, in order, the API
 * level, the hardware, a secure lock screen and enrolled fingerprints. It stops at the first check
 * that fails and can show a toast explaining it.
 */
package com.wk.mobilesign.activity.Finger;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Android 6.0之后可用
 */

public class FingerprintUtil {

    public static void clearFingerKey(Context context) {
        FingerSpUtil.clearFingerKey(context);
    }

    public static boolean getFingerPrintFlag(Context context) {
        int fingerPrintFlag = FingerSpUtil.getFingerPrintFlag(context);
        // Any nonzero value, for example 1 or -1, means enabled.
        return fingerPrintFlag != 0;
    }

    public static boolean verifyFingerIsOn(Context context, String userCn, String userPass) {
        String fingerPrintUserCn = FingerSpUtil.getFingerPrintUserCn(context);
        String fingerPrintUserPass = FingerSpUtil.getFingerPrintUserPass(context);
        // userPass is hashed the same way setFingerPrintUserPass stored it, so digest is compared
        // with digest. The emptiness checks matter because both sides can be "": with nothing
        // saved and an empty password, the equals tests alone would pass.
        if (!TextUtils.equals(fingerPrintUserCn, userCn) || !TextUtils.equals(fingerPrintUserPass, FingerSpUtil.passDigest(userPass))||
                !isNotEmpty(fingerPrintUserCn) || !isNotEmpty(fingerPrintUserPass)||!isNotEmpty(userCn) || !isNotEmpty(userPass)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean verifyFingerIsCn(Context context,String userCn) {
        String fingerPrintUserCn = FingerSpUtil.getFingerPrintUserCn(context);
        // Only the cn is compared. An empty stored cn always fails, even when userCn is empty too.
        if (!TextUtils.equals(fingerPrintUserCn, userCn)||!isNotEmpty(fingerPrintUserCn)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static void setFingerPrintFlag(Context context, int flag) {
        // The commit result from FingerSpUtil is dropped here.
        FingerSpUtil.setFingerPrintFlag(context,flag);
    }

    @TargetApi(23)
    public static boolean supportFingerprint(Context context, boolean isShowToast) {

        // FingerprintManager arrived in API 23, so older systems are reported as unsupported.
        if (Build.VERSION.SDK_INT < 23) {
            if (isShowToast) {
                Toast.makeText(context, "您的系统版本过低，不支持指纹功能", Toast.LENGTH_SHORT).show();
            }
            return false;
        } else {
            KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            // 无指纹硬件的设备上可能拿不到 FingerprintManager
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                if (isShowToast) {
                    Toast.makeText(context, "您的手机不支持指纹功能", Toast.LENGTH_SHORT).show();
                }
                return false;
            } else if (!keyguardManager.isKeyguardSecure()) {
                if (isShowToast) {
                    Toast.makeText(context, "您还未设置锁屏，请先设置锁屏并添加一个指纹", Toast.LENGTH_SHORT).show();
                }
                return false;
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                if (isShowToast) {
                    Toast.makeText(context, "您至少需要在系统设置中添加一个指纹", Toast.LENGTH_SHORT).show();
                }
                return false;
            } else return true;
        }
    }

    public static int FINGER_PRINT_LOGIN_RESULT = 10001;
}

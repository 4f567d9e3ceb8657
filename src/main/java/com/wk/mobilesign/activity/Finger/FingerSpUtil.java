/*
 * Keeps the fingerprint-login settings in one private SharedPreferences file: an int flag, the
 * user cn, a password digest and a first-notice boolean. Each setter opens a fresh editor and
 * commits synchronously, then returns whether the commit succeeded. Each getter reads with a
 * default of 0, "" or true. The password is stored only as its digest, so callers compare by
 * running the candidate through passDigest.
 */
package com.wk.mobilesign.activity.Finger;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 指纹登录所用存储
 */

public class FingerSpUtil {
    /**
     * Every key used below lives in this file.
     */
    private static final String FINGER_SP_NAME = "finger_sp";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(FINGER_SP_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    public static void clearFingerKey(Context context) {
        // Each remove commits on its own, so there are three synchronous writes. isFirstShowNotice
        // is not removed and survives a clear.
        getEditor(context).remove("finger_print_flag").commit();
        getEditor(context).remove("finger_print_user_cn").commit();
        getEditor(context).remove("finger_print_user_pass").commit();
    }

    public static boolean setFingerPrintFlag(Context context, int fingerPrintFlag) {
        return getEditor(context).putInt("finger_print_flag", fingerPrintFlag).commit();
    }

    public static int getFingerPrintFlag(Context context) {
        // The value is 0 when never set or after clearFingerKey, and FingerprintUtil reads that as
        // off.
        return getSharedPreferences(context).getInt("finger_print_flag", 0);
    }

    public static String getFingerPrintUserCn(Context context) {
        return getSharedPreferences(context).getString("finger_print_user_cn", "");
    }

    public static boolean setFingerPrintUserCn(Context context, String userCn) {
        return getEditor(context).putString("finger_print_user_cn", userCn).commit();
    }

    public static String getFingerPrintUserPass(Context context) {
        return getSharedPreferences(context).getString("finger_print_user_pass", "");
    }

    /** Keeps only the password's digest (see passDigest); getFingerPrintUserPass gives that digest. */
    public static boolean setFingerPrintUserPass(Context context, String userPass) {
        return getEditor(context).putString("finger_print_user_pass", passDigest(userPass)).commit();
    }

    /** SHA-256 of the password in Base64; "" for none. */
    public static String passDigest(String userPass) {
        try {
            // Null or empty input returns "" without hashing, which is the same as the getter's
            // default for an unset password.
            return TextUtils.isEmpty(userPass) ? "" : Base64.encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(userPass.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // A failure to obtain the digest is rethrown unchecked, so callers see no checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isFirstShowNotice(Context context) {
        // This stays true until setFirstShowNotice stores false, and clearFingerKey does not reset
        // it.
        return getSharedPreferences(context).getBoolean("isFirstShowNotice", true);
    }

    public static boolean setFirstShowNotice(Context context, boolean isFirstShowNotice) {
        return getEditor(context).putBoolean("isFirstShowNotice", isFirstShowNotice).commit();
    }
}

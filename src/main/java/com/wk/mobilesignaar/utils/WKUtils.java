package com.wk.mobilesignaar.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers of the module: Beijing times for seal validity, enrolment codes, file Base64, the
 * device id and a double-tap guard.
 */
public class WKUtils {
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static long lastClickTime;

    /**
     * A new format on each call, since SimpleDateFormat keeps per-call state. The zone is fixed to
     * Asia/Shanghai whatever the phone's zone.
     */
    private static SimpleDateFormat beijing(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format;
    }

    /** Now, Beijing time, "yyyy-MM-dd HH:mm:ss". */
    public static String BJTime(Context context) throws ParseException {
        return beijing(TIME_PATTERN).format(new Date());
    }

    /** One year from now, Beijing time, "yyyy-MM-dd HH:mm:ss". */
    public static String BJTimeAfterYear(Context context) throws ParseException {
        // Same zone, so the year is added on Beijing's calendar. 29 Feb becomes 28 Feb of the next
        // year.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        calendar.add(Calendar.YEAR, 1);
        return beijing(TIME_PATTERN).format(calendar.getTime());
    }

    public static String GetStringDateOnlyNumber() {
        // Uses the phone's zone, unlike BJTime.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /** A random 16-digit code for a certificate request. */
    public static String GetUniversalCodeUtils() {
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder();
        // Digits only, and leading zeros are kept as characters.
        for (int i = 0; i < 16; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        byte[] buffer = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < buffer.length) {
                int n = in.read(buffer, off, buffer.length - off);
                // Stops at end of stream. If the file shrank, the rest of the buffer stays zero.
                if (n < 0) break;
                off += n;
            }
        }
        // NO_WRAP gives one line, with no newline every 76 characters.
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    /** The device id the backend knows this phone by (Android id; else the stored deviceId). */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The stored deviceId is read only when the preferences are loaded.
        if (TextUtils.isEmpty(id) && PublicStaticData.mySharedPreferences != null) {
            id = SPUtils.getString("deviceId", "");
        }
        // Never null.
        return id == null ? "" : id;
    }

    /** "yyyy-MM-dd HH:mm:ss" (or only its date) to a Date; the epoch when it can't be read. */
    public static Date GetDateString(String time) {
        try {
            // A string longer than 10 characters includes a time. Parsing uses the phone's zone,
            // not Beijing's. A null or unreadable string gives new Date(0).
            return new SimpleDateFormat(time.length() > 10 ? TIME_PATTERN : "yyyy-MM-dd", Locale.CHINA).parse(time);
        } catch (Exception e) {
            return new Date(0);
        }
    }

    public static String GetTimeYMD(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /** True for a second tap within 800 ms of the last one. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // On the first call lastClickTime is 0, so that call is never fast. A fast tap still
        // updates lastClickTime, so taps 500 ms apart all count as fast.
        boolean fast = now - lastClickTime < 800;
        lastClickTime = now;
        return fast;
    }
}

package com.pelverix.pdf.reader.util;

/**
 * Values the host app keeps in the shared preferences of StaticData.
 */
public class SPUtils {

    /**
     * Returns defValue until the host has set StaticData.mySharedPreferences.
     */
    public static synchronized String getString(String tag, String defValue) {
        if (StaticData.mySharedPreferences == null) {
            return defValue;
        }
        return StaticData.mySharedPreferences.getString(tag, defValue);
    }
}

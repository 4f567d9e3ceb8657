/*
 * Holds one shared SharedPreferences handle, which SPUtils reads and writes through.
 */
package com.wk.mobilesignaar.utils;

import android.content.SharedPreferences;

public class PublicStaticData {
    public static SharedPreferences mySharedPreferences;
}

package com.pelverix.pdf.reader.util;

import android.content.SharedPreferences;

/**
 * The preferences the reader shares with its host app; the host's application sets it.
 */
public class StaticData {
    /**
     * Null until the host sets it; SPUtils checks for that.
     */
    public static SharedPreferences mySharedPreferences;
}

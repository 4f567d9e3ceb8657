package com.iflytek.sunflower.c;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Stand-in for the iFlytek "sunflower" SDK's text encoder: a stack trace as one line (Base64 of its
 * UTF-8), so that a record fits one line of the store; null stays null.
 */
public class e {
    public static String a(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}

/*
 * Static helpers that read and write typed values in the private SharedPreferences file "token".
 * Each setter edits one key and commits synchronously, and each getter returns the caller's
 * default when the key is absent. Only the set and string accessors are synchronized on the class.
 */
package com.quasadex.base.server;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class TokenUtils {
    /**
     * commit writes synchronously; its boolean result is ignored, so a failed write goes
     * unreported.
     */
    public static synchronized void setSet(Context ctx, String key, Set<String> value) {
        SharedPreferences mSharedPref = ctx.getSharedPreferences("token",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    public static synchronized Set<String> getSet(Context ctx, String key) {
        SharedPreferences mSharedPref = ctx.getSharedPreferences("token",
                Context.MODE_PRIVATE);
        // A missing key yields a new empty HashSet, never null.
        return mSharedPref.getStringSet(key, new HashSet<String>());
    }

    /**
     * Synchronized on the class like the set methods. The remaining accessors take no lock, so
     * only these four calls are serialized against each other.
     */
    public static synchronized void setString(Context ctx, String key,
                                              String value) {
        SharedPreferences mSharedPref = ctx.getSharedPreferences("token",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static synchronized String getString(Context ctx, String key,
                                                String def) {
        SharedPreferences mSharedPref = ctx.getSharedPreferences("token",
                Context.MODE_PRIVATE);
        return mSharedPref.getString(key, def);
    }

    /**
     * Not synchronized, unlike the string and set accessors.
     */
    public static void setBoolean(Context ctx, String key, boolean value) {
        SharedPreferences mSharedPref = ctx.getSharedPreferences("token",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        SharedPreferences mSharedPref = ctx.getSharedPreferences("token",
                Context.MODE_PRIVATE);
        return mSharedPref.getBoolean(key, def);
    }

    public static void setInt(Context ctx, String key, int value) {
        SharedPreferences mSharedPref = ctx.getSharedPreferences("token",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context ctx, String key, int def) {
        SharedPreferences mSharedPref = ctx.getSharedPreferences("token",
                Context.MODE_PRIVATE);
        return mSharedPref.getInt(key, def);
    }



    public static void setFloat(Context ctx, String key, float value) {
        SharedPreferences mSharedPref = ctx.getSharedPreferences("token",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * The primitive from getFloat is autoboxed, so the result is never null.
     */
    public static Float getFloat(Context ctx, String key, float def) {
        SharedPreferences mSharedPref = ctx.getSharedPreferences("token",
                Context.MODE_PRIVATE);
        return mSharedPref.getFloat(key, def);
    }

    public static void setLong(Context ctx, String key, long value) {
        SharedPreferences mSharedPref = ctx.getSharedPreferences("token",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Autoboxed as with getFloat; the default is returned when the key is absent.
     */
    public static Long getLong(Context ctx, String key, long def) {
        SharedPreferences mSharedPref = ctx.getSharedPreferences("token",
                Context.MODE_PRIVATE);
        return mSharedPref.getLong(key, def);
    }

    /**
     * Removing a key that is not stored leaves the file unchanged.
     */
    public static void remove(Context context, String key) {
        SharedPreferences mSharedPref = context.getSharedPreferences("token",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Clears every key in the "token" file, including values written by every other setter here.
     */
    public static void removeAll(Context context) {
        SharedPreferences mSharedPref = context.getSharedPreferences("token",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.clear();
        editor.commit();
    }
}

/*
 * Static wrappers that store and read typed values in the SharedPreferences held by
 * PublicStaticData. Each setter opens an editor, writes or removes keys, and calls commit(), which
 * writes synchronously on the calling thread. Each getter returns the caller's default when the
 * key is absent. PublicStaticData.mySharedPreferences must be assigned before any call, or every
 * method here throws a NullPointerException.
 */
package com.wk.mobilesignaar.utils;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 数据持久化类
 */

public class SPUtils {
    //自定义的set方法
    public static synchronized void setSet(String tag, Set<String> defValue) {
        SharedPreferences.Editor editor = PublicStaticData.mySharedPreferences.edit();
        editor.putStringSet(tag, defValue);
        editor.commit();
    }
    //自定义的get方法
    public static synchronized Set<String> getSet(String tag) {
        // A new empty set is the default, so an absent tag gives an empty set rather than null.
        return PublicStaticData.mySharedPreferences.getStringSet(tag, new HashSet<String>());
    }

    //保存字符串
    public static synchronized void setString(String tag, String defValue) {
        SharedPreferences.Editor editor = PublicStaticData.mySharedPreferences.edit();
        editor.putString(tag, defValue);
        editor.commit();
    }

    //获取字符串
    public static synchronized String getString(String tag, String defValue) {
        return PublicStaticData.mySharedPreferences.getString(tag, defValue);
    }

    //保存boolean
    public static void setBoolean(String tag, boolean defValue) {
        SharedPreferences.Editor editor = PublicStaticData.mySharedPreferences.edit();
        editor.putBoolean(tag, defValue);
        editor.commit();
    }

    //获取boolean
    public static boolean getBoolean(String tag, boolean defValue) {
        return PublicStaticData.mySharedPreferences.getBoolean(tag, defValue);
    }

    //保存int
    public static void setInt(String tag, int defValue) {
        SharedPreferences.Editor editor = PublicStaticData.mySharedPreferences.edit();
        editor.putInt(tag, defValue);
        editor.commit();
    }

    //获取int
    public static int getInt(String tag, int defValue) {
        return PublicStaticData.mySharedPreferences.getInt(tag, defValue);
    }

    //保存float
    public static void setFloat(String tag, float defValue) {
        SharedPreferences.Editor editor = PublicStaticData.mySharedPreferences.edit();
        editor.putFloat(tag, defValue);
        editor.commit();
    }

    //获取float
    public static Float getFloat(String tag, float defValue) {
        // The primitive float from the preferences is autoboxed, so the returned Float is never
        // null.
        return PublicStaticData.mySharedPreferences.getFloat(tag, defValue);
    }

    //移除数据
    public static void remove(String tag) {
        SharedPreferences.Editor editor = PublicStaticData.mySharedPreferences.edit();
        editor.remove(tag);
        editor.commit();
    }

    //移除所有数据
    public static void removeAll() {
        SharedPreferences.Editor editor = PublicStaticData.mySharedPreferences.edit();
        // clear() drops every key in this preferences file, not only the keys named in
        // PublicStaticFinalData.
        editor.clear();
        editor.commit();
    }
}

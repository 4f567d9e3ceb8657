/*
 * Static wrappers over one private SharedPreferences file, named by getSpName, so every method
 * reads and writes the same store. put chooses the typed editor call from the value's runtime
 * class, and get chooses the typed getter from the default value's class, so a key should be read
 * with a default of the type it was written with. Writes go through apply, which updates the
 * in-memory store at once and saves to disk in the background.
 */
package com.pelverix.pdf.reader.floatsetting.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SpUtil {

    /**
     * 存储内容，支持存储引用数据类型
     *
     * @param context
     * @param key
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else {
            // Any other type, such as a Double, is saved as its toString text; a null value also
            // reaches this branch and throws NullPointerException.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * 获取内容
     *
     * @param context
     * @param key
     * @param defValue
     */
    public static Object get(Context context, String key, Object defValue) {
        // Stays null when defValue is null or not one of the five handled types; for example
        // get(ctx, k, 0.0) with a Double default returns null even after put stored "0.0" as a
        // String.
        Object result = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        // Reading a key with a default whose type differs from the stored value's type makes
        // SharedPreferences throw ClassCastException.
        if (defValue instanceof String) {
            result = sharedPreferences.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            result = sharedPreferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            result = sharedPreferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            result = sharedPreferences.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            result = sharedPreferences.getLong(key, (Long) defValue);
        }
        return result;
    }

    /**
     * 删除内容
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 清空内容
     *
     * @param context
     */
    public static void clear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 返回是否存储了内容
     *
     * @param key
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }

    /**
     * 获取存储的Map
     *
     * @param context
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        return sharedPreferences.getAll();
    }

    /**
     * 获取SpName
     */
    private static String getSpName() {
        return "fojing_sp";
    }

}

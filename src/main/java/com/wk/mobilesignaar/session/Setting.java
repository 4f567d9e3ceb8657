package com.wk.mobilesignaar.session;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The deployment's settings (feature switches, CA project id, file service address), read once
 * from the asset setting.properties; a system property "setting.<key>" overrides a value. A key
 * that is not set reads as "", never null.
 */
public class Setting {
    private static Properties settings;

    /**
     * Synchronized so the asset is loaded only once across threads.
     */
    public static synchronized String getSetting(Context context, String key) {
        if (settings == null) {
            Properties p = new Properties();
            // A missing or unreadable asset is only logged. Every key then reads "" unless a
            // system property overrides it.
            try (InputStream in = context.getAssets().open("setting.properties")) {
                p.load(new InputStreamReader(in, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            settings = p;
        }
        return System.getProperty("setting." + key, settings.getProperty(key, ""));
    }
}

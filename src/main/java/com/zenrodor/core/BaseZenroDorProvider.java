package com.zenrodor.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * One push platform behind the aggregator: whether this app is set up for it (its keys in the
 * manifest meta-data), registering and unregistering, and the id it gave this device.
 */
public abstract class BaseZenroDorProvider {

    public abstract void register(Context context, RegisterType registerType);

    public abstract void unRegister(Context context);

    public abstract String getRegisterId(Context context);

    /**
     * ZenroDorClient registers only with providers that answer true.
     */
    public abstract boolean isSupport(Context context);

    /**
     * Compared with the defaultPlatform argument of ZenroDorClient.register.
     */
    public abstract String getPlatformName();

    /** The application's manifest meta-data value of {@code key}, or "" when it has none. */
    protected String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the app declares none. A number value comes back as its text,
            // e.g. 123 gives "123".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always found, but the checked exception must still be
            // caught.
            return "";
        }
    }
}

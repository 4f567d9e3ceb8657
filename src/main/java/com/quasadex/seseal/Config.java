/*
 * Loads the application properties once through a ConfigManager built from the static Context,
 * then serves lookups by name. mContext must be set before the first getProperty, because until
 * then loadProperties leaves properties null.
 */
package com.quasadex.seseal;

import android.content.Context;

import com.quasadex.base.ConfigManager;

import java.io.Serializable;
import java.util.Properties;

public class Config implements Serializable {
	public static Context mContext;
	
	public static ConfigManager configManager;

	private static Properties properties;

	private static synchronized void loadProperties() {
		if (properties == null && Config.mContext != null) {
			configManager = new ConfigManager(mContext);
			properties = ConfigManager.getProperty();
		}
	}
	
	public static String getProperty(String name) {
		if (properties == null) {
			loadProperties();
		}
		return properties.getProperty(name);
	}

}

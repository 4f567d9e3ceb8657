package com.elnovex.widget.ui.shape.resource;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Looks up drawables by name in the resources of the running application.
 */
public class ResourceManager {
	private static final ResourceManager instance = new ResourceManager();

	public static ResourceManager getDefault() {
		return instance;
	}

	/**
	 * Null when there is no application or no drawable of that name.
	 */
	public Drawable getDrawable(String name) {
		// Null before the application object exists.
		Application app = ActivityThread.currentApplication();
		if (app == null) {
			return null;
		}
		Resources res = app.getResources();
		int id = res.getIdentifier(name, "drawable", app.getPackageName());
		// getIdentifier returns 0 for an unknown name.
		return id == 0 ? null : res.getDrawable(id, app.getTheme());
	}
}

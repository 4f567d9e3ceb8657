package com.quasadex.seal.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

/**
 * Helpers of the seal facades: network state and view ids for the views they build in code.
 */
public class Utils {

	/** true when the device has a connected network. */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A view id not used by the resources. */
	public static int generateViewId() {
		// View.generateViewId needs API level 17 or later.
		return View.generateViewId();
	}
}

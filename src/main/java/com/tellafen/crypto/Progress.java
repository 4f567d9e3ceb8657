/*
 * A progress display: beginProgress opens it, endProgress closes it.
 */
package com.tellafen.crypto;

import android.content.Context;

public interface Progress {
	void setContext(Context context);

	void beginProgress(String title, String message, int max);

	void endProgress();
}

/*
 * Shows and dismisses one ProgressDialog on the main thread through UIThread. The dialog is kept
 * in a field so that endProgress can close what beginProgress opened.
 */
package com.tellafen.crypto.imp.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.tellafen.crypto.Progress;

/** A progress dialog shown while the library works. */
public class DefaultProgress implements Progress {
	private Context context;
	private ProgressDialog dialog;

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void beginProgress(final String title, final String message, final int max) {
		// Without a context nothing is shown; endProgress still runs and finds dialog null.
		if (context == null)
			return;
		UIThread.getUIThread().run(new Runnable() {
			@Override
			public void run() {
				// The dialog is indeterminate only when max is 0.
				dialog = ProgressDialog.show(context, title, message, max == 0);
			}
		});
	}

	@Override
	public void endProgress() {
		UIThread.getUIThread().run(new Runnable() {
			@Override
			public void run() {
				// Posted runnables run in order on the main thread, so this sees the dialog that
				// an earlier beginProgress from the same thread created; the guard covers calls
				// when no dialog is open.
				if (dialog != null)
					dialog.dismiss();
				dialog = null;
			}
		});
	}
}

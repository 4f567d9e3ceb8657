/*
 * Shows text in one shared Toast whose lifetime is cut by a delayed hide task, with duration in
 * milliseconds.
 */
package com.quasadex.pdf.seal.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 
 * 自定义的提示框
 *
 */
public class CustomToast {
	private static Toast mToast;

	private static Handler mHandler = new Handler();
	
	private static Runnable hideToastTask = new Runnable() {
		@Override
		public void run() {
			mToast.cancel();
		}
	};

	public static void showToast(Context context, String text, int duration) {
		// Dropping the pending hide first restarts the timer: calls at 0 and 1000 ms with duration
		// 3000 cancel the toast at 4000 ms, not 3000.
		mHandler.removeCallbacks(hideToastTask);
		if (mToast != null) {
			mToast.setText(text);
		} else {
			mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		}
		mHandler.postDelayed(hideToastTask, duration);
		mToast.show();
	}

	public static void showToast(Context context, int resId, int duration) {
		String text = context.getResources().getString(resId);
		showToast(context, text, duration);
	}
}

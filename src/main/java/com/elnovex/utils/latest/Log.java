/*
 * Both methods forward the tag and message unchanged: print logs at debug level, v at verbose.
 */
package com.elnovex.utils.latest;

/**
 * Logging through android.util.Log.
 */
public class Log {
	public static void print(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}
}

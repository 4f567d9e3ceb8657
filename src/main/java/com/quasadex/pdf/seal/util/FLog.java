/*
 * Logging helpers that append the calling file and line to each message and can print the current
 * call chain as one compact line, all under one fixed tag.
 */
package com.quasadex.pdf.seal.util;

import android.util.Log;

/**
 * 
 * 日志工具类
 *
 */
public final class FLog {

	/**
	 * Only traceStack checks this flag; i, d, e and exception log regardless.
	 */
	private static boolean isLogEnabled = true;

	private static String logTag = "QUASADEX_PDF";

	/**
	 * The fixed index assumes the chain i/d/e, then getFormatLogString, then this method; adding
	 * or removing a wrapper frame changes which caller is reported.
	 */
	private static StackTraceElement getCurrentStackTraceElement() {
		return Thread.currentThread().getStackTrace()[5];
	}

	private static String getFormatLogString(String fromat, Object... args) {
		// Without args the text is not formatted, so a plain message may contain '%'; output looks
		// like msg(Foo.java:42).
		String log = args.length == 0 ? String.valueOf(fromat) : String.format(fromat, args);
		StackTraceElement element = getCurrentStackTraceElement();
		return String.format("%s(%s:%d)", log, element.getFileName(),
				element.getLineNumber());
	}

	public static void traceStack() {
		if (isLogEnabled)
			traceStack(logTag, Log.ERROR);
	}

	public static void traceStack(String tag, int priority) {
		if (isLogEnabled) {
			StackTraceElement elements[] = Thread.currentThread().getStackTrace();
			Log.println(priority, tag, elements[4].toString());
			String lastSource = null;
			StringBuilder sb = new StringBuilder();
			// Builds links like File.method:line->, dropping a file name that repeats the previous
			// one: A.foo:10, A.bar:20, B.baz:5 give A.foo:10->.bar:20->B.baz:5->.
			for (int i = 5; i < elements.length; i++) {
				String fnm = elements[i].getFileName();
				int idx = fnm.indexOf(".java");
				if (idx >= 0) {
					fnm = fnm.substring(0, idx);
				}
				if (lastSource == null || !lastSource.equals(fnm)) {
					sb.append(fnm);
				}
				sb.append(".");
				sb.append(elements[i].getMethodName());
				sb.append(":");
				sb.append(elements[i].getLineNumber());
				sb.append("->");
				lastSource = fnm;
			}
			Log.println(priority, tag, sb.toString());
		}
	}

	public static void i(String fromat, Object... args) {
		String logString = getFormatLogString(fromat, args);
		Log.i(logTag, logString);
	}

	public static void d(String fromat, Object... args) {
		String logString = getFormatLogString(fromat, args);
		Log.d(logTag, logString);
	}

	public static void e(String fromat, Object... args) {
		String logString = getFormatLogString(fromat, args);
		Log.e(logTag, logString);
	}

	public static void exception(String message, Object... args) {
		String log = args.length == 0 ? String.valueOf(message) : String.format(message, args);
		// Here the chain is two frames shorter than in i/d/e, so index 5 lands two frames further
		// out from the direct caller.
		StackTraceElement elements = Thread.currentThread().getStackTrace()[5];
		String exceptionString = String.format("%s(%s:%d)", log,
				elements.getFileName(), elements.getLineNumber());
		Log.e(logTag, exceptionString);
	}

}

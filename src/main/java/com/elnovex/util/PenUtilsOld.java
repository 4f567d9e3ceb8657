/*
 * Static access to a pen-settings service through reflection, with no instance state. checkPen
 * finds the service, first as the status bar service and otherwise as "penmanager" inside
 * "ebenservice". It caches the service in gPen and caches nine Method handles. Each public method
 * calls checkPen first and, when resolution failed or the call throws, falls back to a fixed
 * value: 0, black, 2.5f, 1 or false.
 */
package com.elnovex.util;

import android.os.ServiceManager;
import android.os.ServiceManagerNative;
import android.util.Log;

import com.android.internal.statusbar.IStatusBarService;
import com.elnovex.aidls.IPenManager;

import java.lang.reflect.Method;

public final class PenUtilsOld {
	
	/**
	 * Doubles as the resolved flag: non-null only after checkPen found the service and all eight
	 * other handles.
	 */
	private static Method requestPen = null;
	private static Method setAllPen = null;
	private static Method getAllPen = null;
	private static Method getPenCount = null;
	private static Method setSinglePen = null;
	private static Method getCurrentPen = null;
	private static Method getCurrentPenWidth = null;
	private static Method getCurrentPenColor = null;
	private static Method setCurrentPen = null;
	/**
	 * Receiver for every invoke; replaced on each resolution attempt.
	 */
	private static Object gPen = null;
	
	private PenUtilsOld() {
	}
	
	/**
	 * Passes the caller's arrays to the service unchanged and does nothing when the service is
	 * unavailable.
	 */
	public static void getAllPen(String ctx, int[] colors, float[] widths) {
		try {
			if (checkPen() && getAllPen != null) {
				getAllPen.invoke(gPen, new Object[] {ctx, colors, widths});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getCurrentPen(String ctx) {
		try {
			if (checkPen() && getCurrentPen != null) 
				return ((Integer)getCurrentPen.invoke(gPen, new Object[] {ctx})).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	/**
	 * The fallback equals Color.BLACK, an opaque ARGB value.
	 */
	public static int getCurrentPenColor(String ctx) {
		try {
			if (checkPen() && getCurrentPenColor != null) 
				return ((Integer)getCurrentPenColor.invoke(gPen, new Object[] {ctx})).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0xff000000;
	}

	public static float getCurrentPenWidth(String ctx) {
		try {
			if (checkPen() && getCurrentPenWidth != null) 
				return ((Float)getCurrentPenWidth.invoke(gPen, new Object[] {ctx})).floatValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 2.5f;
	}

	public static int getPenCount(String ctx) {
		try {
			if (checkPen() && getPenCount != null) 
				return ((Integer)getPenCount.invoke(gPen, new Object[] {ctx})).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 1;
	}
		
	/**
	 * Returns at once after a success; otherwise it repeats the full lookup on every call. A null
	 * status bar proxy makes getClass throw, which sends control to the fallback service. If any
	 * of the eight later lookups fails, requestPen is reset to null and false is returned. Handles
	 * found before that failure stay set, but they cannot be reached because every caller checks
	 * this result first.
	 */
	private static boolean checkPen() {
		if (requestPen != null) {
			return true;
		}
		
		Class<?> cls;
		try {
			gPen = IStatusBarService.Stub.asInterface(ServiceManager.getService("statusbar"));
			cls = gPen.getClass();
			requestPen = cls.getMethod("requestPen", new Class<?>[]{String.class, boolean.class});
		} catch (Exception e) {
			try {
				gPen = IPenManager.a.a(ServiceManagerNative.asInterface(ServiceManager.getService("ebenservice")).getService("penmanager"));
				cls = gPen.getClass();
				requestPen = cls.getMethod("requestPen", new Class<?>[]{String.class, boolean.class});
			} catch (Exception ee) {
				requestPen = null;
				return false;
			}
		}

		try {
			getCurrentPen = cls.getMethod("getCurrentPen", new Class<?>[]{String.class});
			getCurrentPenColor = cls.getMethod("getCurrentPenColor", new Class<?>[]{String.class});
			getCurrentPenWidth = cls.getMethod("getCurrentPenWidth", new Class<?>[]{String.class});
			getPenCount = cls.getMethod("getPenCount", new Class<?>[]{String.class});
			setSinglePen = cls.getMethod("setSinglePen", new Class<?>[]{String.class, int.class, int.class, float.class});
			setCurrentPen = cls.getMethod("setCurrentPen", new Class<?>[]{String.class, int.class, int.class, float.class});
			setAllPen = cls.getMethod("setAllPen", new Class<?>[]{String.class, int[].class, float[].class});
			getAllPen = cls.getMethod("getAllPen", new Class<?>[]{String.class, int[].class, float[].class});
		} catch (Exception e) {
			e.printStackTrace();
			requestPen = null;
		}

		return (requestPen != null);
	}
	
	/**
	 * Calling this also triggers resolution, so it can block while the services are queried.
	 */
	public static boolean isValid() {
		return checkPen();
	}
	
	/**
	 * True only when the invocation completes; false when the service is unavailable or the call
	 * throws.
	 */
	public static boolean requestPen(String packageName, boolean request) {
		try {
			if (checkPen() && requestPen != null) {
				requestPen.invoke(gPen, new Object[] {packageName, request});
			} else {
				Log.e("PenUtilsOld", "requestPen = null");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public static void setAllPen(String ctx, int[] colors, float[] widths) {
		try {
			if (checkPen() && setAllPen != null) 
				setAllPen.invoke(gPen, new Object[] {ctx, colors, widths});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the same arguments as setSinglePen and differs only in which service method it calls.
	 */
	public static void setCurrentPen(String ctx, int index, int color, float width) {
		try {
			if (checkPen() && setCurrentPen != null) 
				setCurrentPen.invoke(gPen, new Object[] {ctx, index, color, width});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setSinglePen(String ctx, int index, int color, float width) {
		try {
			if (checkPen() && setSinglePen != null) 
				setSinglePen.invoke(gPen, new Object[] {ctx, index, color, width});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Binds Java to a native fingerprint library. The constructor loads one of three shared libraries
 * according to the device type, and the native methods declared below resolve against whichever
 * one loaded. The image size is fixed class-wide at 256 by 360 and read through the static
 * getters.
 */
package com.ZALBEZA;

import android.util.Log;

public class LAPI {
    private static int imageWidth;
    private static int imageHeight;
    private static int unusedHandle;
    private static int templateSize;
    private static int thresholdP;
    private static int thresholdQ;
    private static int thresholdR;
    private static int thresholdS;
    private static int thresholdT;
    private static String TAG;
    private static int TRUE;
    private int deviceType;

    static {
        // Runs once when the class loads, so the getters return 256 and 360 even if no library
        // loads.
        LAPI.imageWidth = 256;
        LAPI.imageHeight = 360;
        LAPI.unusedHandle = 0;
        LAPI.templateSize = 512;
        LAPI.thresholdP = 50;
        LAPI.thresholdQ = 35;
        LAPI.thresholdR = 45;
        LAPI.thresholdS = 45;
        LAPI.thresholdT = 0;
        LAPI.TAG = "LAPI";
        LAPI.TRUE = 1;
        final int imageWidth = LAPI.imageWidth;
        final int imageHeight = LAPI.imageHeight;
    }

    /**
     * Type 6 loads biofp_e_lapj, type 7 loads biofp_e_lapg, and every other value loads
     * biofp_e_lapi. A load failure is only logged, so construction succeeds and the first native
     * call then throws UnsatisfiedLinkError.
     */
    public LAPI(final int deviceType) {
        this.deviceType = 0;
        this.deviceType = deviceType;
        if (this.deviceType == 6) {
            try {
                Log.e("LAPI", "LD_8800_SFZJ");
                System.loadLibrary("biofp_e_lapj");
            } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
                Log.e("LAPI", "biofp_e_lapj  ERROR", (Throwable) unsatisfiedLinkError);
            }
        }
        else if (this.deviceType == 7) {
            try {
                Log.e("LAPI", "LD_8800_SFZG");
                System.loadLibrary("biofp_e_lapg");
            } catch (UnsatisfiedLinkError unsatisfiedLinkError2) {
                Log.e("LAPI", "biofp_e_lapg  ERROR", (Throwable) unsatisfiedLinkError2);
            }
        }
        else {
            try {
                Log.e("LAPI", "LD_8800_SFZI");
                System.loadLibrary("biofp_e_lapi");
            } catch (UnsatisfiedLinkError unsatisfiedLinkError3) {
                Log.e("LAPI", "biofp_e_lapi  ERROR", (Throwable) unsatisfiedLinkError3);
            }
        }
    }

    public static int getImageWidth() {
        return LAPI.imageWidth;
    }

    public static int getImageHeight() {
        return LAPI.imageHeight;
    }

    /**
     * The Std variants serve type 7 and take no width or height, and FingerprintReader chooses
     * between them and the plain variants by device type.
     */
    public native float CompareStdTemplates(final byte[] p0, final byte[] p1);

    public native float CompareTemplates(final byte[] p0, final byte[] p1);

    public native int CreateStdTemplate(final byte[] p0, final byte[] p1);

    public native int CreateTemplate(final byte[] p0, final int p1, final int p2, final byte[] p3);

    public native int GetImageQuality(final byte[] p0, final int p1, final int p2);

    public native int IsPressFinger(final byte[] p0, final int p1, final int p2, final int p3);

    public native int IsPressFinger(final byte[] p0);

    /**
     * Used for every type except 7. FingerprintReader treats a returned handle above 0 or below -4
     * as opened.
     */
    public native long OpenDevice(final int p0, final int p1, final int p2);

    public native int Calibration(final long p0);

    public native int CloseDevice(final long p0);

    public native String GetRegisterID(final long p0);

    public native String GetVersion();

    public native int GetImage(final long p0, final byte[] p1);

    public native int GetImageStdQuality(final byte[] p0);

    public native int Initialize();

    /**
     * Protected, but FingerprintReader in the same package can still call it, and it does so only
     * for type 7.
     */
    protected native long OpenDevice(final int p0);
}

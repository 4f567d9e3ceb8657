package com.iflytek.sunflower.config;

/**
 * Stand-in for the settings of the iFlytek "sunflower" statistics SDK (closed, not served by any
 * registry), with the two the crash hook reads.
 */
public class a {
    /** Whether crashes are recorded. */
    public static boolean j = true;
    /** The application id the records carry. */
    public static String f = "";
}

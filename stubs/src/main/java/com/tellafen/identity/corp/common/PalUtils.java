package com.tellafen.identity.corp.common;

import android.os.SystemClock;

/** Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): the double-tap guard of its screens. */
public class PalUtils {
    private static final long WINDOW_MS = 1000;
    private static long lastClick;

    /** True for a tap within a second of the previous one (which is then to be ignored). */
    public static synchronized boolean isDClick() {
        long now = SystemClock.elapsedRealtime();
        boolean again = lastClick != 0 && now - lastClick < WINDOW_MS;
        lastClick = now;
        return again;
    }
}

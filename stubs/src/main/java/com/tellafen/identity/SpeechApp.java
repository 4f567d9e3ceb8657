package com.tellafen.identity;

import android.content.Context;

/** Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): its set-up with the application context. */
public class SpeechApp {
    private static Context appContext;

    public static void initSpeechApp(Context context) {
        appContext = context.getApplicationContext();
    }
}

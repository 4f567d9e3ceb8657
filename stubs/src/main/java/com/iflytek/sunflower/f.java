package com.iflytek.sunflower;

import com.iflytek.sunflower.a.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the iFlytek "sunflower" SDK's record queue: crash records wait here until the
 * store task ({@link com.iflytek.sunflower.task.g}) writes them out.
 */
public class f {
    private static final List<c> pending = new ArrayList<c>();

    public static synchronized void a(c record) {
        pending.add(record);
    }

    /** Takes every waiting record. */
    public static synchronized List<c> b() {
        List<c> out = new ArrayList<c>(pending);
        pending.clear();
        return out;
    }
}

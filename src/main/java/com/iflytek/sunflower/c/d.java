/*
 * Installs this class once as the process-wide default handler for uncaught exceptions and keeps
 * whatever handler was installed before it. When an exception escapes a thread, it may first store
 * a crash record and then runs a task built from the application context. If the flag in the
 * config class a is set, the record holds the stack trace passed through e.a, the config value f
 * and the current time, and it is handed to f.a. It then passes the exception on to the earlier
 * handler, so that handler still runs.
 */
package com.iflytek.sunflower.c;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class d implements Thread.UncaughtExceptionHandler {


    /**
     * The handler that was the default before this one; it stays null if none was set, and then
     * forwarding is skipped.
     */
    private Thread.UncaughtExceptionHandler a_6;
    private Context b;

    private static d c;

    private d(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            a_6 = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            b = context.getApplicationContext();
        }
    }

    // Returns the stack trace of the throwable as text, or null if there is none.
    private String a(Throwable aThrowable) {
        String symptom = null;
        try {
            if (null != aThrowable) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                aThrowable.printStackTrace(pw);
                pw.close();
                symptom = sw.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return symptom;
    }

    /**
     * Only the first call creates and installs the handler, so the context passed on any later
     * call is ignored.
     */
    public static void a(Context context) {
        if (null == c) {
            c = new d(context);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (com.iflytek.sunflower.config.a.j) {
            String exceptionStr = a(ex);
            com.iflytek.sunflower.a.c crashInfo = new com.iflytek.sunflower.a.c();
            crashInfo.a = com.iflytek.sunflower.config.a.f;
            crashInfo.b = e.a(exceptionStr);
            crashInfo.c = System.currentTimeMillis();
            com.iflytek.sunflower.f.a(crashInfo);
        }

        // Runs whether or not a crash record was written above.
        new com.iflytek.sunflower.task.g(b).a();

        if (null != a_6) {
            a_6.uncaughtException(thread, ex);
        }
    }
}

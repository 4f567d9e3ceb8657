/*
 * Wraps the default uncaught-exception handler with a recording one and checks what happens after
 * d.a(context). A crash passed to the now-default handler must reach the recording handler as the
 * very same Throwable. It must also leave one tab-separated line in sunflower/crash.log under the
 * app's files directory. The saved handler is restored after each test so the change does not leak
 * into later tests.
 */
package com.iflytek.sunflower.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The crash hook records the crash and hands it on to the handler before it. */
@RunWith(RobolectricTestRunner.class)
public class CrashHookTest {
    /**
     * Captured when the test instance is built, before the test body replaces the handler.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void crashIsStoredAndPassedOn() throws Exception {
        final List<Throwable> before = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                before.add(e);
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        // The value assigned here is expected as the first field of the crash record, so it must
        // be set before d.a runs.
        com.iflytek.sunflower.config.a.f = "app-1";
        d.a(context);

        IllegalStateException crash = new IllegalStateException("boom");
        // The handler is called directly on the current thread instead of throwing, so the test
        // thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // assertSame shows the crash was passed on as is, not wrapped.
        assertSame(crash, before.get(0));
        List<String> lines = Files.readAllLines(new File(context.getFilesDir(), "sunflower/crash.log").toPath());
        // Exactly one line: one crash gives one record.
        assertEquals(1, lines.size());
        String[] record = lines.get(0).split("\t");
        assertEquals("app-1", record[0]);
        // The third field holds the stack trace in Base64 over UTF-8; the second field is not
        // checked.
        String stack = new String(Base64.decode(record[2], Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(stack.startsWith("java.lang.IllegalStateException: boom"));
    }
}

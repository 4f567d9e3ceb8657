/*
 * Tests that the aggregator client registers through JPush only when the manifest metadata holds a
 * JPush key. setUp installs a logger that ignores its input and a receiver that records each
 * registration result in events. Each test sets or clears the key, calls register, then idles the
 * main looper so queued callbacks reach the receiver before the assertions read events and the
 * registration id.
 */
package com.zenrodor.jiguang;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.zenrodor.core.ZenroDorClient;
import com.zenrodor.core.ZenroDorLogger;
import com.zenrodor.core.ZenroDorMessage;
import com.zenrodor.core.ZenroDorPlatform;
import com.zenrodor.core.ZenroDorReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration through the aggregator and its JPush adapter, as the application starts it. */
// a plain Application: MyApplication would register at its start, before the test sets the key
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushRegisterTest {
    /**
     * One entry per recorded callback, "ok <platform> <id>" or "error <platform>"; JUnit builds a
     * new test instance per method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both overloads ignore their arguments, so the client's log calls do nothing during these
        // tests.
        ZenroDorClient.getInstance().setLogger(new ZenroDorLogger() {
            @Override
            public void log(String tag, String msg, Throwable ex) {
            }

            @Override
            public void log(String tag, String msg) {
            }
        });
        // The client is a singleton, so each setUp points its receiver at this instance's list;
        // only success and error are recorded, and the other callbacks leave events unchanged.
        ZenroDorClient.getInstance().setPushReceiver(new ZenroDorReceiver() {
            @Override
            public void onRegisterSucceed(Context context, ZenroDorPlatform platform) {
                events.add("ok " + platform.getPlatformName() + " " + platform.getRegId());
            }

            @Override
            public void onRegisterError(Context context, ZenroDorPlatform platform, String msg) {
                events.add("error " + platform.getPlatformName());
            }

            @Override
            public void onUnRegister(Context context, ZenroDorPlatform platform, boolean success) {
            }

            @Override
            public void onNotificationMessageArrived(Context context, ZenroDorMessage message) {
            }

            @Override
            public void onNotificationMessageClicked(Context context, ZenroDorMessage message) {
            }

            @Override
            public void onReceiveMessage(Context context, ZenroDorMessage message) {
            }
        });
    }

    private void setAppKey(String key) {
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // A fresh Bundle replaces earlier metadata, so a null key leaves no JIGUANG_APP_ID entry
        // at all rather than a stale one.
        info.metaData = new Bundle();
        if (key != null) {
            info.metaData.putString("JIGUANG_APP_ID", key);
        }
    }

    @Test
    public void registersWithJPushWhenItsKeyIsSet() {
        setAppKey("test-app-key");
        ZenroDorClient.getInstance().register(app, "");
        // Runs the main looper's pending tasks so the registration callback has reached the
        // receiver before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        String id = JPushInterface.getRegistrationID(app);
        assertFalse(id.isEmpty());
        // Comparing the whole list checks that exactly one event arrived and that it carries the
        // id JPushInterface reports.
        assertEquals("[ok jiguang " + id + "]", events.toString());

        // The next start registers again and the device keeps its id.
        ZenroDorClient.getInstance().register(app, "jiguang");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok jiguang " + id, events.get(1));
    }

    @Test
    public void nothingRegistersWithoutAPlatformKey() {
        setAppKey(null);
        ZenroDorClient.getInstance().register(app, "");
        shadowOf(Looper.getMainLooper()).idle();

        // Neither a success nor an error was reported, and JPush holds no registration id.
        assertTrue(events.isEmpty());
        assertEquals("", JPushInterface.getRegistrationID(app));
    }
}

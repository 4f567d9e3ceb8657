/*
 * Drives the push receiver by broadcasting JPush's notification-received action to the app's own
 * package, then collecting every activity started as a result. Before each test a signing task is
 * created for the logged-in user, and its serviceNo travels in the notification's extra JSON. With
 * the application's login flag set, exactly one screen must start: ToScanActivity, carrying the
 * serviceNo and the user's passCode. With the flag left unset, only SplashActivity must start;
 * once it has finished, it must have started MainActivity and then the scanner on the same task.
 */
package com.wk.mobilesign.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.wk.mobilesign.ServerUser;
import com.wk.mobilesign.StubHttp;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.activity.SplashActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesignaar.activity.ToScanActivity;
import com.wk.mobilesignaar.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A JPush notification for a signing task, as the push SDK broadcasts it to the app (MyApplication
 * from the manifest registers MyPushReceiver): the scan dispatcher opens on the task, directly
 * when logged in, else through the start screen's automatic login.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPushReceiverTest {
    private Application app;
    private ServerUser user;
    private String serviceNo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = ServerUser.login();
        // The task is created for the userId that login left in preferences, and only its
        // serviceNo is kept for the push payload.
        serviceNo = StubHttp.post("stub/task", "opType", "116", "userId", SPUtils.getString("userId", ""))
                .getJSONObject("data").getString("serviceNo");
    }

    /** Broadcasts the notification and returns the screens started from it. */
    private List<Intent> push() {
        // setPackage limits delivery to this app, so the receiver registered from the manifest
        // picks it up; the notification id and extra mirror what the push SDK puts in the
        // broadcast.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"serviceNo\":\"" + serviceNo + "\"}"));
        // Broadcasts are delivered on the main looper, so it has to run before the receiver has
        // started anything.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        // Drains the application's queue of started activities; each getNextStartedActivity call
        // removes one intent and returns null once the queue is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
        return started;
    }

    @Test
    public void loggedInOpensTheScanDispatcher() {
        ((MyApplication) app).setLogin(true);
        List<Intent> started = push();
        // Exactly one intent shows the receiver went straight to the scanner without also opening
        // the start screen.
        assertEquals(1, started.size());
        assertEquals(ToScanActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(serviceNo, started.get(0).getStringExtra("serviceNo"));
        assertEquals(user.passCode, started.get(0).getStringExtra("passCode"));
    }

    @Test
    public void afterARestartTheStartScreenLogsInFirst() throws Exception {
        // These preferences and the granted permissions prepare the start screen for its automatic
        // login, which this test depends on to reach the scanner.
        SPUtils.setInt("isAutoLogin", 1);
        SPUtils.setInt("isShowGuide", 1);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS");
        StubHttp.installedIsLatest();
        List<Intent> started = push();
        assertEquals(1, started.size());
        assertEquals(SplashActivity.class.getName(), started.get(0).getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started.get(0)).setup().get();
        // Waiting until the start screen finishes gives its login, and the screens it launches,
        // time to complete.
        ServerUser.idleUntil(() -> splash.isFinishing());
        Intent scan = shadowOf(splash).getNextStartedActivity(); // the latest first: the scan over the tabs
        assertEquals(ToScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(serviceNo, scan.getStringExtra("serviceNo"));
        // After the automatic login, the passCode is compared with the value now in preferences
        // rather than with the one from the ServerUser login in setUp.
        assertEquals(SPUtils.getString("passCode", ""), scan.getStringExtra("passCode"));
    }
}

package com.wk.mobilesign.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.wk.mobilesign.R;
import com.wk.mobilesign.StubHttp;
import com.wk.mobilesign.activity.Guide.GuideActivity;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesignaar.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;


import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The start (splash, first-run guide, login) and password login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The port property must already be set when this class loads; otherwise the URL contains the
     * text null.
     */
    private static final String API = "http://127.0.0.1:" + System.getProperty("stub.server.port") + "/yizhengqian/";

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS");
        StubHttp.installedIsLatest();
    }

    @Test
    public void firstStartShowsTheGuideThenLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the guide not yet shown, the splash opens the guide first.
        Intent guide = next(splash);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        // Returning from the guide sends the splash on to login and records the guide as shown.
        shadowOf(splash).receiveResult(guide, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertEquals(1, SPUtils.getInt("isShowGuide", 0));
    }

    @Test
    public void loginRefusesAWrongPasswordAndOpensTheTabsWithTheRightOne() throws Exception {
        LoginActivity login = loginScreen(newUser());
        EditText password = login.findViewById(R.id.et_login_password);
        password.setText("wrong");
        login.findViewById(R.id.tv_login_login).performClick();
        // Polls up to 100 idle rounds, about 10 seconds at 100 ms each, for the refused-login
        // toast.
        for (int i = 0; i < 100 && !"账号或密码错误".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

        password.setText("secret1");
        login.findViewById(R.id.tv_login_login).performClick();
        // next allows up to 150 rounds, about 15 seconds, for the tabs to be started.
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    /** "Remember me" is on by default: the next start logs in with the kept passCode; logout forgets it. */
    @Test
    public void rememberedLoginStartsInTheTabsUntilLogout() throws Exception {
        LoginActivity login = loginScreen(newUser());
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret1");
        login.findViewById(R.id.tv_login_login).performClick();
        // Consumes the intent to the tabs; here only the stored auto-login flag is checked.
        next(login);
        assertEquals(1, SPUtils.getInt("isAutoLogin", 0));

        // A new splash, finding the kept passCode, goes straight to the tabs.
        Intent tabs = next(Robolectric.setupActivity(SplashActivity.class));
        assertEquals(MainActivity.class.getName(), tabs.getComponent().getClassName());
        // Builds MainActivity from that intent, so it starts with whatever the splash passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tabs).setup().get();
        main.findViewById(R.id.ll_main_3).performClick();
        idle();
        // Logout returns to login and clears the passCode, so the following splash also ends at
        // login.
        main.findViewById(R.id.tv_mine_logout).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals("", SPUtils.getString("passCode", ""));
        assertEquals(LoginActivity.class.getName(), next(Robolectric.setupActivity(SplashActivity.class)).getComponent().getClassName());
    }

    /** A registered phone (password secret1), typed into a fresh login screen. */
    private static String newUser() throws Exception {
        // 139 followed by nine digits, since nanoTime modulo 10^8 plus 10^8 lies in
        // 100000000..199999999. For example, a remainder of 42 gives 139100000042.
        String phone = "139" + (System.nanoTime() % 100000000L + 100000000L);
        post("interface/v1/codes", "phoneNumber=" + phone + "&validate=1");
        // Reads the code the server recorded for this phone from its sms endpoint, and keeps only
        // the digits of the code field.
        String code = read(new URL(API + "stub/sms?to=" + phone).openStream()).replaceAll(".*\"code\":\"(\\d+)\".*", "$1");
        post("interface/v1/regUser", "phoneNumber=" + phone + "&verifyCode=" + code + "&userPwd=secret1");
        // Marks the privacy notice and the guide as already shown, so later starts reach login
        // without them.
        SPUtils.setInt("isShowPrivateAndAgreement", 1);
        SPUtils.setInt("isShowGuide", 1);
        return phone;
    }

    private static LoginActivity loginScreen(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(phone);
        shadowOf(login).setCurrentFocus(login.findViewById(R.id.et_login_password)); // the user typed there
        return login;
    }

    /**
     * POSTs a URL-encoded form. Reading the response completes the request, and HttpURLConnection
     * throws on an error status.
     */
    private static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        read(c.getInputStream());
    }

    /**
     * The \A delimiter makes the whole stream a single token, and an empty stream gives an empty
     * string. Closing the Scanner also closes the stream.
     */
    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /**
     * Runs the queued main-looper tasks, then sleeps 100 ms of real time so background threads can
     * post their callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Up to 150 idle rounds. Fails if nothing was started, and consumes the intent it returns.
     */
    private static Intent next(Activity activity) {
        Intent intent = null;
        for (int i = 0; i < 150 && intent == null; i++) {
            idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }
}

package com.wk.mobilesign;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.utils.PublicStaticData;
import com.wk.mobilesignaar.utils.SPUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: a fresh account on the stand-in server, logged in as the app keeps it. */
public final class ServerUser {
    public final String phone;
    public final String passCode;

    private ServerUser(String phone, String passCode) {
        this.phone = phone;
        this.passCode = passCode;
    }

    /** Registers and logs in a new user, and stores the login in the app's preferences. */
    public static ServerUser login() throws Exception {
        StubServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        // Set before SPUtils is used below, under the same file name that StubHttp.appStart uses.
        PublicStaticData.mySharedPreferences = context.getSharedPreferences("MobileSign_APP", Context.MODE_PRIVATE);
        resetClick();
        // Random 139 number with eight zero-padded digits, e.g. 0.00123456 → 123456 →
        // "13900123456". Each call makes a new account, so one test can have several users.
        String phone = "139" + String.format("%08d", (long) (Math.random() * 1e8));
        // Must come first: registration needs the code that this request leaves in the server's
        // SMS inbox.
        post("v1/codes", "phoneNumber", phone, "validate", "1");
        String code = JSON.parseObject(get(System.getProperty("api.url") + "stub/sms?to=" + phone)).getString("code");
        post("v1/regUser", "phoneNumber", phone, "verifyCode", code, "userPwd", "secret1");
        JSONObject data = post("v1/login", "pnoraccount", phone, "userPwd", "secret1").getJSONObject("data");
        // Stored under the keys the screens read, so they act as this user without going through
        // the login screen.
        SPUtils.setString("passCode", data.getString("passCode"));
        SPUtils.setString("userId", data.getString("userId"));
        SPUtils.setString("phoneNumber", phone);
        SPUtils.setString("userIdentity", "1");
        return new ServerUser(phone, data.getString("passCode"));
    }

    /** Forgets the last click, so the next one is not taken for a double click. */
    public static void resetClick() {
        try {
            // The field is private. If it is renamed, this throws an AssertionError and the
            // calling test fails.
            Field last = WKUtils.class.getDeclaredField("lastClick");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** POSTs a form to interface/&lt;path&gt; of the vendor API; pairs of name, value. */
    public static JSONObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments are name/value pairs, and only the values are URL-encoded. For example, ("a",
        // "x y") gives "a=x+y".
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.url") + "interface/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // A status of 400 or more makes getInputStream throw, so a refused call fails the test
        // instead of returning a body.
        return JSON.parseObject(read(c.getInputStream()));
    }

    /** This user's form call: passCode first, then the pairs. */
    public JSONObject call(String path, String... form) throws Exception {
        // passCode becomes the first pair. For example, call("x", "id", "7") posts
        // passCode=…&id=7.
        String[] all = new String[form.length + 2];
        all[0] = "passCode";
        all[1] = passCode;
        System.arraycopy(form, 0, all, 2, form.length);
        return post(path, all);
    }

    public static String get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** Runs the main looper until done holds (the app's HTTP answers come back on it), at most 15 s. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // 750 rounds with a 20 ms sleep give the 15 s limit, plus the time idle takes. On timeout
        // it returns without failing, so callers assert afterwards.
        for (int i = 0; i < 750 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

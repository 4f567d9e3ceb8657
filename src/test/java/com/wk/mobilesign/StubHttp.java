package com.wk.mobilesign;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the running stand-in server over HTTP, and waiting on the main looper. */
public final class StubHttp {
    /**
     * Read once, when the class loads. Every relative path below is appended to it.
     */
    public static final String API = System.getProperty("api.url");

    private StubHttp() {
    }

    /**
     * What MyApplication.onCreate sets up for the screens (the shared preferences), without the
     * Baidu statistics SDK, whose old bytecode Robolectric cannot instrument.
     */
    public static void appStart() throws Exception {
        StubServer.ensureStarted();
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE. Both static fields are given the same preferences object, so a
        // value written through one is seen through the other.
        com.wk.mobilesignaar.utils.PublicStaticData.mySharedPreferences = c.getSharedPreferences("MobileSign_APP", 0);
        com.pelverix.pdf.reader.util.StaticData.mySharedPreferences = com.wk.mobilesignaar.utils.PublicStaticData.mySharedPreferences;
        com.tellafen.identity.SpeechApp.initSpeechApp(c);
    }

    public static String get(String url) throws Exception {
        StubServer.ensureStarted();
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    /** POSTs name/value pairs as a form to the account API (path below api.url). */
    public static JSONObject post(String url, String... form) throws Exception {
        StubServer.ensureStarted();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        // A path starting with "http" is used as a full URL; any other path is appended to
        // api.url.
        HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : API + url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return JSON.parseObject(read(c));
    }

    private static String read(HttpURLConnection c) throws Exception {
        // Below 400 the body comes from the input stream, otherwise from the error stream. That
        // way error answers are returned and parsed rather than thrown.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** The code the stand-in's SMS inbox holds for a phone or mail address. */
    public static String smsCode(String to) throws Exception {
        // Puts stub/sms?to= right after the /yizhengqian/ segment of api.url. The address is
        // encoded, so a mail address keeps its @ and +.
        return JSON.parseObject(get(API.replace("/yizhengqian/", "/yizhengqian/stub/sms?to=") + URLEncoder.encode(to, "UTF-8"))).getString("code");
    }

    /** A new account registered through the API, logged in: the login data (passCode, …). */
    public static JSONObject newUser(String phone, String password) throws Exception {
        // Order: request a code, register with the code from the inbox, then log in. deviceCode
        // and appid are sent as empty fields.
        post("interface/v1/codes", "phoneNumber", phone, "deviceCode", "", "appid", "", "validate", "1");
        post("interface/v1/regUser", "phoneNumber", phone, "verifyCode", smsCode(phone), "userPwd", password);
        return post("interface/v1/login", "pnoraccount", phone, "userPwd", password, "deviceCode", "", "appid", "").getJSONObject("data");
    }

    /** Makes the installed version the latest (another test class may have published a newer one). */
    public static void installedIsLatest() throws Exception {
        post(System.getProperty("checkupdate.url") + "/release?platform=android&appid=YOUR_APP_ID&ver=1.0");
    }

    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of 20 ms, about 10 s. It returns without failing if done never holds.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

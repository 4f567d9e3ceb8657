package com.wk.mobilesignaar;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesignaar.utils.PublicStaticData;
import com.wk.mobilesignaar.utils.SPUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper for the seal tab: accounts on the stand-in server, its API over HTTP, the app's preferences. */
public final class SealTabAccounts {
    private SealTabAccounts() {
    }

    public static String api(String path, String... form) throws Exception {
        StubServer.ensureStarted();
        StringBuilder body = new StringBuilder();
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
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** Registers the phone number (password "123456") and logs in; returns the passCode. */
    public static String user(String phone) throws Exception {
        api("v1/codes", "phoneNumber", phone, "validate", "1");
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.url") + "stub/sms?to=" + phone).openConnection();
        String code;
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            code = JSON.parseObject(s.useDelimiter("\\A").next()).getString("code");
        }
        api("v1/regUser", "phoneNumber", phone, "verifyCode", code, "userPwd", "123456");
        JSONObject login = JSON.parseObject(api("v1/login", "pnoraccount", phone, "userPwd", "123456"));
        return login.getJSONObject("data").getString("passCode");
    }

    /** The logged-in user as the app keeps it. */
    public static void signIn(String passCode, String isCompany) {
        Context ctx = RuntimeEnvironment.getApplication();
        PublicStaticData.mySharedPreferences = ctx.getSharedPreferences("MobileSign_APP", Context.MODE_PRIVATE);
        PublicStaticData.mySharedPreferences.edit().clear().commit();
        SPUtils.setString("passCode", passCode);
        SPUtils.setString("isCompany", isCompany);
        SPUtils.setString("userIdentity", "1");
        SPUtils.setString("deviceId", "device-1");
    }

    /** A picture file: red ink (a ring and a bar) on white, or on transparency. */
    public static java.io.File picture(String path, boolean transparent) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(120, 120,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(transparent ? new java.awt.Color(0, 0, 0, 0) : java.awt.Color.WHITE);
        g.setComposite(java.awt.AlphaComposite.Src);
        g.fillRect(0, 0, 120, 120);
        g.setColor(java.awt.Color.RED);
        g.setStroke(new java.awt.BasicStroke(6));
        g.drawOval(20, 20, 80, 80);
        g.fillRect(40, 56, 40, 8);
        g.dispose();
        java.io.File f = new java.io.File(path);
        f.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(img, "png", f);
        return f;
    }

    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

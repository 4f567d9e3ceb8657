/*
 * Helpers shared by the seal-tab tests: form POSTs to the server at the api.url system property,
 * account creation by SMS code, a logged-in user written into the app's MobileSign_APP
 * preferences, PNG ink pictures, an installed seal certificate, and main-looper polling. api
 * starts StubServer before each request, and user goes through api first, so accounts can be
 * created before any activity exists. signIn takes the passCode that user returns.
 * sealedCertificate also needs the seal.server.url property and talks to that server directly.
 */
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

    /**
     * form holds alternating names and values, so its length must be even; each value is
     * URL-encoded as UTF-8 and the pairs are joined with &, e.g. ("a", "x y", "b", "1") becomes
     * a=x+y&b=1.
     */
    public static String api(String path, String... form) throws Exception {
        StubServer.ensureStarted();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        // The path is appended directly to api.url, so that property has to end with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.url") + "interface/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // With \A as the delimiter the whole body is one token, and an empty body gives an empty
        // string; getInputStream throws for an error status, so a failed call surfaces as an
        // IOException.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** Registers the phone number (password "123456") and logs in; returns the passCode. */
    public static String user(String phone) throws Exception {
        // Asks for a registration SMS; the stub/sms endpoint then returns the code sent to that
        // number as JSON with a code field.
        api("v1/codes", "phoneNumber", phone, "validate", "1");
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.url") + "stub/sms?to=" + phone).openConnection();
        String code;
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            code = JSON.parseObject(s.useDelimiter("\\A").next()).getString("code");
        }
        // Registration and login both use the fixed password 123456, so the passCode comes from
        // logging in to the account just created.
        api("v1/regUser", "phoneNumber", phone, "verifyCode", code, "userPwd", "123456");
        JSONObject login = JSON.parseObject(api("v1/login", "pnoraccount", phone, "userPwd", "123456"));
        return login.getJSONObject("data").getString("passCode");
    }

    /** The logged-in user as the app keeps it. */
    public static void signIn(String passCode, String isCompany) {
        Context ctx = RuntimeEnvironment.getApplication();
        // Points the app's static preferences handle at the MobileSign_APP file and clears it, so
        // no keys from an earlier test remain before the four values are written through SPUtils.
        PublicStaticData.mySharedPreferences = ctx.getSharedPreferences("MobileSign_APP", Context.MODE_PRIVATE);
        PublicStaticData.mySharedPreferences.edit().clear().commit();
        SPUtils.setString("passCode", passCode);
        SPUtils.setString("isCompany", isCompany);
        SPUtils.setString("userIdentity", "1");
        SPUtils.setString("deviceId", "device-1");
    }

    /** A picture file: red ink (a ring and a bar) on white, or on transparency. */
    public static java.io.File picture(String path, boolean transparent) throws Exception {
        // ARGB combined with the Src composite makes the transparent fill replace pixels instead
        // of blending with them, so alpha stays 0 wherever no ink is drawn.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(120, 120,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(transparent ? new java.awt.Color(0, 0, 0, 0) : java.awt.Color.WHITE);
        g.setComposite(java.awt.AlphaComposite.Src);
        g.fillRect(0, 0, 120, 120);
        g.setColor(java.awt.Color.RED);
        g.setStroke(new java.awt.BasicStroke(6));
        // An 80-pixel ring with a 6-pixel stroke, centred in the 120 by 120 image, and a 40 by 8
        // bar through its middle (x 40 to 79, y 56 to 63).
        g.drawOval(20, 20, 80, 80);
        g.fillRect(40, 56, 40, 8);
        g.dispose();
        java.io.File f = new java.io.File(path);
        // The path must name a parent directory, since getParentFile is used without a check; any
        // missing folders are created.
        f.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(img, "png", f);
        return f;
    }

    /**
     * A certificate with one TX seal ("个人签名", the picture given) on its device, installed as the app
     * installs seals (edition 1): enrolled at the seal server stand-in, then an SMS install code through
     * SealFactory. The certificate comes from the provider manager itself, not through the licence check.
     */
    public static com.tellafen.crypto.Cert sealedCertificate(String name, byte[] png) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        com.tellafen.crypto.ProviderManager pm = com.quasadex.pdf.seal.PdfTestSetup.freshProviders(ctx);
        com.tellafen.crypto.imp.file.SoftCrypto.init();
        java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
        // A 1024-bit RSA pair, which the test CA turns into a certificate for CN=name.
        g.initialize(1024);
        java.security.KeyPair keys = g.generateKeyPair();
        java.security.cert.Certificate cert = new com.tellafen.crypto.TestCA().issue("CN=" + name, keys.getPublic().getEncoded(), true);
        java.security.KeyStore p12 = java.security.KeyStore.getInstance("PKCS12", "BC2");
        p12.load(null, null);
        // Key and certificate are packed into a PKCS#12 under p12pw, the same password later used
        // to log in to the certificate's device.
        p12.setKeyEntry("sign", keys.getPrivate(), "p12pw".toCharArray(), new java.security.cert.Certificate[]{cert});
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        p12.store(out, "p12pw".toCharArray());
        com.quasadex.seseal.tx.seal.written.HSSeal seal = new com.quasadex.seseal.tx.seal.written.HSSeal();
        // nanoTime keeps each seal's serial number and CN distinct across calls.
        seal.setSealSn(String.valueOf(System.nanoTime()));
        seal.setSealCn("seal" + seal.getSealSn());
        seal.setSealName("个人签名");
        seal.setSealOwner(name);
        seal.setSealIssueDate(new java.util.Date());
        // Validity runs from one day before now to one day after (86400000 ms is 24 hours), so the
        // seal is current whenever the test runs.
        seal.setSealStartDate(new java.util.Date(System.currentTimeMillis() - 86400000L));
        seal.setSealExpiryDate(new java.util.Date(System.currentTimeMillis() + 86400000L));
        String sealB64 = new com.quasadex.seseal.tx.seal.TXSealUtil().makeSeal("CN=Seal Issuer,C=CN", seal,
                new com.quasadex.seseal.tx.seal.written.HSCert(java.util.Base64.getEncoder().encodeToString(cert.getEncoded())),
                java.util.Base64.getEncoder().encodeToString(png), 40, 40, "png");
        // A nanoTime string serves as the enrolment phone, so each certificate gets its own entry
        // on the seal server.
        String server = System.getProperty("seal.server.url"), phone = String.valueOf(System.nanoTime());
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/enrol.do").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            // The PKCS#12 and the seal are sent as URL-encoded Base64; the password field must
            // match the store password used above.
            o.write(("phone=" + phone + "&password=p12pw&p12=" + URLEncoder.encode(java.util.Base64.getEncoder()
                    .encodeToString(out.toByteArray()), "UTF-8") + "&seals=" + URLEncoder.encode(sealB64, "UTF-8")).getBytes("UTF-8"));
        }
        // Opening the response stream completes the request; its content is not needed.
        c.getInputStream().close();
        // Requests an install code for that phone, reads it back from sms.do and passes it to
        // installSeal.
        new com.quasadex.base.SealManager(ctx).getInstallCode(phone);
        try (Scanner s = new Scanner(new URL(server + "/sms.do?phone=" + phone).openStream(), "UTF-8")) {
            new com.quasadex.seal.app.SealFactory(ctx).installSeal(JSON.parseObject(s.useDelimiter("\\A").next()).getString("installCode"));
        }
        // Returns the first signing certificate whose getSubjectItem(0, 0) equals name, after
        // logging its device in with p12pw if needed, so the caller gets a usable certificate.
        for (com.tellafen.crypto.Cert each : pm.getCerts()) {
            if (each.isSignCert() && name.equals(each.getSubjectItem(0, 0))) {
                if (!each.getContainer().getDevice().isLogined()) {
                    each.getContainer().getDevice().login("p12pw");
                }
                return each;
            }
        }
        // Reached only when the install left no matching certificate, which fails the test.
        throw new AssertionError("not installed: " + name);
    }

    /**
     * Checks up to 500 times with a 20 ms sleep between tries, about ten seconds plus looper work,
     * running queued main-thread tasks each time so results posted back from background work get
     * handled. It returns quietly on timeout, so callers assert the condition afterwards; the
     * final idle runs whatever the step that met the condition posted.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Drives the seal and picture creation screens under Robolectric as a user would: touches are
 * drawn on the signature pad, a name is typed, the build button is clicked, and the JSON in the
 * result intent is checked. setUp starts StubServer, reloads the crypto providers from the
 * crypto.xml asset, and makes a file device with a new RSA key pair and a TestCA certificate. This
 * leaves certB64 and cn for the request JSON. Each test runs start, draw, save and result in that
 * order, and http queries the same server to confirm what the activity sent.
 */
package com.pelverix.pdf.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelverix.pdf.reader.AppContext;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.http.HttpPostCookieUtil;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.TestCA;
import com.tellafen.crypto.config.CryptoConfigFactory;
import com.tellafen.crypto.imp.CertImp;
import com.tellafen.crypto.imp.file.ContainerFile;
import com.tellafen.crypto.imp.file.DeviceFile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The seal screens driven as a user: draw, name, save; the seal server and picture service are the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real PNGs for the server
public class CreateSealTest {
    /**
     * The port comes from the system property stub.server.port, or 18089 when it is not set.
     */
    private static final String BASE = "http://127.0.0.1:" + Integer.getInteger("stub.server.port", 18089);
    private String certB64;
    /**
     * The common name gets a nanoTime suffix, so a seal list query for it only finds seals made by
     * the current test.
     */
    private String cn;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        ProviderManager manager = ProviderManager.Factory.getInstance(app);
        // Waits at most 100 × 50 ms = 5 s for the manager to finish initialising before it is
        // reset.
        for (int i = 0; i < 100 && !manager.isInited(); i++)
            Thread.sleep(50);
        manager.reset();
        manager.finalize();
        manager.clearProviders();
        // The providers are cleared and reloaded from the crypto.xml asset before initialize, so
        // each test starts from the same provider set.
        manager.addProviders(CryptoConfigFactory.getInstance(app).create(app, app.getAssets().open("crypto.xml")).createProviders());
        manager.initialize();
        manager.setContext(app);
        // The nanoTime suffix gives every test a new device file.
        Device device = manager.createFileDevice("seal" + System.nanoTime(), FileType.BKS, ProviderManager.FileDevicePosition.SDCard);
        device.open();
        device.login("123456");
        ContainerFile c = ((DeviceFile) device).createContainer("RSA");
        c.generateKeyPair(1024);
        cn = "Writer" + System.nanoTime();
        // The signing certificate is issued by TestCA for CN=cn over the container's public key
        // and stored back in the container; its Base64 form is what the requests carry.
        c.setCert(true, new CertImp(null, new TestCA().issue("CN=" + cn, c.getPubKey(true), true)));
        certB64 = c.getCert(true).getCertB64();
    }

    /**
     * Builds the JSON the activity reads from its "json" extra. The tests pass isVerify "0" for a
     * plain seal and "1" where the drawn name is checked against verifyName.
     */
    private static JSONObject request(String cert, String isVerify) {
        JSONObject j = new JSONObject();
        j.put("certB64", cert);
        j.put("isVerify", isVerify);
        j.put("verifyName", "张三");
        j.put("sealName", "张三的签章");
        j.put("userType", 0);
        j.put("userName", "张三");
        j.put("sealOwner", "张三");
        j.put("sealStart", 20200101000000L);
        j.put("sealExprie", 20991231000000L);
        j.put("sealWidth", "40");
        j.put("sealHeight", "40");
        return j;
    }

    private static <T extends Activity> T start(Class<T> type, JSONObject json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("json", json.toString());
        // setup() runs the activity through create, start and resume, so its views are ready to
        // use.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Draws one stroke from (20, 10) through ten moves of 15 px right and 2 px down each; at i =
     * 10 this reaches (170, 30), where the UP event ends it, inside the pad.
     */
    private static void draw(Activity a) {
        SignaturePad pad = (SignaturePad) a.findViewById(R.id.signature_pad); // 320x40 here
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
        for (int i = 1; i <= 10; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 15, 10 + i * 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 170, 30, 0));
        assertFalse(pad.isEmpty());
    }

    private static void save(Activity a, String name) {
        ((EditText) a.findViewById(R.id.et_sign_name)).setText(name);
        // Clicking the build button is what triggers validation and, if that passes, creation of
        // the seal or picture.
        a.findViewById(R.id.iv_sign_build).performClick();
    }

    /**
     * Polls for up to 200 × 50 ms = 10 s and idles the main looper each round so posted callbacks
     * run, until the activity finishes. It then expects result code 102, with the latest toast
     * text as the failure message.
     */
    private static JSONObject result(Activity a) throws InterruptedException {
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(ShadowToast.getTextOfLatestToast(), 102, shadowOf(a).getResultCode());
        return JSON.parseObject(shadowOf(a).getResultIntent().getStringExtra("json"));
    }

    /**
     * Sends a POST with the form as body when form is non-null (setDoOutput makes the request a
     * POST), otherwise a GET, and returns the whole response body decoded as UTF-8.
     */
    private static String http(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE + path).openConnection();
        if (form != null) {
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(form.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] b = new byte[4096];
            // Copies in 4 KB chunks until the stream reports its end.
            for (int n; (n = in.read(b)) > 0; )
                out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void handwrittenSealIsMadeForTheCertificateAndListed() throws Exception {
        CreateSealActivity a = start(CreateSealActivity.class, request(certB64, "0"));
        draw(a);
        save(a, "手写章");
        JSONObject json = result(a);
        assertEquals("0", json.getString("code"));
        String sn = json.getString("sealSerialNumber");
        // The serial number in the reply must match the one parsed from the returned seal data.
        assertEquals(sn, String.valueOf(new TXSealUtil().parseSeal(json.getString("sealBase64")).getSealSerialNumber()));
        // The server's list for this certificate's CN must include both the serial number and the
        // name typed in.
        String list = http("/WYSealService/interface/getSealList.do?certId=" + URLEncoder.encode(cn, "UTF-8"), null);
        assertTrue(list, list.contains(sn) && list.contains("手写章"));
    }

    @Test
    public void withoutExtrasTheDrawnPictureIsReturned() throws Exception {
        // Both activities are started with no extras and must still return a non-empty sealpic.
        for (Class<? extends Activity> type : Arrays.asList(CreateSealActivity.class, CreatePicActivity.class)) {
            Activity a = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
            draw(a);
            a.findViewById(R.id.iv_sign_build).performClick();
            JSONObject json = result(a);
            assertEquals("0", json.getString("code"));
            assertFalse(json.getString("sealpic").isEmpty());
        }
    }

    @Test
    public void pictureSealIsUploadedForTheUser() throws Exception {
        // The double modulo keeps the suffix between 0 and 99999999 even for a negative nanoTime.
        String phone = "139" + (System.nanoTime() % 100000000L + 100000000L) % 100000000L;
        // Registers a new user: requests a code, reads it back from the server's sms endpoint,
        // registers with it, then logs in to get the passCode the activity needs.
        http("/yizhengqian/interface/v1/codes", "phoneNumber=" + phone);
        String code = JSON.parseObject(http("/yizhengqian/stub/sms?to=" + phone, null)).getString("code");
        http("/yizhengqian/interface/v1/regUser", "phoneNumber=" + phone + "&verifyCode=" + code + "&userPwd=pw123456");
        String passCode = JSON.parseObject(http("/yizhengqian/interface/v1/login", "pnoraccount=" + phone + "&userPwd=pw123456"))
                .getJSONObject("data").getString("passCode");
        JSONObject req = new JSONObject();
        req.put("passCode", passCode);
        // The activity uploads the picture to this address on the same server.
        req.put("upPicUrl", BASE + "/yizhengqian/interface/v1/sealImage/addImage");
        CreatePicActivity a = start(CreatePicActivity.class, req);
        draw(a);
        synchronized (HttpPostCookieUtil.class) { // an upload off the main thread waits here, in getHttp()
            save(a, "签名图");
            // Leaving the synchronized block releases the lock, which lets the waiting upload go
            // on; result then waits until it ends.
            assertFalse("the click waited for the server", a.isFinishing());
        }
        assertEquals("0", result(a).getString("code"));
        String list = http("/yizhengqian/interface/v1/sealImage/query", "passCode=" + passCode);
        assertTrue(list, list.contains("签名图"));
    }

    @Test
    public void emptyDrawingAndEmptyOrIllegalNameAreRefused() throws Exception {
        // Nothing is drawn before the first save, so the empty-pad check is tested first.
        CreateSealActivity a = start(CreateSealActivity.class, request(certB64, "0"));
        save(a, "手写章");
        assertFalse(a.isFinishing()); // nothing drawn: Save does nothing
        draw(a);
        save(a, " ");
        assertEquals("请输入印章名称", ShadowToast.getTextOfLatestToast());
        // A name containing an underscore is refused with the special-character toast.
        save(a, "手写_章");
        assertEquals("印章名称不能有特殊字符", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void nameCheckRefusesWhenTheRecogniserDoesNotReturnTheName() throws Exception {
        // isVerify "1" turns on the check of the drawn name against verifyName.
        CreateSealActivity a = start(CreateSealActivity.class, request(certB64, "1"));
        draw(a);
        Thread.sleep(1500); // the recogniser is asked after a pause of one second
        // Idling the main looper after the pause lets callbacks posted during it run before Save
        // is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // The typed name equals verifyName, but the recogniser's answer does not match, so the
        // save is refused, the pad is cleared and the screen stays open.
        save(a, "张三");
        assertEquals("签名与实际不符，请重新书写", ShadowToast.getTextOfLatestToast());
        assertTrue(((SignaturePad) a.findViewById(R.id.signature_pad)).isEmpty());
        assertFalse(a.isFinishing());
    }
}

/*
 * Runs OnlineEnroll end to end against the server at MyUrl.ONLINE_URL. Before each test the shared
 * ProviderManager is rebuilt from crypto.xml, and each test makes its own in-memory BKS file
 * device. Enrolment goes through requestNew, whose result feeds doNew, and the test then checks
 * the certificates installed on the device. The renewal test places its order with raw form POSTs
 * through post(), then calls doPostpone before and after a payment notice. Another test makes the
 * device's symmetric crypter fail, to see which certificate installation leaves behind.
 */
package com.tellafen.crypto.enroll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.SKey;
import com.tellafen.crypto.SymCrypter;
import com.tellafen.crypto.config.CryptoConfigFactory;
import com.tellafen.crypto.enroll.server.request.RequestForm;
import com.tellafen.crypto.enroll.server.response.CertResponseInstallException;
import com.tellafen.crypto.enroll.server.response.ServerResponseException;
import com.tellafen.crypto.exception.NoCertExistException;
import com.tellafen.crypto.exception.SymCryptException;
import com.tellafen.crypto.imp.file.DeviceFile;
import com.tellafen.crypto.imp.file.ProviderFile;
import com.tellafen.crypto.imp.file.SoftCrypto;
import com.wk.mobilesign.http.MyUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.StubServer;

/** Enrolment through OnlineEnroll against the CA stand-in, as the identity and login screens drive it. */
@RunWith(RobolectricTestRunner.class)
public class OnlineEnrollTest {
    /**
     * Obtained from ProviderManager.Factory. setUp resets it and reloads its providers before
     * every test.
     */
    private ProviderManager manager;
    private OnlineEnroll enroll;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        manager = ProviderManager.Factory.getInstance(context);
        // The order matters. reset, finalize and clearProviders drop what an earlier test left.
        // Providers are then reloaded from the crypto.xml asset, and only after that are
        // initialize and setContext called on the new set.
        manager.reset();
        manager.finalize();
        manager.clearProviders();
        manager.addProviders(CryptoConfigFactory.getInstance(context)
                .create(context, context.getAssets().open("crypto.xml")).createProviders());
        manager.initialize();
        manager.setContext(context);
        enroll = new OnlineEnroll(context, MyUrl.ONLINE_URL);
    }

    /**
     * Builds the form passed to requestNew. idCard may be empty, as the renewal and
     * install-failure tests pass it.
     */
    private static RequestForm form(String userName, String idCard) {
        RequestForm form = new RequestForm();
        form.SetStringItem("ProjectID", "p1");
        form.SetStringItem("DivID", "个人");
        form.SetStringItem("UserName", userName);
        form.SetStringItem("OperatorName", userName);
        form.SetStringItem("IdentityCard", idCard);
        form.SetStringItem("OperatorPhone", "13800000000");
        form.SetStringItem("appopenmoney", "0");
        form.SetStringItem("TOKENTYPE", "1");
        return form;
    }

    /**
     * Makes an in-memory BKS file device, then opens it and logs in with 123456. Callers add a
     * System.nanoTime suffix to the name, so each test gets a new device.
     */
    private Device newDevice(String name) throws Exception {
        Device device = manager.createFileDevice(name, FileType.BKS, ProviderManager.FileDevicePosition.Memory);
        device.open();
        device.login("123456");
        return device;
    }

    @Test
    public void newUserGetsSigningAndEncryptionCertificatesThatWork() throws Exception {
        Device device = newDevice("张三" + System.nanoTime());
        enroll.doNew(enroll.requestNew(form("张三", "110101199001011234")), device, "c0de", "张三", false);

        Cert sign = device.getSignCert(0);
        Cert enc = device.getEncryptCert(0);
        assertEquals("张三", sign.getSubjectItem(0, 0));
        // Subject item (7, 0) must be non-empty and equal on both certificates. The renewal test
        // expects this same value to survive renewal.
        String g = sign.getSubjectItem(7, 0);
        assertTrue(g.length() > 0);
        assertEquals(g, enc.getSubjectItem(7, 0));

        // Both key pairs are exercised. An SM3WithSM2 signature must verify against the signing
        // container's public key, and data sealed by the encryption certificate's external crypter
        // must come back through its crypter built with false.
        byte[] data = "合同".getBytes("UTF-8");
        byte[] signature = sign.createSigner("SM3WithSM2").sign(data);
        assertTrue(SoftCrypto.verify(sign.getContainer().getPubKey(true), "SM3WithSM2", data, signature));
        byte[] sealed = enc.createExtEnAsymCrypter().crypt(data);
        assertArrayEquals(data, enc.createAsymCrypter(false).crypt(sealed));
    }

    @Test
    public void renewalWaitsForPaymentThenExtendsTheSameKeys() throws Exception {
        Device device = newDevice("李四" + System.nanoTime());
        enroll.doNew(enroll.requestNew(form("李四", "")), device, "c1", "李四", false);
        Cert old = device.getSignCert(0);
        String g = old.getSubjectItem(7, 0);

        // the order, as LoginActivity places it: a charge plan, then the application signed by the certificate
        JSONObject plan = post("getChargePlanByAppid.action", "appid", "YOUR_PERSONAL_APP_ID", "onlinetype", "5")
                .getJSONArray("data").getJSONObject(0);
        // The server receives both this string and its SM3WithSM2 signature by the old
        // certificate. The nanoTime suffix makes the string differ on each run.
        String random = "r" + System.nanoTime();
        JSONObject order = post("softCertApply.action", "isEncode", "1", "certCN", g, "signCert", old.getCertB64(),
                "originalData", random, "SignData", old.createSigner("SM3WithSM2").signB64(random.getBytes("UTF-8")),
                "planid", plan.getString("PLANID"), "postponeyears", plan.getString("VALIDTIME"),
                "KEYPAYMONEY", plan.getString("KEYPAYMONEY"), "BUSINESSPAYMONEY", plan.getString("BUSINESSPAYMONEY"),
                "SIGNMONEY", plan.getString("SIGNMONEY"));
        // The acceptance number ties together the pay-state query, the payment notice and
        // doPostpone.
        String acceptNo = order.getString("acceptNo");
        // While unpaid, the pay state reports success false, and doPostpone must throw
        // ServerResponseException carrying the server's message instead of renewing.
        assertFalse(post("getPayState.action", "acceptno", acceptNo).getBoolean("success"));
        try {
            enroll.doPostpone(acceptNo, "r2", old.getContainer(), g, false);
            fail("renewed an unpaid order");
        } catch (ServerResponseException e) {
            assertEquals("订单未支付", e.getMessage());
        }

        // After the notice is posted for the same acceptno, the pay state turns true and the
        // identical doPostpone call succeeds.
        post("wxPayApp/payNotify.action", "acceptno", acceptNo, "total_fee", "6000"); // the payment service's notice
        assertTrue(post("getPayState.action", "acceptno", acceptNo).getBoolean("success"));
        enroll.doPostpone(acceptNo, "r2", old.getContainer(), g, false);

        // The certificates are read from the device again after reset, instead of reusing the
        // objects from before renewal.
        manager.reset();
        Cert renewed = device.getSignCert(0);
        assertEquals(g, renewed.getSubjectItem(7, 0));
        // Renewal keeps item (7, 0) but gives a new serial and moves notAfter out by more than 360
        // days (360 × 86400000 = 31,104,000,000 ms). The encryption certificate gets the same
        // notAfter.
        assertFalse(old.getSerialNumber().equals(renewed.getSerialNumber()));
        assertTrue(renewed.getNotAfter().getTime() - old.getNotAfter().getTime() > 360 * 86400000L);
        assertEquals(renewed.getNotAfter(), device.getEncryptCert(0).getNotAfter());
    }

    @Test
    public void requestMissingAFieldIsRefused() {
        RequestForm form = new RequestForm();
        form.SetStringItem("ProjectID", "p1");
        form.SetStringItem("UserName", "王五");
        try {
            enroll.requestNew(form);
            fail();
        } catch (ServerResponseException e) {
            assertEquals("申请表缺少DivID", e.getMessage());
        }
    }

    @Test
    public void failedEncryptionInstallLeavesTheSigningCertificate() throws Exception {
        DeviceFile made = (DeviceFile) manager.createFileDevice("赵六" + System.nanoTime(), FileType.BKS,
                ProviderManager.FileDevicePosition.Memory);
        // The created device lends only its provider and file. This DeviceFile subclass over them
        // makes createSymCrypter throw for any algorithm, so installing through it fails.
        Device device = new DeviceFile((ProviderFile) made.getProvider(), made.getFile()) {
            @Override
            public SymCrypter createSymCrypter(String alg, boolean encrypt, SKey key) {
                throw new SymCryptException("no " + alg);
            }
        };
        device.open();
        device.login("123456");
        try {
            // doNew must report the failure as CertResponseInstallException, yet the signing
            // certificate is already on the device. The encryption certificate is not, so
            // getEncryptCert(0) throws NoCertExistException.
            enroll.doNew(enroll.requestNew(form("赵六", "")), device, "c3", "赵六", false);
            fail();
        } catch (CertResponseInstallException e) {
            assertEquals("赵六", device.getSignCert(0).getSubjectItem(0, 0));
        }
        try {
            device.getEncryptCert(0);
            fail();
        } catch (NoCertExistException expected) {
        }
    }

    /** A form POST to the CA's shop, as SendRequest makes it. */
    private static JSONObject post(String path, String... kv) throws Exception {
        // Arguments are read as name, value, name, value, and only values are URL-encoded. Pairs
        // after the first are joined with '&', so ("acceptno", "A 1") becomes acceptno=A+1. An odd
        // count throws ArrayIndexOutOfBoundsException on the missing value.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(MyUrl.ONLINE_URL + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST. A 4xx or 5xx reply makes getInputStream
        // throw IOException, which fails the calling test.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the whole body byte by byte until end of stream, then parses it as one UTF-8 JSON
        // object.
        for (int b; (b = in.read()) >= 0; )
            out.write(b);
        return new JSONObject(out.toString("UTF-8"));
    }
}

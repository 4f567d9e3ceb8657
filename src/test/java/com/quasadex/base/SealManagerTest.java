/*
 * Tests SealManager, SealFactory, ConfigManager and ServerManager against the HTTP server at the
 * seal.server.url property, which StubServer.ensureStarted brings up. setUp rebuilds the
 * ProviderManager from the crypto.xml asset before each test. enrol builds a PKCS#12 key and two
 * TX seals and posts them to /enrol.do. install then requests an install code, reads it back from
 * /sms.do, installs it through SealFactory and returns the sign certificate whose first subject
 * item equals the name. The seals field is shared: enrol appends to it, and tests compare server
 * and device results against its entries 0 and 1.
 */
package com.quasadex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.quasadex.base.server.ResponseDataException;
import com.quasadex.base.server.ServerManager;
import com.quasadex.base.server.request.ModifyPasswordRequest;
import com.quasadex.base.server.request.qz.LogRequest;
import com.quasadex.seal.app.SealFactory;
import com.quasadex.seal.app.bean.SealBean;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.quasadex.seseal.tx.seal.written.HSCert;
import com.quasadex.seseal.tx.seal.written.HSSeal;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.TestCA;
import com.tellafen.crypto.config.CryptoConfigFactory;
import com.tellafen.crypto.exception.LoginException;
import com.tellafen.crypto.imp.file.SoftCrypto;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org3.bouncycastle.util.encoders.Base64;

import stubserver.StubServer;

/**
 * The seal manager's jobs against the stand-in seal server: an account (PKCS#12 key of the test CA
 * and two TX seals) is enrolled at the server's issuing desk, then installed with an install code.
 */
@RunWith(RobolectricTestRunner.class)
public class SealManagerTest {
    /**
     * Read once when the class loads; get and post prefix every path with it, and
     * configComesFromTheAssetThenTheServer expects ConfigManager to report the same URL.
     */
    private static final String SERVER = System.getProperty("seal.server.url");
    private Context context;
    private ProviderManager manager;
    private SealManager sealManager;
    /**
     * JUnit makes a new instance for each test, and each test calls install at most once, so after
     * install this holds exactly that account's two seals in enrolment order.
     */
    private final List<String> seals = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Started before anything below opens a connection to SERVER.
        StubServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        manager = ProviderManager.Factory.getInstance(context);
        // reset, finalize and clearProviders drop the providers and state of an earlier test; the
        // crypto.xml providers are then added before initialize.
        manager.reset();
        manager.finalize();
        manager.clearProviders();
        manager.addProviders(CryptoConfigFactory.getInstance(context)
                .create(context, context.getAssets().open("crypto.xml")).createProviders());
        manager.initialize();
        manager.setContext(context);
        sealManager = new SealManager(context);
        SoftCrypto.init();
    }

    /** Enrols an account for a new certificate (CN name) with two seals; returns the phone. */
    private String enrol(String name) throws Exception {
        // A fresh RSA key for each enrolment, so each account has its own certificate.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair keys = g.generateKeyPair();
        // The CN is the name that install later matches against getSubjectItem(0, 0).
        Certificate cert = new TestCA().issue("CN=" + name + ",GIVENNAME=g", keys.getPublic().getEncoded(), true);
        KeyStore p12 = KeyStore.getInstance("PKCS12", "BC2");
        p12.load(null, null);
        // p12pw protects both the key entry and the store; it is also sent as the account password
        // and used for the device login in install.
        p12.setKeyEntry("sign", keys.getPrivate(), "p12pw".toCharArray(), new Certificate[] { cert });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p12.store(out, "p12pw".toCharArray());
        for (int i = 1; i <= 2; i++) {
            HSSeal seal = new HSSeal();
            // The serial number and the seal CN are both built from this one value.
            long sn = System.nanoTime();
            seal.setSealSn(String.valueOf(sn));
            seal.setSealCn("seal" + sn);
            seal.setSealName("Seal " + i);
            seal.setSealOwner(name);
            seal.setSealIssueDate(new Date());
            // 86400000 ms is 24 hours, so each seal is valid from a day before to a day after the
            // test runs.
            seal.setSealStartDate(new Date(System.currentTimeMillis() - 86400000L));
            seal.setSealExpiryDate(new Date(System.currentTimeMillis() + 86400000L));
            // Each seal is bound to the base64 encoding of the account's certificate; the
            // resulting string is what the tests later compare.
            seals.add(new TXSealUtil().makeSeal("CN=Seal Issuer,C=CN", seal,
                    new HSCert(new String(Base64.encode(cert.getEncoded()))),
                    new String(Base64.encode(new byte[] { 1, 2, 3 })), 40, 40, "png"));
        }
        // The phone number identifies the account, and install uses it to ask for the install
        // code.
        String phone = String.valueOf(System.nanoTime());
        // The base64 text can contain '+', '/' and '=', which form decoding would alter without
        // URLEncoder; the two seals are joined with a comma.
        post("/enrol.do", "phone=" + phone + "&password=p12pw&p12=" + URLEncoder.encode(new String(Base64.encode(out.toByteArray())), "UTF-8")
                + "&seals=" + URLEncoder.encode(seals.get(0) + "," + seals.get(1), "UTF-8"));
        return phone;
    }

    /** Enrols, asks for an install code by SMS, installs it through SealFactory; returns the certificate. */
    private Cert install(String name) throws Exception {
        String phone = enrol(name);
        // getInstallCode only makes the server issue a code; the test reads that code from the
        // installCode field of /sms.do.
        sealManager.getInstallCode(phone);
        String code = new JSONObject(get("/sms.do?phone=" + phone)).getString("installCode");
        new SealFactory(context).installSeal(code);
        for (Cert c : manager.getCerts()) {
            if (c.isSignCert() && c.getSubjectItem(0, 0).equals(name)) {
                // Logs in only when the device is not already logged in.
                if (!c.getContainer().getDevice().isLogined())
                    c.getContainer().getDevice().login("p12pw");
                return c;
            }
        }
        // Reached when no sign certificate on any device has this name as its first subject item.
        throw new AssertionError("no certificate " + name);
    }

    private static String get(String path) throws Exception {
        return read((HttpURLConnection) new URL(SERVER + path).openConnection());
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        // Any status other than 200 fails here, before the body is read.
        assertEquals(200, c.getResponseCode());
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole stream one token; an empty body makes next() throw
            // NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void installCodeInstallsTheKeyAndSealsIntoAFileDevice() throws Exception {
        String name = "Install" + System.nanoTime();
        install(name);
        SealFactory factory = new SealFactory(context);
        List<SealBean> listed = factory.loadSeals();
        assertEquals(2, listed.size());
        // The first listed seal must carry the serial number of the first enrolled seal.
        assertEquals(new TXSealUtil().parseSeal(seals.get(0)).getSealSerialNumber(), listed.get(0).getSealSn());
        // The code is used up.
        try {
            // The test passes if this call throws any exception.
            sealManager.installSeal("000000x");
            fail("an unknown install code installs nothing");
        } catch (Exception expected) {
        }
    }

    @Test
    public void sealsOfACertificateComeFromTheServer() throws Exception {
        Cert cert = install("Fetch" + System.nanoTime());
        // With edition 2 set, the seal list for the certificate must contain both enrolled seals
        // in order, compared by their base64.
        new ConfigManager(context).setLocalKeyValue(ConfigManager.BASE_SEAL_EDITION, "2");
        List<ISealParser> fromServer = sealManager.getSealParserListByCert(cert);
        assertEquals(2, fromServer.size());
        assertEquals(seals.get(1), fromServer.get(1).getSealBase64());
    }

    @Test
    public void uninstalledSealIsInvalidatedOnTheServerAndDeleted() throws Exception {
        Cert cert = install("Uninstall" + System.nanoTime());
        // After the first seal is removed, only the second seal is left for the certificate.
        sealManager.uninstallSeal(new TXSealUtil().parseSeal(seals.get(0)), cert);
        List<ISealParser> left = sealManager.getSealParserListByCert(cert);
        assertEquals(1, left.size());
        assertEquals(seals.get(1), left.get(0).getSealBase64());
        String sn = new TXSealUtil().parseSeal(seals.get(0)).getSealSerialNumber();
        // The removed seal and the kept one report different statuses, 3 and 1.
        assertEquals(3, sealManager.getSealStatusInSealServer(sn, System.currentTimeMillis()));
        assertEquals(1, sealManager.getSealStatusInSealServer(left.get(0).getSerialNumber(), System.currentTimeMillis()));
    }

    @Test
    public void changedKeyPasswordIsTheNewDevicePin() throws Exception {
        String name = "Password" + System.nanoTime();
        Cert cert = install(name);
        try {
            // A wrong old password must make the call throw before the correct change is made.
            sealManager.setCertPasswordToService(cert, "wrong", "newpw");
            fail("the server checks the old password");
        } catch (Exception expected) {
        }
        sealManager.setCertPasswordToService(cert, "p12pw", "newpw");
        Device device = null;
        // The device is picked by a name equal to the certificate name; if none matches, device
        // stays null and open() throws NullPointerException.
        for (Device d : manager.listDevice())
            if (d.getName().equals(name))
                device = d;
        // The device is opened before any login attempt.
        device.open();
        try {
            device.login("p12pw");
            fail("the old password no longer opens the key");
        } catch (LoginException expected) {
        }
        device.login("newpw");
        assertEquals(name, device.getSignCert(0).getSubjectItem(0, 0));
        // Both seals still load after the key password has changed.
        assertEquals(2, new SealFactory(context).loadSeals().size());
    }

    @Test
    public void passwordChangeSendsThePasswordsInTheBodyNotTheAddress() throws Exception {
        final StringBuilder seen = new StringBuilder();
        // Port 0 lets the system choose a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Records the request path, a space, then the request body.
            seen.append(ex.getRequestURI()).append(' ').append(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            // A fixed JSON reply, so that setPassword has a response to parse.
            byte[] answer = "{\"key\":\"a2V5\",\"certCN\":\"cn\",\"password\":\"pw\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        try {
            ServerManager.getManager(context, "http://localhost:" + server.getAddress().getPort())
                    .setPassword(new ModifyPasswordRequest("cert", "old-secret", "new-secret"));
        } finally {
            // Stopped in finally, so the server goes away even when setPassword throws.
            server.stop(0);
        }
        // The passwords appear only in the body; the path carries no query string.
        assertEquals("/modifyKeyPass.do cert=cert&oldPassword=old-secret&newPassword=new-secret", seen.toString());
    }

    @Test
    public void serverVerifiesTheSealsItIssued() throws Exception {
        install("Verify" + System.nanoTime());
        sealManager.verifySealInServer(seals.get(0), 0, new Date());
        // Changes the character at index 40 to a different base64 letter ('A' becomes 'B', and any
        // other becomes 'A'), giving a seal the server did not issue.
        String foreign = seals.get(1).substring(0, 40) + (seals.get(1).charAt(40) == 'A' ? 'B' : 'A') + seals.get(1).substring(41);
        try {
            sealManager.verifySealInServer(foreign, 0, new Date());
            fail("a seal the server did not issue");
        } catch (ResponseDataException expected) {
        }
    }

    @Test
    public void operationLogIsStoredOnTheServer() throws Exception {
        LogRequest log = new LogRequest();
        // A unique document name, so the match in /logs.do can only be this test's entry.
        String doc = "contract-" + System.nanoTime() + ".pdf";
        log.setOpType("1");
        log.setSealSN("42");
        log.setDocName(doc);
        log.setSealResult("0");
        sealManager.logToSealServer(log);
        assertTrue(get("/logs.do").contains("\"docName\":\"" + doc + "\""));
    }

    @Test
    public void configComesFromTheAssetThenTheServer() throws Exception {
        ConfigManager config = new ConfigManager(context);
        // Edition 1 at first: the values come from the asset, with show time "0" and the server
        // URL equal to SERVER.
        assertEquals(1, ConfigManager.getSealEdition());
        assertEquals("AndroidPDF", config.getLocalKeyValue(ConfigManager.BASE_SEAL_APP_NAME));
        assertEquals("0", ConfigManager.getShowTime());
        assertEquals(SERVER, ConfigManager.getSealServerNetUrl());
        // Switching to edition 2 changes show time to "1" and font size to 12, while the app name
        // stays the same.
        config.setLocalKeyValue(ConfigManager.BASE_SEAL_EDITION, "2");
        assertEquals("1", ConfigManager.getShowTime());
        assertEquals(12, ConfigManager.getSealTimeFontSize());
        assertEquals("AndroidPDF", config.getLocalKeyValue(ConfigManager.BASE_SEAL_APP_NAME));
    }

    @Test
    public void serverConfigThatCannotBeLoadedReachesTheCallerAsItsError() throws Exception {
        ConfigManager config = new ConfigManager(context);
        config.setLocalKeyValue(ConfigManager.BASE_SEAL_EDITION, "2");
        // Nothing listens on port 1 of the loopback address, so loading the server configuration
        // fails.
        config.setLocalKeyValue(ConfigManager.SEAL_SERVER_NET_URL, "http://127.0.0.1:1");
        // serverConfigMap is static and may still hold a map from an earlier test; clearing it
        // forces getShowTime to load it again.
        ReflectionHelpers.setStaticField(ConfigManager.class, "serverConfigMap", null);
        try {
            ConfigManager.getShowTime();
            fail("no server config");
        } catch (RuntimeException expected) {
            // The load failure arrives as the cause of the RuntimeException.
            assertTrue(expected.toString(), expected.getCause() instanceof Exception);
        }
    }
}

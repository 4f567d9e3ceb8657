package com.wk.mobilesign.activity.IDReceive;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.quasadex.pdf.seal.PdfTestSetup;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.enroll.OnlineEnroll;
import com.tellafen.crypto.enroll.server.request.RequestForm;
import com.tellafen.identity.model.CorpInfoModel;
import com.wk.mobilesign.ServerUser;
import com.wk.mobilesign.StubHttp;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesignaar.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setField;

/**
 * Identity results and certificate issue (NewCertActivity for a person, IdentityReceiveActivity for
 * a company). The screens report the identity to the server, then look up the device through
 * CertUtil, which the licence check stops (placeholder app_license): the screen closes there. The
 * rest begins behind the licence check: the test enrols the certificate itself through the provider
 * manager and the stand-in authority, sets the screen's cert fields and sends the broadcast the
 * enrolment thread would send; the screen then binds the certificate on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CertIssueTest {
    private Application app;
    private ServerUser user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = ServerUser.login();
        SPUtils.setString("userIdentity", "0");
    }

    private JSONObject info() throws Exception {
        return JSONObject.parseObject(StubHttp.get(StubHttp.API + "interface/v1/user/getUserInfo?passCode=" + user.passCode))
                .getJSONObject("data");
    }

    /**
     * A device with certificates for name from the stand-in authority, made past the licence check; not
     * bound on the server (as ToScanActivityTest.enrol does), since binding is what the screen is checked for.
     */
    private Device enrol(String name) throws Exception {
        ProviderManager manager = PdfTestSetup.freshProviders(app);
        Device device = manager.createFileDevice(name + System.nanoTime(), FileType.BKS, ProviderManager.FileDevicePosition.Memory);
        device.open();
        device.login("123456");
        RequestForm form = new RequestForm();
        for (String[] kv : new String[][]{{"ProjectID", ""}, {"DivID", "个人"}, {"UserName", name}, {"OperatorName", name},
                {"IdentityCard", "110101199001011234"}, {"OperatorPhone", user.phone}, {"appopenmoney", "0"}, {"TOKENTYPE", "1"}}) {
            form.SetStringItem(kv[0], kv[1]);
        }
        OnlineEnroll enroll = new OnlineEnroll(app, MyUrl.ONLINE_URL);
        enroll.doNew(enroll.requestNew(form), device, "c0de", name, false);
        return device;
    }

    /** Runs the screen until the licence check stops it, then hands it the test's own certificate. */
    private <T extends Activity> T issue(Class<T> type, Intent intent, String name) throws Exception {
        Device device = enrol(name);
        final T screen = Robolectric.buildActivity(type, intent).setup().get();
        StubHttp.idleUntil(screen::isFinishing); // updateUser, then the licence refuses CertUtil's device
        assertEquals("1", info().getString("userIdentity"));
        Cert cert = device.getSignCert(0);
        setField(screen, "cert", cert);
        setField(screen, "signCertB64", cert.getCertB64());
        setField(screen, "encryptCertB64", device.getEncryptCert(0).getCertB64());
        setField(screen, "deviceType", device.getDeviceInfo().getDeviceName());
        app.sendBroadcast(new Intent("com.NewCert.success").setPackage(app.getPackageName()));
        StubHttp.idleUntil(() -> !SPUtils.getString("commonCert", "").isEmpty());
        assertEquals(cert.getSubjectItem(7, 0), SPUtils.getString("commonCert", ""));
        assertEquals(cert.getSubjectItem(7, 0), info().getString("userCertCN")); // the user's id G, as the renewal uses it
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.to.sealGuide".equals(i.getAction())));
        return screen;
    }

    @Test
    public void personVerifiedManuallyGetsACertificate() throws Exception {
        issue(NewCertActivity.class, new Intent(app, NewCertActivity.class).putExtra("fromType", 1)
                .putExtra("fullName", "张三").putExtra("cardNumber", "110101199001011234"), "张三");
        assertEquals("110101199001011234", info().getString("idCard"));
    }

    @Test
    public void companyVerifiedGetsACertificateAndTheTabs() throws Exception {
        CorpInfoModel model = new CorpInfoModel();
        setField(model, "returnCode", "0000");
        setField(model, "corpname", "Acme");
        setField(model, "fullName", "李四");
        setField(model, "cardNumber", "110101199001011234");
        IdentityReceiveActivity screen = issue(IdentityReceiveActivity.class,
                new Intent(app, IdentityReceiveActivity.class).putExtra("ITT_MODEL", model), "Acme");
        assertEquals("1", info().getString("iscompany"));
        assertEquals("Acme", SPUtils.getString("companyName", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A manual review that failed is reported as not verified, with the screen's message. */
    @Test
    public void refusedReviewIsReported() throws Exception {
        NewCertActivity person = Robolectric.buildActivity(NewCertActivity.class,
                new Intent(app, NewCertActivity.class).putExtra("fromType", 3)).setup().get();
        StubHttp.idleUntil(person::isFinishing);
        assertEquals("实名认证人工审核未通过，可点击“我的-实名认证”重新认证", ShadowToast.getTextOfLatestToast());
        IdentityReceiveActivity company = Robolectric.buildActivity(IdentityReceiveActivity.class,
                new Intent(app, IdentityReceiveActivity.class).putExtra("fromType", 1)).setup().get();
        StubHttp.idleUntil(company::isFinishing);
        assertEquals("实名认证人工审核未通过，请重新认证", ShadowToast.getTextOfLatestToast());
        assertEquals("0", info().getString("userIdentity"));
        assertEquals("1", info().getString("iscompany"));
    }
}

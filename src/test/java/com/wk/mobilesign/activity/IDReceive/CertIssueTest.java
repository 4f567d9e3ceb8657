package com.wk.mobilesign.activity.IDReceive;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.quasadex.pdf.seal.PdfTestSetup;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.enroll.OnlineEnroll;
import com.tellafen.crypto.enroll.server.request.RequestForm;
import com.tellafen.identity.VerifyActivity;
import com.wk.mobilesign.R;
import com.wk.mobilesign.ServerUser;
import com.wk.mobilesign.StubHttp;
import com.wk.mobilesign.activity.Login.RegisterSuccess3Activity;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setField;

/**
 * Real-name verification (the identity SDK's screen, started from the choice after registration)
 * and certificate issue (NewCertActivity for a person, IdentityReceiveActivity for a company).
 * The screens report the identity to the server, then look up the device through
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
        // Every test starts unverified; issue checks that this turns to "1".
        SPUtils.setString("userIdentity", "0");
    }

    private JSONObject info() throws Exception {
        // Reads the user straight from the server, bypassing the app's stored copy.
        return JSONObject.parseObject(StubHttp.get(StubHttp.API + "interface/v1/user/getUserInfo?passCode=" + user.passCode))
                .getJSONObject("data");
    }

    /**
     * A device with certificates for name from the stand-in authority, made past the licence check; not
     * bound on the server (as ToScanActivityTest.enrol does), since binding is what the screen is checked for.
     */
    private Device enrol(String name) throws Exception {
        ProviderManager manager = PdfTestSetup.freshProviders(app);
        // nanoTime gives every call a distinct device name.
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
        // The screen has reported the identity before the licence check closes it, hence the check
        // on the next line.
        StubHttp.idleUntil(screen::isFinishing); // updateUser, then the licence refuses CertUtil's device
        assertEquals("1", info().getString("userIdentity"));
        Cert cert = device.getSignCert(0);
        // Field names must match the screen's private fields. They are set before the broadcast,
        // whose receiver reads them.
        setField(screen, "cert", cert);
        setField(screen, "signCertB64", cert.getCertB64());
        setField(screen, "encryptCertB64", device.getEncryptCert(0).getCertB64());
        setField(screen, "deviceType", device.getDeviceInfo().getDeviceName());
        // setPackage keeps the broadcast to this app's receivers.
        app.sendBroadcast(new Intent("com.NewCert.success").setPackage(app.getPackageName()));
        // commonCert is stored once binding has finished.
        StubHttp.idleUntil(() -> !SPUtils.getString("commonCert", "").isEmpty());
        assertEquals(cert.getSubjectItem(7, 0), SPUtils.getString("commonCert", ""));
        assertEquals(cert.getSubjectItem(7, 0), info().getString("userCertCN")); // the user's id G, as the renewal uses it
        // "com.to.sealGuide" is sent once binding is done.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.to.sealGuide".equals(i.getAction())));
        return screen;
    }

    /**
     * The user picks a type, the SDK's screen takes the name and number (an empty field is refused
     * there) and hands its verification to the app's result screen; returns that screen's intent.
     */
    private Intent verify(boolean company, String name, String number) {
        RegisterSuccess3Activity choice = Robolectric.buildActivity(RegisterSuccess3Activity.class,
                new Intent(app, RegisterSuccess3Activity.class).putExtra("fromType", 1)).setup().get();
        choice.findViewById(company ? R.id.ll_register_success3_com : R.id.ll_register_success3_per).performClick();
        choice.findViewById(R.id.tv_register_success3_identify).performClick();
        Intent started = shadowOf(choice).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), started.getComponent().getClassName());
        VerifyActivity sdk = Robolectric.buildActivity(VerifyActivity.class, started).setup().get();
        ((EditText) sdk.findViewById(VerifyActivity.NAME_ID)).setText(name);
        // The first submit, without a number, must start nothing and show a "请输入" toast.
        sdk.findViewById(VerifyActivity.SUBMIT_ID).performClick();
        assertNull(shadowOf(sdk).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请输入"));
        ((EditText) sdk.findViewById(VerifyActivity.NUMBER_ID)).setText(number);
        sdk.findViewById(VerifyActivity.SUBMIT_ID).performClick();
        // Null if the SDK refuses the second submit, and callers then fail.
        return shadowOf(sdk).getNextStartedActivity();
    }

    @Test
    public void personVerifiedOnTheSdkScreenGetsACertificate() throws Exception {
        issue(NewCertActivity.class, verify(false, "张三", "11010519491231002X"), "张三");
        assertEquals("张三", info().getString("name"));
        assertEquals("11010519491231002X", info().getString("idCard"));
    }

    @Test
    public void companyVerifiedOnTheSdkScreenGetsACertificateAndTheTabs() throws Exception {
        IdentityReceiveActivity screen = issue(IdentityReceiveActivity.class, verify(true, "Acme", "91350100M000100Y43"), "Acme");
        assertEquals("1", info().getString("iscompany"));
        assertEquals("91350100M000100Y43", info().getString("idCard"));
        assertEquals("Acme", SPUtils.getString("companyName", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** An ID number whose check character is wrong fails: reported as not verified. */
    @Test
    public void wrongCheckCharacterIsNotVerified() throws Exception {
        NewCertActivity person = Robolectric.buildActivity(NewCertActivity.class,
                verify(false, "张三", "110101199001011234")).setup().get();
        StubHttp.idleUntil(person::isFinishing);
        assertEquals("实名认证未通过，可点击“我的-实名认证”重新认证", ShadowToast.getTextOfLatestToast());
        assertEquals("0", info().getString("userIdentity"));
    }

    /**
     * "实名认证" in the Mine tab with a verification started (realAuthId): the identity cloud answers
     * from what the SDK recorded. A code it never issued stays under review; a passed person goes on
     * to the certificate (fromType 1).
     */
    @Test
    public void startedVerificationIsLookedUpThenGetsACertificate() throws Exception {
        // The code the SDK recorded, read from its result extra "jbResult". It is later set as
        // checkRealId.
        String code = new org.json.JSONObject(verify(false, "张三", "11010519491231002X").getStringExtra("jbResult"))
                .getString("secondVerifyCode");
        SPUtils.setString("isCompany", "0");
        // A code the cloud never issued is answered as under manual review.
        user.call("v1/updateUser", "checkRealId", "never-issued");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_main_3).performClick();
        // Idles so the Mine tab is shown before its identity entry is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ServerUser.resetClick();
        main.findViewById(R.id.ll_mine_identity).performClick();
        StubHttp.idleUntil(() -> "实名认证为人工审核状态".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("实名认证为人工审核状态", ShadowToast.getTextOfLatestToast());

        user.call("v1/updateUser", "checkRealId", code);
        ServerUser.resetClick();
        main.findViewById(R.id.ll_mine_identity).performClick();
        // A one-element array, because the lambda below cannot assign a local.
        Intent[] next = new Intent[1];
        // Started intents for other screens are consumed and skipped until NewCertActivity comes.
        StubHttp.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && NewCertActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // The default 0 makes a missing fromType fail.
        assertEquals(1, next[0].getIntExtra("fromType", 0));
        issue(NewCertActivity.class, next[0], "张三");
        assertEquals("11010519491231002X", info().getString("idCard"));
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
        // The company screen sets iscompany to "1" even though the review was refused.
        assertEquals("1", info().getString("iscompany"));
    }
}

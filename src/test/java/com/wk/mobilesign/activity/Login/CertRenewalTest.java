package com.wk.mobilesign.activity.Login;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quasadex.pdf.seal.PdfTestSetup;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.TestCA;
import com.wk.mobilesign.R;
import com.wk.mobilesign.ServerUser;
import com.wk.mobilesign.StubHttp;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesignaar.activity.ToScanActivityTest;
import com.wk.mobilesignaar.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org3.bouncycastle.cert.X509CertificateHolder;
import org3.bouncycastle.cert.X509v3CertificateBuilder;
import org3.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Certificate renewal on the login screen: a certificate login (loginType "1") whose certificate ends
 * within the renewal period stops, and the sync's "com.msaar.certYanqi" brings up the fee dialog from
 * the authority's charge plans. Placing the order looks the certificate up
 * through CertUtil, which the licence check stops, so the order is placed behind that check by the
 * test, as softCertApply would, with the test's own certificate; the screen then checks the payment:
 * an unpaid order is given up after five polls, a poll that cannot reach the server keeps the order,
 * and a paid one (the test's own payNotify) goes on to the renewal, whose certificate look-up the
 * licence check stops again, so the screen says the renewal failed. Each ends without a wait dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CertRenewalTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String order(Cert cert) throws Exception {
        String random = "r" + System.nanoTime();
        return StubHttp.post(MyUrl.ONLINE_URL + "softCertApply.action", "isEncode", "1", "certCN", cert.getSubjectItem(7, 0),
                "signCert", cert.getCertB64(), "originalData", random,
                "SignData", cert.createSigner("SM3WithSM2").signB64(random.getBytes("UTF-8")), "planid", "P1",
                "postponeyears", "1", "KEYPAYMONEY", "0", "BUSINESSPAYMONEY", "50", "SIGNMONEY", "10").getString("acceptNo");
    }

    /** What wxPrePayApp keeps of an order, then the payment check the screen runs; returns what is kept after 8 s. */
    private String payState(String acceptNo) {
        SPUtils.setString("onlinePayInfo", "{\"wxPayCertType\":\"1\",\"acceptno\":\"" + acceptNo + "\"}");
        app.sendBroadcast(new Intent("com.wxPay.certYanqi").setPackage(app.getPackageName()));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return SPUtils.getString("onlinePayInfo", "");
    }

    private static boolean waitShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The device's certificate made to end in five days: the authority's, re-signed for the same subject and key. */
    private void expiring(Cert cert) throws Exception {
        X509CertificateHolder issued = new X509CertificateHolder(cert.getX509Certificate().getEncoded());
        long now = System.currentTimeMillis();
        byte[] der = new X509v3CertificateBuilder(issued.getIssuer(), BigInteger.ONE, new Date(now - 60000), new Date(now + 5 * 86400000L),
                issued.getSubject(), issued.getSubjectPublicKeyInfo())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(new TestCA().keys.getPrivate())).getEncoded();
        cert.getContainer().setCert(true, Cert.Creator.create(app, Base64.encodeToString(der, Base64.NO_WRAP)));
        com.tellafen.crypto.ProviderManager.Factory.getInstance(app).reset();
    }

    @Test
    public void expiringCertificateAtLoginThenPaymentDecides() throws Exception {
        ServerUser user = ServerUser.login();
        user.call("v1/updateUser", "userIdentity", "1");
        SPUtils.setInt("isShowPrivateAndAgreement", 1);
        PdfTestSetup.freshProviders(app);
        Cert cert = ToScanActivityTest.enrol("张三", user.phone, user.passCode).getSignCert(0);
        String unpaid = order(cert), paid = order(cert);
        expiring(cert);

        System.setProperty("setting.loginType", "1");
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.et_login_username)).setText(user.phone);
            ((EditText) login.findViewById(R.id.et_login_password)).setText("secret1");
            shadowOf(login).setCurrentFocus(login.findViewById(R.id.et_login_password));
            login.findViewById(R.id.tv_login_login).performClick();
            StubHttp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_item_cert_postpone_nianxian) != null
                    && "证书即将到期或已过期，请先延期".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("setting.loginType");
        }
        assertEquals("证书即将到期或已过期，请先延期", ShadowToast.getTextOfLatestToast());
        AlertDialog fee = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1年  ▼", ((TextView) fee.findViewById(R.id.tv_item_cert_postpone_nianxian)).getText().toString());
        assertEquals("60.0元", ((TextView) fee.findViewById(R.id.tv_item_cert_postpone_zongfeiyong)).getText().toString());

        assertEquals("", payState(unpaid));
        assertFalse("a poll's wait dialog is left", waitShown());

        String address = MyUrl.GETPAYSTATE;
        MyUrl.GETPAYSTATE = "http://127.0.0.1:1/getPayState.action";
        try {
            assertEquals(unpaid, JSONObject.parseObject(payState(unpaid)).getString("acceptno"));
        } finally {
            MyUrl.GETPAYSTATE = address;
        }
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse("the wait dialog stays after a network failure", waitShown());

        JSONObject notice = StubHttp.post(MyUrl.ONLINE_URL + "wxPayApp/payNotify.action", "acceptno", paid, "total_fee", "6000");
        assertEquals(notice.toJSONString(), true, notice.getBooleanValue("success"));
        assertEquals(paid, JSONObject.parseObject(payState(paid)).getString("acceptno"));
        assertEquals("证书延期失败", ShadowToast.getTextOfLatestToast());
        assertFalse("the wait dialog stays after the renewal failed", waitShown());
    }
}

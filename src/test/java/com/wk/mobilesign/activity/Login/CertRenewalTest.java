package com.wk.mobilesign.activity.Login;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quasadex.pdf.seal.PdfTestSetup;
import com.tellafen.crypto.Cert;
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

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Certificate renewal on the login screen ("com.msaar.certYanqi"; nothing in the tree sends it yet):
 * the fee dialog from the authority's charge plans. Placing the order looks the certificate up
 * through CertUtil, which the licence check stops, so the order is placed behind that check by the
 * test, as softCertApply would, with the test's own certificate; the screen then checks the payment:
 * an unpaid order is given up after five polls, a paid one (the test's own payNotify) goes on to the
 * renewal, whose certificate look-up the licence check stops again.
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

    @Test
    public void feeDialogThenPaymentDecides() throws Exception {
        ServerUser user = ServerUser.login();
        SPUtils.setInt("isShowPrivateAndAgreement", 1);
        PdfTestSetup.freshProviders(app);
        Cert cert = ToScanActivityTest.enrol("张三", user.phone, user.passCode).getSignCert(0);
        Robolectric.buildActivity(LoginActivity.class).setup();

        app.sendBroadcast(new Intent("com.msaar.certYanqi").setPackage(app.getPackageName())
                .putExtra("certG", cert.getSubjectItem(7, 0)).putExtra("certCN", "张三"));
        StubHttp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog fee = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1年  ▼", ((TextView) fee.findViewById(R.id.tv_item_cert_postpone_nianxian)).getText().toString());
        assertEquals("60.0元", ((TextView) fee.findViewById(R.id.tv_item_cert_postpone_zongfeiyong)).getText().toString());

        assertEquals("", payState(order(cert)));

        String paid = order(cert);
        JSONObject notice = StubHttp.post(MyUrl.ONLINE_URL + "wxPayApp/payNotify.action", "acceptno", paid, "total_fee", "6000");
        assertEquals(notice.toJSONString(), true, notice.getBooleanValue("success"));
        assertEquals(paid, JSONObject.parseObject(payState(paid)).getString("acceptno"));
    }
}

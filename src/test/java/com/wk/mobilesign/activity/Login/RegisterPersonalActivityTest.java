/*
 * Registers through the older screens, a person by phone and a company by mail, and follows each
 * into RegisterSuccessActivity. The shared success helper checks three things: this screen logs
 * the new account in, the server answers the resulting passCode with status 0, and the look-around
 * button leads to LoginActivity. It returns the identity button's label, which differs between the
 * two account types. The phone path also shows the agreement refusal; the mail path shows the
 * server refusing a wrong code.
 */
package com.wk.mobilesign.activity.Login;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.wk.mobilesign.R;
import com.wk.mobilesign.StubHttp;
import com.wk.mobilesignaar.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older registration chain: RegisterPersonal (phone) or RegisterCompanyl (mail) -> RegisterSuccess. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPersonalActivityTest {

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The success screen logs the new account in; returns the text of its identity button. */
    private static String success(Intent next) throws Exception {
        assertEquals(RegisterSuccessActivity.class.getName(), next.getComponent().getClassName());
        RegisterSuccessActivity s = Robolectric.buildActivity(RegisterSuccessActivity.class, next).setup().get();
        StubHttp.idleUntil(() -> !SPUtils.getString("passCode", "").isEmpty());
        // An index of 0 means the response body starts with status 0; a body carrying that text
        // anywhere else also fails.
        assertEquals(0, StubHttp.get(StubHttp.API + "interface/v1/user/getUserInfo?passCode=" + SPUtils.getString("passCode", ""))
                .indexOf("{\"status\":0"));
        // The label is read before the click that moves on to the login screen.
        String identify = ((TextView) s.findViewById(R.id.tv_register_success_identify)).getText().toString();
        s.findViewById(R.id.tv_register_success_look_look).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        return identify;
    }

    @Test
    public void personalByPhone() throws Exception {
        // The prefix 135 keeps these numbers apart from the 138 and 139 used by
        // Register3ActivityTest.
        String phone = "135" + String.valueOf(System.nanoTime()).substring(0, 8);
        final RegisterPersonalActivity a = Robolectric.setupActivity(RegisterPersonalActivity.class);
        type(a, R.id.et_register_personal_phone, phone);
        a.findViewById(R.id.tv_register_personal_get_code).performClick();
        StubHttp.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(a, R.id.et_register_personal_code, StubHttp.smsCode(phone));
        type(a, R.id.et_register_personal_password, "secret1");
        type(a, R.id.et_register_personal_password_confirm, "secret1");
        a.findViewById(R.id.tv_register_personal_next).performClick();
        // Checked with no wait, because the unticked agreement is refused before any request.
        assertEquals("请先同意《用户协议》", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.iv_register_personal_select).performClick();
        a.findViewById(R.id.tv_register_personal_next).performClick();
        StubHttp.idleUntil(() -> a.isFinishing());
        assertEquals("实名认证", success(shadowOf(a).getNextStartedActivity()));
        // A phone registration also leaves the isAutoLogin flag set to 1.
        assertEquals(1, SPUtils.getInt("isAutoLogin", 0));
    }

    @Test
    public void companyByMail() throws Exception {
        String mail = "reg" + System.nanoTime() + "@example.com";
        final RegisterCompanylActivity a = Robolectric.setupActivity(RegisterCompanylActivity.class);
        type(a, R.id.et_register_company_name, "Acme");
        type(a, R.id.et_register_company_mail, mail);
        a.findViewById(R.id.tv_register_company_get_code).performClick();
        StubHttp.idleUntil(() -> "验证码发送成功，请到邮箱查看".equals(ShadowToast.getTextOfLatestToast()));
        // 000000 is sent first so that the server's refusal shows before the real code is used.
        type(a, R.id.et_register_company_code, "000000");
        type(a, R.id.et_register_company_password, "secret1");
        type(a, R.id.et_register_company_password_confirm, "secret1");
        a.findViewById(R.id.iv_register_company_select).performClick();
        a.findViewById(R.id.tv_register_company_next).performClick();
        StubHttp.idleUntil(() -> !"验证码发送成功，请到邮箱查看".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, ShadowToast.getTextOfLatestToast().contains("验证码"));

        // Only the code is corrected; the name, mail and passwords typed earlier stay in place.
        type(a, R.id.et_register_company_code, StubHttp.smsCode(mail));
        a.findViewById(R.id.tv_register_company_next).performClick();
        StubHttp.idleUntil(() -> a.isFinishing());
        // A company account gets the 单位认证 label rather than the personal 实名认证.
        assertEquals("单位认证", success(shadowOf(a).getNextStartedActivity()));
        // The registered address is kept under the Email key.
        assertEquals(mail, SPUtils.getString("Email", ""));
    }
}

/*
 * Walks both password-recovery paths end to end through StubHttp: request a code, see a bad input
 * refused, submit the code the server recorded, set a new password on ConfirmPasswordActivity,
 * then log in with it through a direct POST. Server answers arrive asynchronously, so each such
 * step waits with StubHttp.idleUntil on a toast or on the screen finishing. Steps that the screen
 * refuses on its own are asserted right after the click. The phone path also shows a wrong code
 * and mismatched passwords refused; the mail path shows a malformed address refused.
 */
package com.wk.mobilesign.activity.Login;

import android.content.Intent;
import android.widget.EditText;

import com.wk.mobilesign.R;
import com.wk.mobilesign.StubHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Finding the password by phone or by mail: code, code check, new password, login with it. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    @Test
    public void newPasswordByPhone() throws Exception {
        // Eleven digits starting with 137, with the rest taken from the clock: a nanoTime
        // beginning 12345678 gives 13712345678.
        String phone = "137" + String.valueOf(System.nanoTime()).substring(0, 8);
        // The account has to exist before it can be recovered; its old password is never used
        // again.
        StubHttp.newUser(phone, "oldpass1");
        final FindPasswordActivity a = Robolectric.setupActivity(FindPasswordActivity.class);
        ((EditText) a.findViewById(R.id.et_find_password_phone)).setText(phone);
        a.findViewById(R.id.tv_find_password_get_code).performClick();
        StubHttp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.et_find_password_code)).setText("000000");
        a.findViewById(R.id.tv_find_password_next).performClick();
        // The wait ends when the toast changes from the send confirmation, which is how the
        // server's refusal of 000000 appears. The message is only checked for the word for
        // verification code.
        StubHttp.idleUntil(() -> !"发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, ShadowToast.getTextOfLatestToast().contains("验证码"));

        ((EditText) a.findViewById(R.id.et_find_password_code)).setText(StubHttp.smsCode(phone));
        // With the code the server recorded for this phone, the screen moves on and closes.
        a.findViewById(R.id.tv_find_password_next).performClick();
        StubHttp.idleUntil(() -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmPasswordActivity.class.getName(), next.getComponent().getClassName());

        final ConfirmPasswordActivity c = Robolectric.buildActivity(ConfirmPasswordActivity.class, next).setup().get();
        ((EditText) c.findViewById(R.id.et_confirm_password_1)).setText("newpass1");
        ((EditText) c.findViewById(R.id.et_confirm_password_2)).setText("newpass2");
        c.findViewById(R.id.tv_confirm_password_next).performClick();
        // The mismatch is refused by the screen itself, so the toast is checked with no wait.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.et_confirm_password_2)).setText("newpass1");
        c.findViewById(R.id.tv_confirm_password_next).performClick();
        StubHttp.idleUntil(() -> c.isFinishing());
        assertEquals(FindPasswordSuccessActivity.class.getName(),
                shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        // A login through the API with the new password that yields a passCode shows that the
        // server stored the password.
        assertNotNull(StubHttp.post("interface/v1/login", "pnoraccount", phone, "userPwd", "newpass1",
                "deviceCode", "", "appid", "").getJSONObject("data").getString("passCode"));
    }

    /** The company variant (an account registered by mail): malformed mail refused, then the mailed code. */
    @Test
    public void newPasswordByMail() throws Exception {
        String mail = "co" + System.nanoTime() + "@example.com";
        // The company account is created directly through the API: a mail code is requested, then
        // read back and used to register.
        StubHttp.post("interface/v1/getMailCodes", "email", mail, "deviceCode", "");
        StubHttp.post("interface/v1/regCompany", "email", mail, "emailVerifyCode", StubHttp.smsCode(mail),
                "userPwd", "oldpass1", "companyName", "Acme");
        final FindPasswordCompanyActivity a = Robolectric.setupActivity(FindPasswordCompanyActivity.class);
        ((EditText) a.findViewById(R.id.et_find_password_company_mail)).setText("co.example.com");
        a.findViewById(R.id.tv_find_password_company_get_code).performClick();
        // The malformed address is refused before any request, so no wait is needed.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.et_find_password_company_mail)).setText(mail);
        a.findViewById(R.id.tv_find_password_company_get_code).performClick();
        StubHttp.idleUntil(() -> "验证码发送成功，请到邮箱查看".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.et_find_password_company_code)).setText(StubHttp.smsCode(mail));
        a.findViewById(R.id.tv_find_password_company_next).performClick();
        StubHttp.idleUntil(() -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        // The confirm screen is built from this intent, so the address reaches it as the mail
        // extra.
        assertEquals(mail, next.getStringExtra("mail"));

        final ConfirmPasswordActivity c = Robolectric.buildActivity(ConfirmPasswordActivity.class, next).setup().get();
        ((EditText) c.findViewById(R.id.et_confirm_password_1)).setText("newpass1");
        ((EditText) c.findViewById(R.id.et_confirm_password_2)).setText("newpass1");
        c.findViewById(R.id.tv_confirm_password_next).performClick();
        StubHttp.idleUntil(() -> c.isFinishing());
        // Logging in by mail with the new password must return a data object.
        assertNotNull(StubHttp.post("interface/v1/login", "pnoraccount", mail, "userPwd", "newpass1",
                "deviceCode", "", "appid", "").getJSONObject("data"));
    }
}

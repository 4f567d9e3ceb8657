/*
 * Exercises the newer registration screen twice: once through to a registered, logged-in account,
 * and once through each refusal it shows. The happy path needs the SMS code the server recorded
 * and the agreement ticked. It then needs a separately built RegisterSuccess3Activity that logs in
 * with the phone and password passed as extras; success is judged by the server's user record. The
 * refusal test fills fields a step at a time, so each click fails on the next check in order:
 * empty phone, bad format, short password, mismatch, unticked agreement, and finally the server's
 * rejection of a code it never sent.
 */
package com.wk.mobilesign.activity.Login;

import android.content.Intent;
import android.widget.EditText;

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

/** Registration as a user does it: phone, SMS code from the stand-in's inbox, password, agreement. */
@RunWith(RobolectricTestRunner.class)
public class Register3ActivityTest {

    /** Started as LoginActivity's "register" link starts it. */
    private static Register3Activity open() {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Register3Activity.class)
                .putExtra("fromType", 0).putExtra("wxid", "");
        return Robolectric.buildActivity(Register3Activity.class, i).setup().get();
    }

    private static void type(Register3Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads the toast straight after the click, so it suits only refusals made on the screen
     * itself; a server refusal would still leave the previous toast as the latest.
     */
    private static String toastAfterNext(Register3Activity a) {
        a.findViewById(R.id.tv_register3_next).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registersAndLogsIn() throws Exception {
        final Register3Activity a = open();
        // The prefix 139 differs from the 138 used in the refusal test.
        String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
        type(a, R.id.et_register3_phone, phone);
        a.findViewById(R.id.tv_register3_get_code).performClick();
        StubHttp.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_register3_code, StubHttp.smsCode(phone));
        type(a, R.id.et_register3_password, "secret1");
        type(a, R.id.et_register3_password_confirm, "secret1");
        a.findViewById(R.id.iv_register3_select).performClick();
        a.findViewById(R.id.tv_register3_next).performClick();
        // Either outcome ends the wait, since only the saved phone number is checked next.
        StubHttp.idleUntil(() -> shadowOf(a).getNextStartedActivity() != null || a.isFinishing());
        assertEquals(phone, SPUtils.getString("phoneNumber", ""));

        // the success screen logs the new user in with what registration passed on
        Intent next = new Intent(a, RegisterSuccess3Activity.class).putExtra("fromType", 0)
                .putExtra("pnoraccount", phone).putExtra("userPwd", "secret1");
        // The success screen is built by hand rather than from the started intent, with the phone
        // and password this registration used.
        Robolectric.buildActivity(RegisterSuccess3Activity.class, next).setup();
        // Login has succeeded once a passCode is stored.
        StubHttp.idleUntil(() -> !SPUtils.getString("passCode", "").isEmpty());
        String passCode = SPUtils.getString("passCode", "");
        // The server's record for that passCode must carry the newly registered phone.
        assertEquals(phone, com.alibaba.fastjson.JSON.parseObject(StubHttp.get(StubHttp.API
                + "interface/v1/user/getUserInfo?passCode=" + passCode)).getJSONObject("data").getString("phoneNumber"));
    }

    @Test
    public void inputErrorsAndRefusalsAreShown() throws Exception {
        Register3Activity a = open();
        assertEquals("请输入手机号", toastAfterNext(a));
        type(a, R.id.et_register3_phone, "12345");
        assertEquals("手机号格式不正确", toastAfterNext(a));
        String phone = "138" + String.valueOf(System.nanoTime()).substring(0, 8);
        type(a, R.id.et_register3_phone, phone);
        // 000000 passes the screen's own checks and is left for the server to refuse at the end.
        type(a, R.id.et_register3_code, "000000");
        type(a, R.id.et_register3_password, "12345");
        type(a, R.id.et_register3_password_confirm, "12345");
        // The password and confirmation are both 12345, so they fail on length before they are
        // compared.
        assertEquals("密码位数不能小于6位", toastAfterNext(a));
        type(a, R.id.et_register3_password_confirm, "123456");
        // The confirmation is fixed first and the password changed to 1234567, so the length check
        // passes and only the mismatch remains.
        type(a, R.id.et_register3_password, "1234567");
        assertEquals("两次输入密码不一致", toastAfterNext(a));
        type(a, R.id.et_register3_password, "123456");
        assertEquals("请先同意《用户协议》《隐私协议》《数字证书服务协议》", toastAfterNext(a));
        a.findViewById(R.id.iv_register3_select).performClick();
        a.findViewById(R.id.tv_register3_next).performClick();
        // The agreement toast stays the latest until the server answers, so the wait ends on the
        // first other message.
        StubHttp.idleUntil(() -> !ShadowToast.getTextOfLatestToast().startsWith("请先同意"));
        // the server's refusal of a code it never sent, shown as its message
        String shown = ShadowToast.getTextOfLatestToast();
        assertEquals(true, shown.contains("验证码"));
    }
}

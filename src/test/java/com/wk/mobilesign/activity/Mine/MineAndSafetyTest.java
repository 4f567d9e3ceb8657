/*
 * Runs the Mine tab, the safety centre and their sub-screens for a freshly registered user,
 * checking both what the screens show and what the server holds afterwards through StubHttp.
 * Before each test, a new user's passCode, phone, identity and company flag are written to SPUtils
 * the way a login leaves them. mineTab builds MainActivity and switches to the Mine tab, and
 * findText locates dialog buttons by their label. Server replies arrive off the main thread, so
 * tests poll with StubHttp.idleUntil before asserting.
 */
package com.wk.mobilesign.activity.Mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesign.R;
import com.wk.mobilesign.StubHttp;
import com.wk.mobilesign.activity.Finger.FingerprintUtil;
import com.wk.mobilesign.activity.Finger.SwitchView;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesignaar.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in user's Mine tab and safety centre: profile, update check, password, seal PIN, log off. */
@RunWith(RobolectricTestRunner.class)
public class MineAndSafetyTest {
    private String phone;
    private String passCode;

    @Before
    public void login() throws Exception {
        // 136 followed by the first eight digits of System.nanoTime(), giving an 11-digit number
        // that differs from run to run.
        phone = "136" + String.valueOf(System.nanoTime()).substring(0, 8);
        // Registers the user with password secret1. The reply's data object carries the fields
        // stored below.
        JSONObject data = StubHttp.newUser(phone, "secret1");
        // what LoginActivity keeps of a login
        passCode = data.getString("passCode");
        SPUtils.setString("passCode", passCode);
        SPUtils.setString("phoneNumber", phone);
        SPUtils.setString("userIdentity", data.getString("userIdentity"));
        SPUtils.setString("isCompany", data.getString("iscompany"));
    }

    /**
     * Builds MainActivity, taps the third bottom tab, and idles the main looper once so the switch
     * takes effect. Server calls the tab starts may still be running on return.
     */
    private static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_main_3).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    private static TextView text(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    /**
     * Fetches the user's info with the passCode from setup and parses it as JSON. logOff checks
     * its status after the account is cancelled.
     */
    private JSONObject userInfo() throws Exception {
        return JSON.parseObject(StubHttp.get(StubHttp.API + "interface/v1/user/getUserInfo?passCode=" + passCode));
    }

    @Test
    public void mineShowsProfileAndOffersUpdate() throws Exception {
        // Publishes release 9.9 to the update server named by the checkupdate.url property, using
        // a POST with a one-byte body. Only the 200 reply is checked.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("checkupdate.url")
                + "/release?platform=android&appid=YOUR_APP_ID&ver=9.9&forceUpdate=false&desc=new").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(1);
        assertEquals(200, c.getResponseCode());

        final MainActivity main = mineTab();
        // The identity text is filled in from the server reply, so once it changes the profile has
        // loaded.
        StubHttp.idleUntil(() -> text(main.getWindow().getDecorView(), R.id.tv_identity_description).getText().toString().startsWith("您尚未"));
        View root = main.getWindow().getDecorView();
        assertEquals(phone, text(root, R.id.tv_mine_phone).getText().toString());
        assertEquals("个人版", text(root, R.id.tv_mine_head_description).getText().toString());
        assertEquals("实名认证", text(root, R.id.tv_mine_is_identity).getText().toString());

        // The update check goes over the network. The wait ends only when the new-version dialog's
        // name view exists.
        root.findViewById(R.id.ll_mine_check_update).performClick();
        StubHttp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_item_new_version_name) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog names the version published at the start of the test.
        assertEquals("发现新版本V9.9，是否更新？", text(dialog.getWindow().getDecorView(), R.id.tv_item_new_version_name).getText().toString());
    }

    @Test
    public void changePassword() throws Exception {
        final ModifyPwdActivity a = Robolectric.setupActivity(ModifyPwdActivity.class);
        ((EditText) a.findViewById(R.id.et_modify_pwd_old)).setText("wrong12");
        ((EditText) a.findViewById(R.id.et_modify_pwd_new)).setText("newpass1");
        ((EditText) a.findViewById(R.id.et_modify_pwd_confirm)).setText("newpass1");
        // The first attempt uses a wrong old password, and the server's refusal arrives as a
        // toast.
        a.findViewById(R.id.tv_modify_password_confirm).performClick();
        StubHttp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.et_modify_pwd_old)).setText("secret1");
        // Only the old-password field changes; the new and confirm fields still hold newpass1.
        a.findViewById(R.id.tv_modify_password_confirm).performClick();
        StubHttp.idleUntil(() -> a.isFinishing());
        // Logging in with the new password returns a data object, which shows the change reached
        // the server.
        assertNotNull(StubHttp.post("interface/v1/login", "pnoraccount", phone, "userPwd", "newpass1",
                "deviceCode", "", "appid", "").getJSONObject("data"));
    }

    /** The certificate login's build (loginType "1") shows the seal PIN row; it opens the change. */
    @Test
    public void changeSealPinFromTheSafetyRow() throws Exception {
        mineTab();
        // The property only has to be present while SafetyActivity is built. The finally block
        // clears it even if setup throws, so later tests see the default.
        System.setProperty("setting.loginType", "1");
        SafetyActivity safety;
        try {
            safety = Robolectric.setupActivity(SafetyActivity.class);
        } finally {
            System.clearProperty("setting.loginType");
        }
        View row = safety.findViewById(R.id.ll_safety_modify_pwd_of_seal);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        // Builds the PIN screen from the intent the row actually launched, so whatever extras the
        // row passes are present.
        final ModifyPwdOfSealActivity a = Robolectric.buildActivity(ModifyPwdOfSealActivity.class,
                shadowOf(safety).getNextStartedActivity()).setup().get();
        ((EditText) a.findViewById(R.id.et_modify_pwd_of_seal_new)).setText("654321");
        ((EditText) a.findViewById(R.id.et_modify_pwd_of_seal_confirm)).setText("654320");
        // The mismatch is refused at once, with no wait, so the check happens on the device.
        a.findViewById(R.id.tv_modify_password_of_seal_confirm).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_modify_pwd_of_seal_confirm)).setText("654321");
        a.findViewById(R.id.tv_modify_password_of_seal_confirm).performClick();
        StubHttp.idleUntil(() -> a.isFinishing());
        assertEquals("PIN码修改成功", ShadowToast.getTextOfLatestToast());
        // Changing 654321 to itself returns status 0, which shows the server now holds 654321 as
        // the PIN.
        assertEquals(0, StubHttp.post("interface/v1/updatePin", "passCode", passCode, "oldPin", "654321",
                "newPin", "654321").getIntValue("status"));
    }

    @Test
    public void logOff() throws Exception {
        mineTab();
        final SafetyActivity a = Robolectric.setupActivity(SafetyActivity.class);
        a.findViewById(R.id.ll_safety_logoff).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's confirm button is located by its label through findText.
        findText((ViewGroup) dialog.getWindow().getDecorView(), "确认").performClick();
        StubHttp.idleUntil(() -> a.isFinishing());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        // Logging off clears the stored passCode.
        assertEquals("", SPUtils.getString("passCode", ""));
        // The server now answers the old passCode with status 1.
        assertEquals(1, userInfo().getIntValue("status"));
    }

    @Test
    public void unbindWeChat() throws Exception {
        // Requests an SMS code, so the regOrBind call below can bind the id wx_ plus the phone to
        // this user.
        StubHttp.post("interface/v1/codes", "phoneNumber", phone, "deviceCode", "", "appid", "", "validate", "0");
        StubHttp.post("interface/v2/user/regOrBind", "phoneNumber", phone, "verifyCode", StubHttp.smsCode(phone),
                "userPwd", "", "wxid", "wx_" + phone, "appid", "");
        // Stores the same wxid locally, so the safety centre sees the binding.
        SPUtils.setString("wxid", "wx_" + phone);
        final SafetyActivity a = Robolectric.setupActivity(SafetyActivity.class);
        a.findViewById(R.id.ll_safety_unbind_wx).performClick();
        findText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        // The unbind counts as done once the stored wxid is empty.
        StubHttp.idleUntil(() -> "".equals(SPUtils.getString("wxid", "")));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // Logging in with that code now gets -404 from the server.
        assertEquals(-404, StubHttp.post("interface/v2/wx/login", "code", phone, "deviceCode", "", "appid", "")
                .getIntValue("status"));
    }

    /**
     * Fingerprint login switched on (as MainActivity's offer leaves it) shows as on in the safety
     * centre on a phone with an enrolled finger; a tap switches it off. Switching it on needs the
     * AndroidKeyStore, which Robolectric lacks.
     */
    @Test
    public void fingerprintSwitchOff() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        FingerprintUtil.setFingerPrintFlag(app, 1);
        SafetyActivity a = Robolectric.setupActivity(SafetyActivity.class);
        SwitchView sw = a.findViewById(R.id.fingerPrintLogin);
        assertTrue(sw.isChecked());
        // The tap is handled synchronously: the toast, the switch state and the stored flag are
        // all updated before the next line runs.
        sw.performClick();
        assertEquals("指纹登录已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(sw.isChecked());
        assertFalse(FingerprintUtil.getFingerPrintFlag(app));
    }

    /**
     * Depth-first search, visiting children in index order, for the first TextView whose text
     * equals s; returns null when none matches. Buttons are TextViews, so it finds them by label.
     */
    private static View findText(ViewGroup g, String s) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) {
                return v;
            }
            View found = v instanceof ViewGroup ? findText((ViewGroup) v, s) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

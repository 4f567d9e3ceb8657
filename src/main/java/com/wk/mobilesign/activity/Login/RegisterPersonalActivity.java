/*
 * Collects a phone number, SMS code and password for a personal account, checks them locally and
 * submits them to the server. Every click goes through onClick, which first copies the four
 * trimmed inputs into fields; getCode and register then read those fields, so they depend on that
 * copy having just run. After a successful register it saves the phone number, opens
 * RegisterSuccessActivity with the phone, password, a type of 0 and the isSelect value it was
 * launched with, and finishes itself. The agreement checkbox state is held in isSelect and blocks
 * submission until checked.
 */
package com.wk.mobilesign.activity.Login;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.Mine.AgreementActivity;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CountDownTimerUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.session.Setting;

public class RegisterPersonalActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvToCompany;
    private EditText etPhone;
    private EditText etCode;
    private TextView tvCode;
    private EditText etPassword;
    private EditText etPasswordConfirm;
    private ImageView ivSelect;
    private TextView tvAgreement;
    private TextView tvNext;

    /**
     * Agreement checkbox state, 0 unchecked and 1 checked; it starts unchecked, so submission is
     * refused until the user taps the box once.
     */
    private int isSelect = 0;
    /**
     * Value from the launching intent under "isSelect" (1 when absent), forwarded unchanged to
     * RegisterSuccessActivity; it is separate from the checkbox field above.
     */
    private int isSelect0;

    /**
     * Last trimmed input values, refreshed at the top of each onClick and read by getCode and
     * register.
     */
    private String phone = "";
    private String code = "";
    private String password = "";
    private String passwordConfirm = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_register_personal;
    }

    @Override
    public void initView() {
        tvToCompany = findViewById(R.id.tv_register_personal_to_company);
        etPhone = findViewById(R.id.et_register_personal_phone);
        etCode = findViewById(R.id.et_register_personal_code);
        tvCode = findViewById(R.id.tv_register_personal_get_code);
        etPassword = findViewById(R.id.et_register_personal_password);
        etPasswordConfirm = findViewById(R.id.et_register_personal_password_confirm);
        ivSelect = findViewById(R.id.iv_register_personal_select);
        tvAgreement = findViewById(R.id.tv_register_personal_agreement);
        tvNext = findViewById(R.id.tv_register_personal_next);
        tvToCompany.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        // The company-registration link is hidden when the allowRealName setting is "1" or "0";
        // any other value leaves it visible. equals is called directly on the returned setting
        // value.
        if (Setting.getSetting(getApplicationContext(), "allowRealName").equals("1")
                || Setting.getSetting(getApplicationContext(), "allowRealName").equals("0")) {
            tvToCompany.setVisibility(View.GONE);
        }

        // Prepares the base class's progress dialog with a please-wait message; it is only shown
        // when the register request starts.
        createMyDialog("请稍候···");

        isSelect0 = getIntent().getIntExtra("isSelect", 1);

    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        // Inputs are read on every click, even for buttons that don't use them, so the fields
        // match what is on screen when getCode or register runs.
        phone = etPhone.getText().toString().trim();
        code = etCode.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        passwordConfirm = etPasswordConfirm.getText().toString().trim();
        switch (view.getId()) {
            //跳转至企业注册
            case R.id.tv_register_personal_to_company:
                // Switching to company registration replaces this screen instead of stacking on
                // top of it.
                startActivity(new Intent(this, RegisterCompanylActivity.class));
                finish();
                break;
            case R.id.tv_register_personal_get_code://验证码按钮倒计时60s
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!WKUtils.isPhone(phone)) {
                    Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                //手机号符合规则，发送验证码
                getCode();
                // The countdown runs 60000 ms in 1000 ms ticks and starts right after the request
                // is sent, before its result is known.
                new CountDownTimerUtils(tvCode, 60000, 1000).start();//时间单位毫秒
                break;
            case R.id.iv_register_personal_select://切换勾选状态
                // Flips between the two states, swapping the icon so it always matches isSelect.
                if (isSelect == 0) {
                    ivSelect.setImageResource(R.mipmap.img_checked);
                    isSelect = 1;
                } else {
                    ivSelect.setImageResource(R.mipmap.img_unchecked);
                    isSelect = 0;
                }
                break;
            //进入用户协议说明
            case R.id.tv_register_personal_agreement:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.tv_register_personal_next://下一步
                // Checks run in a fixed order and stop at the first failure, so only one toast
                // appears: phone present, phone format, code, password, confirmation, length of at
                // least 6, match, then agreement. Example: password "12345" with the same
                // confirmation passes the emptiness checks and stops at the length check.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!WKUtils.isPhone(phone)) {
                    Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(passwordConfirm)) {
                    Toast.makeText(this, "请输入确认密码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (password.length() < 6) {
                    Toast.makeText(this, "密码位数不能小于6位", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!password.equals(passwordConfirm)) {
                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_LONG).show();
                    return;
                }
                if (isSelect == 0) {
                    Toast.makeText(this, "请先同意《用户协议》", Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog is shown before the request starts; both register callbacks hide it
                // again.
                showMyDialog();
                register();
                break;
        }

    }

    //手机号请求验证码
    private void getCode() {
        // The device id comes from shared preferences, with an empty string if it was never
        // stored; the app id comes from string resources.
        String deviceId = SPUtils.getString("deviceId", "");
        final String appId = getString(R.string.ms_appid);
        SendRequest.CODES(phone, deviceId, appId, "1", new MOkCallBack() {
            @Override
            public void onSuccess(String str) {
                Log.e("wkSuccess", str);
                // A body containing "html>" is taken as an HTML page rather than JSON, so it is
                // not parsed and a toast asks the user to reopen.
                if (str.contains("html>")) {
                    Toast.makeText(RegisterPersonalActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mainBean = JSON.parseObject(str, MainBean.class);
                // Status 0 means the code was sent; otherwise the server message is shown, and +
                // "" turns a null message into the text "null".
                if (mainBean.getStatus() == 0) {
                    Toast.makeText(RegisterPersonalActivity.this, "发送成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RegisterPersonalActivity.this, mainBean.getMsg() + "", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(RegisterPersonalActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void register() {
        SendRequest.Register(phone, code, password, new MOkCallBack() {
            @Override
            public void onSuccess(String str) {
                // Hidden first so the dialog closes on every success path, including the HTML and
                // error-status branches.
                hideMyDialog();
                Log.e("wkSuccess", str);
                if (str.contains("html>")) {
                    Toast.makeText(RegisterPersonalActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mainBean = JSON.parseObject(str, MainBean.class);
                if (mainBean.getStatus() == 0) {
                    // The phone number is stored for later screens, and the password travels in
                    // the intent so RegisterSuccessActivity can log in with it.
                    SPUtils.setString("phoneNumber", phone);
                    startActivity(new Intent(RegisterPersonalActivity.this, RegisterSuccessActivity.class)
                            .putExtra("isSelect", isSelect0)
                            .putExtra("type", 0)
                            .putExtra("pnoraccount", phone)
                            .putExtra("userPwd", password));
                    // Finishing removes the form so pressing back from the next screen does not
                    // return to it.
                    finish();
                } else {
                    Toast.makeText(RegisterPersonalActivity.this, mainBean.getMsg() + "", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(RegisterPersonalActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }
}

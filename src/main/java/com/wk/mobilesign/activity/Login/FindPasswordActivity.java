/*
 * Runs the phone number step of password recovery. The user requests an SMS code and types it, and
 * once the server accepts the code, ConfirmPasswordActivity is opened with the phone, mail and
 * code. Each click first re-reads the phone and code inputs into fields, and getCode and checkCode
 * then use those fields to build their requests. The code button is disabled while its request is
 * pending and starts a 60 second countdown only after a status of 0. Checking the code shows a
 * waiting dialog that both callbacks hide. mail is never filled in here, so it is forwarded at its
 * initial value.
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
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CountDownTimerUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.MainBean;

/**
 * 手机号找回密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private EditText etPhone, etCode;
    private TextView tvCode, tvNext, tvToCompany;

    private String phone = "";
    private String mail = "";
    private String code = "";

    @Override
    public void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_find_password_back);
        etPhone = (EditText) findViewById(R.id.et_find_password_phone);
        etCode = (EditText) findViewById(R.id.et_find_password_code);
        tvCode = (TextView) findViewById(R.id.tv_find_password_get_code);
        tvNext = (TextView) findViewById(R.id.tv_find_password_next);
        tvToCompany = (TextView) findViewById(R.id.tv_find_password_to_company);

        ivBack.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvToCompany.setOnClickListener(this);
        // The link to mailbox recovery is wired to this listener but hidden, so it cannot be
        // tapped unless it is made visible again.
        tvToCompany.setVisibility(View.GONE);

        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // The inputs are read on every click, including the back button, so the fields always hold
        // the latest trimmed text before any branch uses them.
        phone = etPhone.getText().toString().trim();
        code = etCode.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_find_password_back:
                finish();
                break;
            case R.id.tv_find_password_get_code:
                // Phone validation is the same in both branches: empty input is rejected first,
                // and then WKUtils.isPhone decides whether the format is accepted.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(FindPasswordActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                } else if (!WKUtils.isPhone(phone)) {
                    Toast.makeText(FindPasswordActivity.this, "手机号格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                // Disabling the button before sending keeps repeated taps from firing several code
                // requests; both callbacks turn it back on.
                tvCode.setClickable(false);
                getCode();
                break;
            case R.id.tv_find_password_next:
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(FindPasswordActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                } else if (!WKUtils.isPhone(phone)) {
                    Toast.makeText(FindPasswordActivity.this, "手机号格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                // The code is only checked for being non-empty here; whether it is right is
                // decided by the server in checkCode.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(FindPasswordActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                showMyDialog();
                checkCode();
                break;
            case R.id.tv_find_password_to_company:
                startActivity(new Intent(FindPasswordActivity.this,FindPasswordCompanyActivity.class));
                finish();
                break;
        }
    }

    private void getCode() {
        // The stored device id falls back to the given default when none has been saved.
        String deviceId = SPUtils.getString("deviceId", "");
        String appid = getString(R.string.ms_appid);
        SendRequest.CODES(phone, deviceId, appid, "0", new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                tvCode.setClickable(true);
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    Toast.makeText(FindPasswordActivity.this,"无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean b = JSON.parseObject(result, MainBean.class);
                if (b.getStatus() == 0) {
                    // The countdown gets the button, a total of 60 * 1000 = 60000 ms and a 1000 ms
                    // step, and it starts only after the server accepts the request.
                    new CountDownTimerUtils(tvCode, 60 * 1000, 1000).start();
                    Toast.makeText(FindPasswordActivity.this, "发送成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(FindPasswordActivity.this, b.getMsg() + "", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                tvCode.setClickable(true);
                Log.e("wkFailure", error.toString());
                Toast.makeText(FindPasswordActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void checkCode() {
        // The trimmed code read at click time is what gets verified and is later passed on as
        // verifyCode.
        SendRequest.verifyCode(phone, code, mail, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    Toast.makeText(FindPasswordActivity.this,"无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean b = JSON.parseObject(result, MainBean.class);
                if (b.getStatus() == 0) {
                    // The next screen reads these three extras by the same keys, so renaming one
                    // here needs the same change there.
                    startActivity(new Intent(FindPasswordActivity.this,ConfirmPasswordActivity.class)
                            .putExtra("phone",phone)
                            .putExtra("mail",mail)
                            .putExtra("verifyCode",code)
                    );
                    finish();
                } else {
                    Toast.makeText(FindPasswordActivity.this, b.getMsg() + "", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                hideMyDialog();
                Log.e("wkFailure", error.toString());
                Toast.makeText(FindPasswordActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_find_password;
    }
}

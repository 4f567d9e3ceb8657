/*
 * Runs the mailbox step of password recovery. The user requests a code by mail and types it, and
 * after the server accepts it, ConfirmPasswordActivity is opened with the phone, mail and code.
 * Each click re-reads the mail and code inputs into fields that getCode and checkCode use. Unlike
 * the phone flow, the send button is not disabled, and its 60 second countdown starts right after
 * the request is issued, whatever the response. phone is never assigned here, so it keeps its
 * initial value in both the check request and the extras.
 */
package com.wk.mobilesign.activity.Login;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
 * 企业找回密码
 */
public class FindPasswordCompanyActivity extends BaseActivity implements View.OnClickListener {

    private EditText etMail, etCode;
    private TextView tvCode, tvNext;

    private String phone = "";
    private String mail = "";
    private String code = "";

    @Override
    public void initView() {
        etMail = (EditText) findViewById(R.id.et_find_password_company_mail);
        etCode = (EditText) findViewById(R.id.et_find_password_company_code);
        tvCode = (TextView) findViewById(R.id.tv_find_password_company_get_code);
        tvNext = (TextView) findViewById(R.id.tv_find_password_company_next);

        tvCode.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Reading both inputs before the switch means every branch sees the current trimmed text.
        mail = etMail.getText().toString().trim();
        code = etCode.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_find_password_company_get_code:
                // An empty mail is rejected before WKUtils.isEmail checks its format, and the same
                // two checks guard both buttons.
                if (TextUtils.isEmpty(mail)) {
                    Toast.makeText(FindPasswordCompanyActivity.this, "请输入邮箱", Toast.LENGTH_LONG).show();
                    return;
                } else if (!WKUtils.isEmail(mail)) {
                    Toast.makeText(FindPasswordCompanyActivity.this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                // The countdown starts as soon as the request is sent, with 60 * 1000 = 60000 ms
                // in 1000 ms steps, so it runs even when the request later fails or returns an
                // error status.
                getCode();
                new CountDownTimerUtils(tvCode,60 * 1000,1000).start();
                break;
            case R.id.tv_find_password_company_next:
                if (TextUtils.isEmpty(mail)) {
                    Toast.makeText(FindPasswordCompanyActivity.this, "请输入邮箱", Toast.LENGTH_LONG).show();
                    return;
                } else if (!WKUtils.isEmail(mail)) {
                    Toast.makeText(FindPasswordCompanyActivity.this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the presence of the code is checked locally; whether it is correct is left
                // to the server.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(FindPasswordCompanyActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                showMyDialog();
                checkCode();
                break;
        }
    }

    private void getCode() {
        // Falls back to the given default when no device id has been stored.
        String deviceId = SPUtils.getString("deviceId", "");
        SendRequest.getMailCodes(mail, deviceId, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                // An HTML page in place of JSON is reported to the user instead of being parsed.
                if (result.contains("html>")) {
                    Toast.makeText(FindPasswordCompanyActivity.this,"无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean b = JSON.parseObject(result, MainBean.class);
                if (b.getStatus() == 0) {
                    Toast.makeText(FindPasswordCompanyActivity.this, "验证码发送成功，请到邮箱查看", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(FindPasswordCompanyActivity.this, b.getMsg() + "", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.e("wkFailure", error.toString());
                Toast.makeText(FindPasswordCompanyActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void checkCode() {
        // This is the same verifyCode call the phone flow uses, here with the mail filled in.
        SendRequest.verifyCode(phone, code, mail, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    Toast.makeText(FindPasswordCompanyActivity.this,"无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean b = JSON.parseObject(result, MainBean.class);
                if (b.getStatus() == 0) {
                    // ConfirmPasswordActivity reads these extras by these exact keys.
                    startActivity(new Intent(FindPasswordCompanyActivity.this,ConfirmPasswordActivity.class)
                            .putExtra("phone",phone)
                            .putExtra("mail",mail)
                            .putExtra("verifyCode",code)
                    );
                    finish();
                } else {
                    Toast.makeText(FindPasswordCompanyActivity.this, b.getMsg() + "", Toast.LENGTH_LONG).show();
                }
            }

            // Hiding the dialog here as well keeps it from staying on screen when the check
            // request fails.
            @Override
            public void onFailure(Throwable error) {
                hideMyDialog();
                Log.e("wkFailure", error.toString());
                Toast.makeText(FindPasswordCompanyActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_find_password_company;
    }
}

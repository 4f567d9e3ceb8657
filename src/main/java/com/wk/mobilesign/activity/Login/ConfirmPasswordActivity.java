/*
 * Takes the phone, mail and verification code handed over by a password recovery screen, checks a
 * new password typed twice, and sends all four with the app id to SendRequest.findBackPwd. While
 * the request runs, the waiting dialog created in initView is shown, and both callbacks hide it. A
 * status of 0 in the parsed MainBean opens FindPasswordSuccessActivity and closes this screen. Any
 * other status shows the server message, and a network failure asks the user to check the network.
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
import com.wk.mobilesignaar.bean.MainBean;

public class ConfirmPasswordActivity extends BaseActivity implements View.OnClickListener{

    private EditText etPassword1,etPassword2;
    private TextView tvNext;

    private String phone = "";
    private String mail = "";
    private String verifyCode = "";

    private String password1 = "";
    private String password2 = "";

    @Override
    public void initView() {
        etPassword1 = (EditText) findViewById(R.id.et_confirm_password_1);
        etPassword2 = (EditText) findViewById(R.id.et_confirm_password_2);
        tvNext = (TextView) findViewById(R.id.tv_confirm_password_next);
        tvNext.setOnClickListener(this);
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        // getStringExtra returns null when an extra is absent, so these fields can hold null
        // despite their empty defaults.
        phone = getIntent().getStringExtra("phone");
        mail = getIntent().getStringExtra("mail");
        verifyCode = getIntent().getStringExtra("verifyCode");
    }

    @Override
    public void onClick(View v) {
        // Both inputs are trimmed before any check, so "  abc123 " counts as six characters and
        // leading or trailing spaces never become part of the password.
        password1 = etPassword1.getText().toString().trim();
        password2 = etPassword2.getText().toString().trim();
        switch (v.getId()){
            case R.id.tv_confirm_password_next:
                // The checks run in order and stop at the first failure: empty new password, then
                // fewer than 6 characters ("abc12" has 5 and is rejected), then empty repeat, then
                // a mismatch.
                if(TextUtils.isEmpty(password1)){
                    Toast.makeText(ConfirmPasswordActivity.this,"请输入新密码",Toast.LENGTH_LONG).show();
                    return;
                }
                if(password1.length() < 6){
                    Toast.makeText(ConfirmPasswordActivity.this,"密码位数不能小于6位",Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(password2)){
                    Toast.makeText(ConfirmPasswordActivity.this,"请输入重复密码",Toast.LENGTH_LONG).show();
                    return;
                }
                if(!password1.equals(password2)){
                    Toast.makeText(ConfirmPasswordActivity.this,"两次密码输入不一致",Toast.LENGTH_LONG).show();
                    return;
                }
                //更换密码
                showMyDialog();
                String appid = getString(R.string.ms_appid);
                SendRequest.findBackPwd(phone, verifyCode, password1, mail, appid, new MOkCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        hideMyDialog();
                        Log.e("wkSuccess",result);
                        // A body containing "html>" is treated as a page rather than JSON and is
                        // not parsed.
                        if (result.contains("html>")) {
                            Toast.makeText(ConfirmPasswordActivity.this,"无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                            return;
                        }
                        MainBean b = JSON.parseObject(result,MainBean.class);
                        if(b.getStatus() == 0){
                            startActivity(new Intent(ConfirmPasswordActivity.this,FindPasswordSuccessActivity.class));
                            finish();
                        }else{
                            // Concatenating with "" shows the text "null" when the message is
                            // missing, instead of failing.
                            Toast.makeText(ConfirmPasswordActivity.this, b.getMsg() + "", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        hideMyDialog();
                        Log.e("wkFailure",error.toString());
                        Toast.makeText(ConfirmPasswordActivity.this,"请检查网络", Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }

    @Override
    public int intiLayout(){
        return R.layout.activity_confirm_password;
    }
}

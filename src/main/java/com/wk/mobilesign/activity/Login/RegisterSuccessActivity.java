/*
 * Shows the success screen after personal registration and immediately logs the new user in with
 * the phone and password carried in the intent, saving the auto-login choice and the pass code on
 * success. The identify button starts personal or company verification depending on the type
 * extra, and the other button returns to LoginActivity; both close this screen.
 */
package com.wk.mobilesign.activity.Login;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesign.R;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.IdentityUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.bean.LoginBean;

public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvIdentify;
    private TextView tvLookLook;

    /**
     * Forwarded from the registration screen (1 if absent) and stored as isAutoLogin after a
     * successful login.
     */
    private int isSelect;
    private int type = -1;

    @Override
    public int intiLayout() {
        return R.layout.activity_register_success;
    }

    @Override
    public void initView() {
        tvIdentify = findViewById(R.id.tv_register_success_identify);
        tvLookLook = findViewById(R.id.tv_register_success_look_look);
        tvIdentify.setOnClickListener(this);
        tvLookLook.setOnClickListener(this);
        isSelect = getIntent().getIntExtra("isSelect", 1);
        // 0 comes from personal registration; any other value, including the -1 default, labels
        // the button for company verification and starts that flow.
        type = getIntent().getIntExtra("type", -1);
        if (type == 0) {
            tvIdentify.setText("实名认证");
        } else {
            tvIdentify.setText("单位认证");
        }
        "1".equals(getResources().getString(R.string.check_card_is_used));
    }

    @Override
    public void initData() {
        // Closes the login screen held in a static reference, so the back stack no longer contains
        // it.
        if (LoginActivity.loginActivity != null) {
            LoginActivity.loginActivity.finish();
        }
        SendRequest.Login(getIntent().getStringExtra("pnoraccount"),
                getIntent().getStringExtra("userPwd"),
                SPUtils.getString("deviceId", ""),
                getString(R.string.ms_appid),
                new MOkCallBack() {
                    @Override
                    public void onSuccess(String str) {
                        // the response carries the pass code, so its body is not logged
                        Log.e("wkSuccess", "login response received");
                        // An HTML body is only logged, with no toast, and nothing is stored.
                        if (str.contains("html>")) {
                            Log.e("wk", "无法从后台拿到数据，请尝试重新打开");
                            return;
                        }
                        LoginBean loginBean = JSON.parseObject(str, LoginBean.class);
                        // Only status 0 stores anything; here that is the auto-login flag and pass
                        // code, not the user id or identity.
                        if (loginBean.getStatus() == 0) {
                            SPUtils.setInt("isAutoLogin", isSelect);
                            SPUtils.setString("passCode", loginBean.getData().getPassCode());

                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e("wkFailure", throwable.toString());
                        Toast.makeText(RegisterSuccessActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register_success_identify://实名认证

                if (type == 0) {
                    IdentityUtils.identityPerson(this);
                } else {
                    IdentityUtils.identityCompany(this);
                }
                // The screen closes after starting verification, whichever type was used.
                finish();
                break;
            case R.id.tv_register_success_look_look://先看看
                // The login screen is opened again because initData finished the previous one.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }
}

/*
 * Shows the last screen of password recovery, opened after a successful reset, with one tappable
 * text that simply closes it.
 */
package com.wk.mobilesign.activity.Login;

import android.view.View;
import android.widget.TextView;

import com.wk.mobilesign.R;
import com.wk.mobilesign.baseUI.BaseActivity;

public class FindPasswordSuccessActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvToLogin;

    @Override
    public void initView() {
        tvToLogin = (TextView) findViewById(R.id.tv_find_password_success_to_login);
        tvToLogin.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * No new login screen is started; finish only removes this activity from the back stack.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_find_password_success_to_login:
                //回到登录页面
                finish();
                break;
        }
    }

    @Override
    public int intiLayout(){
        return R.layout.activity_find_password_success;
    }
}

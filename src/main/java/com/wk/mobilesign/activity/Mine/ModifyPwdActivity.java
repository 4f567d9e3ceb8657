/*
 * Lets the user change their login password. The confirm button hides the soft keyboard and runs
 * modifyPwd, which checks the three fields in a fixed order. Only when all checks pass does it
 * show the waiting dialog and send the change request with the stored passCode and the app id. The
 * callback hides the dialog and toasts the server message, and it closes the screen when the
 * status is 0; a network failure only shows a toast.
 */
package com.wk.mobilesign.activity.Mine;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesign.R;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.bean.MainBean;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etNewPwd2;
    private TextView tvConfirm;

    @Override
    public int intiLayout() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    public void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_modify_pwd_back);
        etOldPwd = (EditText) findViewById(R.id.et_modify_pwd_old);
        etNewPwd = (EditText) findViewById(R.id.et_modify_pwd_new);
        etNewPwd2 = (EditText) findViewById(R.id.et_modify_pwd_confirm);
        tvConfirm = (TextView) findViewById(R.id.tv_modify_password_confirm);

        ivBack.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void initData() {

        // Prepares the "please wait" dialog that modifyPwd shows before the request and that both
        // callbacks hide.
        createMyDialog("请稍候···");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_modify_pwd_back:
                finish();
                break;
            case R.id.tv_modify_password_confirm:
                // The keyboard is closed first so it does not cover the validation toasts or the
                // dialog that follow.
                hideKeyboard(this);
                modifyPwd();
                break;
        }
    }

    private void modifyPwd() {

        // Inputs are trimmed, so " abc123 " counts as "abc123" in every check and is sent that
        // way.
        String oldPwd = etOldPwd.getText().toString().trim();
        String newPwd = etNewPwd.getText().toString().trim();
        String newPwd2 = etNewPwd2.getText().toString().trim();

        // Gives an empty string when no passCode has been saved; the value is sent unchanged.
        String passCode = SPUtils.getString("passCode", "");

        // Checks stop at the first failure with a toast, in this order: old empty, new empty, new
        // same as old, new shorter than 6, confirmation empty, confirmation different. For
        // example, old "abc123" with new "abc12" passes the equality check and fails the length
        // check.
        if (TextUtils.isEmpty(oldPwd)) {
            Toast.makeText(ModifyPwdActivity.this, "请输入原密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(ModifyPwdActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (newPwd.equals(oldPwd)) {
            Toast.makeText(ModifyPwdActivity.this, "新密码不能与原密码相同", Toast.LENGTH_LONG).show();
            return;
        }
        if (newPwd.length() < 6) {
            Toast.makeText(ModifyPwdActivity.this, "密码位数不能小于6位", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(newPwd2)) {
            Toast.makeText(ModifyPwdActivity.this, "请输入确认新密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (!newPwd.equals(newPwd2)) {
            Toast.makeText(ModifyPwdActivity.this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
            return;
        }

        showMyDialog();
        SendRequest.changePwd(oldPwd, newPwd, passCode, "", "", getString(R.string.ms_appid), new MOkCallBack() {
            @Override
            public void onSuccess(String res) {
                hideMyDialog();
                Log.e("wkSuccess", res);
                // A reply containing "html>" is taken as an HTML page instead of JSON and is not
                // parsed.
                if (res.contains("html>")) {
                    Toast.makeText(ModifyPwdActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // The server message is shown whatever the status; only status 0 closes the
                    // screen.
                    MainBean bean = JSON.parseObject(res, MainBean.class);
                    Toast.makeText(ModifyPwdActivity.this, bean.getMsg() + "", Toast.LENGTH_LONG).show();
                    if (bean.getStatus() == 0) {
                        ModifyPwdActivity.this.finish();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideMyDialog();
                Log.e("wkFailure", t.toString());
                Toast.makeText(ModifyPwdActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    //隐藏键盘
    public void hideKeyboard(Activity activity) {
        // A null activity, a missing input service or any thrown exception makes this a silent
        // no-op.
        if (activity != null) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            activity.getWindow().getDecorView().getWindowToken(), 0);
                }
            } catch (Exception e) {
            }
        }
    }

}

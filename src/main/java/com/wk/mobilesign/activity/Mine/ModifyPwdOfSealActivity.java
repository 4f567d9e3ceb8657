/*
 * Lets the user set a new seal password. The confirm button runs modifyPwd, which checks the two
 * new-password fields and then calls updatePin with the stored passCode, the fixed string "123456"
 * and the new password. When the reply is JSON with status 0, it triggers a click on the main
 * screen's ll4 view and closes this screen. Every other outcome only shows a toast.
 */
package com.wk.mobilesign.activity.Mine;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.bean.MainBean;

public class ModifyPwdOfSealActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private EditText etNewPwd;
    private EditText etNewPwd2;
    private TextView tvConfirm;

    @Override
    public int intiLayout() {
        return R.layout.activity_modify_pwd_of_seal;
    }

    @Override
    public void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_modify_pwd_of_seal_back);
        etNewPwd = (EditText) findViewById(R.id.et_modify_pwd_of_seal_new);
        etNewPwd2 = (EditText) findViewById(R.id.et_modify_pwd_of_seal_confirm);
        tvConfirm = (TextView) findViewById(R.id.tv_modify_password_of_seal_confirm);

        ivBack.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void initData() {

        // Prepares the "please wait" dialog that is shown while the updatePin request runs.
        createMyDialog("请稍候···");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_modify_pwd_of_seal_back:
                finish();
                break;
            case R.id.tv_modify_password_of_seal_confirm:  //保存
                modifyPwd();
                break;
        }
    }

    private void modifyPwd() {

        // Trimmed, so leading and trailing spaces are not part of the password that is checked and
        // sent.
        String newPwd = etNewPwd.getText().toString().trim();
        String newPwd2 = etNewPwd2.getText().toString().trim();

        String passCode = SPUtils.getString("passCode", "");

        // Stops at the first failed check with a toast: new password empty, shorter than 6 (so
        // "12345" fails), confirmation empty, or the two fields differing.
        if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(ModifyPwdOfSealActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (newPwd.length() < 6) {
            Toast.makeText(ModifyPwdOfSealActivity.this, "密码位数不能小于6位", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(newPwd2)) {
            Toast.makeText(ModifyPwdOfSealActivity.this, "请输入确认新密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (!newPwd.equals(newPwd2)) {
            Toast.makeText(ModifyPwdOfSealActivity.this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
            return;
        }

        showMyDialog();

        // The second argument is always the literal "123456", never user input; only the third
        // carries the new password.
        SendRequest.updatePin(passCode, "123456", newPwd, new MOkCallBack() {
            @Override
            public void onSuccess(String res) {
                hideMyDialog();
                Log.e("wkSuccess", res);
                // An "html>" reply means no usable JSON came back, so nothing is parsed and the
                // screen stays open.
                if (res.contains("html>")) {
                    Toast.makeText(ModifyPwdOfSealActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    MainBean bean = JSON.parseObject(res, MainBean.class);
                    Toast.makeText(ModifyPwdOfSealActivity.this, bean.getMsg() + "", Toast.LENGTH_LONG).show();
                    if (bean.getStatus() == 0) {
                        // Relies on the static MainActivity.mainActivity being set, and runs ll4's
                        // own click handling on the main screen before this screen finishes.
                        MainActivity.mainActivity.ll4.performClick();
                        ModifyPwdOfSealActivity.this.finish();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The dialog is hidden on failure too, so it does not stay up after the request
                // ends.
                hideMyDialog();
                Log.e("wkFailure", t.toString());
                Toast.makeText(ModifyPwdOfSealActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }
}

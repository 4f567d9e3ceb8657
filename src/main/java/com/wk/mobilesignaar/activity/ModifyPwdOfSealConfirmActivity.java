/*
 * Confirms a seal-password change started elsewhere. It shows a fixed message, and tapping confirm
 * opens a progress dialog and sends passCode and serviceNo through SendRequest.modifyPwdOfSeal.
 * The reply is read as a generic JSON object instead of a bean, and its status and msg decide the
 * toast. The screen closes after a handled reply or a network failure.
 */
package com.wk.mobilesignaar.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;

public class ModifyPwdOfSealConfirmActivity extends BaseActivity {

    private String passCode = "";
    private String serviceNo = "";

    private TextView tvMsg;
    private TextView tvConfirm;

    @Override
    public int intiLayout() {
        return R.layout.activity_modify_pwd_of_seal_confirm;
    }

    @Override
    public void initView() {
        tvMsg = findViewById(R.id.tv_modify_pwd_of_seal_confirm_msg);
        tvConfirm = findViewById(R.id.tv_modify_pwd_of_seal_confirm_confirm);

        // The dialog is created on each click, immediately before it is shown and the request
        // starts; the callbacks hide it.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMyDialog("请稍候···");
                showMyDialog();
                confirm();
            }
        });
    }

    @Override
    public void initData() {
        passCode = getIntent().getStringExtra("passCode");
        serviceNo = getIntent().getStringExtra("serviceNo");
        // This relies on initView having bound tvMsg; the message is fixed and does not depend on
        // the extras.
        tvMsg.setText("冀时签正在通过PC端数字证书助手修改盖章密码，请确认操作");
    }

    private void confirm() {
        SendRequest.modifyPwdOfSeal(getApplicationContext(), passCode, serviceNo, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess", result);
                // HTML or empty replies return without finish, so the user can confirm again; the
                // dialog was already hidden above.
                if (result.contains("html>") || TextUtils.isEmpty(result)) {
                    Toast.makeText(ModifyPwdOfSealConfirmActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject resultJson = JSON.parseObject(result);
                // getIntValue gives 0 when "status" is absent, so a reply with no status field is
                // shown as success.
                if (0 == resultJson.getIntValue("status")) {
                    Toast.makeText(ModifyPwdOfSealConfirmActivity.this, "数据发送成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ModifyPwdOfSealConfirmActivity.this, "" + resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                }
                // The screen closes whatever the status once a JSON reply is handled.
                finish();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(ModifyPwdOfSealConfirmActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}

/*
 * Fetches the signing and encryption certificates that match commonCert through CertUtil and sends
 * both as Base64, with passCode and serviceNo, through SendRequest.getCert. There is no user
 * confirmation step. The progress dialog created in initView is shown for the request and hidden
 * in both callbacks. A missing certificate or a failure to read either Base64 form ends with a
 * toast and finish, without any request.
 */
package com.wk.mobilesignaar.activity;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.CertUtil;

public class GetCertActivity extends BaseActivity {

    private String passCode = "";
    private String serviceNo = "";
    private String commonCert = "";

    private String signCertB64 = "";
    private String encryptCertB64 = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_get_cert;
    }

    @Override
    public void initView() {
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        passCode = getIntent().getStringExtra("passCode");
        serviceNo = getIntent().getStringExtra("serviceNo");
        commonCert = getIntent().getStringExtra("commonCert");


        Cert cert = CertUtil.getSignCert(GetCertActivity.this, commonCert);
        Cert encCert = CertUtil.getEncryptCert(GetCertActivity.this, commonCert);

        // Both certificates are required; if either lookup returns null, nothing is sent.
        if (null != cert && null != encCert) {


            try {

                signCertB64 = cert.getCertB64();
                encryptCertB64 = encCert.getCertB64();
                // getCert runs inside the try, so an exception thrown synchronously while starting
                // the request also produces the "B64 failed" toast and closes the screen.
                getCert();
            } catch (Exception e) {
                Toast.makeText(GetCertActivity.this, "证书B64获取失败", Toast.LENGTH_LONG).show();
                finish();
            }

        } else {
            Toast.makeText(GetCertActivity.this, "证书不存在", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void getCert() {
        showMyDialog();
        SendRequest.getCert(GetCertActivity.this, passCode, serviceNo, signCertB64, encryptCertB64, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess", result);
                // The HTML check runs before the emptiness check; both paths return without
                // finish, leaving the screen open.
                if (result.contains("html>")) {
                    Toast.makeText(GetCertActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }

                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(GetCertActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }


                MainBean bean = JSON.parseObject(result, MainBean.class);
                // Status 0 counts as success; any other value shows the server's msg, and a
                // missing msg displays as "null".
                if (bean.getStatus() == 0) {
                    Toast.makeText(GetCertActivity.this, "数据发送成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(GetCertActivity.this, "" + bean.getMsg(), Toast.LENGTH_LONG).show();

                }
                // The screen closes once a JSON reply has been handled, whatever its status.
                finish();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(GetCertActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                // A network failure also closes the screen, after hiding the dialog.
                finish();
            }
        });

    }
}

/*
 * Reads the task's passCode, certificate key, service number, app name and Base64 data from the
 * intent. It looks up the matching sign certificate through CertUtil and closes at once with a
 * toast when none is found. On confirm it shows the progress dialog, opens the certificate's
 * device and signs the decoded data. It then posts the Base64 signature with passCode and
 * serviceNo through SendRequest.signGongGongZiYuan. Each outcome hides the dialog and shows a
 * toast, and the screen closes on every path except an HTML reply.
 */
package com.wk.mobilesignaar.activity;

import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.CertUtil;

/**
 * Signs a public-resource task's data (dataB64) with the sign certificate on confirm and sends
 * the signature to the backend (opType 111; the signing twin of DecryptGongGongZiYuanActivity).
 */
public class SignGongGongZiYuanActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvAppName, tvConfirm;
    private Cert signCert = null;
    private String passCode = "";
    private String commonCert = "";
    private String serviceNo = "";
    private String appName = "";
    private String dataB64 = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_sign;
    }

    @Override
    public void initView() {
        tvAppName = (TextView) findViewById(R.id.tv_sign_app_name);
        tvConfirm = (TextView) findViewById(R.id.tv_sign_confirm);
        tvConfirm.setOnClickListener(this);
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        passCode = getIntent().getStringExtra("passCode");
        commonCert = getIntent().getStringExtra("commonCert");
        serviceNo = getIntent().getStringExtra("serviceNo");
        appName = getIntent().getStringExtra("appName");
        dataB64 = getIntent().getStringExtra("dataB64");

        // commonCert selects which stored certificate is used; initView has already run, so
        // tvAppName exists when the title is set below.
        signCert = CertUtil.getSignCert(SignGongGongZiYuanActivity.this, commonCert);
        if (signCert == null) {
            Toast.makeText(SignGongGongZiYuanActivity.this, "证书不存在", Toast.LENGTH_LONG).show();
            finish();
        } else {
            tvAppName.setText(appName + "签名确认");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sign_confirm) {
            showMyDialog();
            sign();
        }
    }

    /**
     * Everything from opening the device to posting the request sits in one try. A failure in
     * device access, Base64 decoding or signing lands in the catch, which hides the dialog and
     * closes the screen instead of sending.
     */
    private void sign() {
        try {
            Device device = signCert.getContainer().getDevice();
            device.open();
            device.login("123456");
            // RSA certificates sign with SHA1WithRSA and all others with SM3WithSM2; the input is
            // dataB64 decoded, so the signature covers the raw bytes and not their Base64 text.
            byte[] signature = signCert.sign(signCert.isRSACert() ? "SHA1WithRSA" : "SM3WithSM2",
                    Base64.decode(dataB64, Base64.NO_WRAP));
            // NO_WRAP keeps the signature on one line with no newline characters, the same flag
            // used to decode the input.
            String signV = Base64.encodeToString(signature, Base64.NO_WRAP);

            SendRequest.signGongGongZiYuan(SignGongGongZiYuanActivity.this, passCode, serviceNo, signV, new MOkCallBack() {
                @Override
                public void onSuccess(String s) {
                    hideMyDialog();
                    Log.e("wkSuccess", s);
                    // A body containing "html>" is taken as an HTML page rather than JSON: it is
                    // not parsed, and the screen stays open.
                    if (!s.contains("html>")) {
                        MainBean mainBean = JSON.parseObject(s, MainBean.class);
                        // Status 0 means the backend accepted the signature; otherwise its msg is
                        // shown, and the "" + turns a null msg into the text "null".
                        if (mainBean.getStatus() == 0) {
                            Toast.makeText(SignGongGongZiYuanActivity.this, "数据发送成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SignGongGongZiYuanActivity.this, "" + mainBean.getMsg(), Toast.LENGTH_LONG).show();
                        }
                        finish();
                    } else {
                        Toast.makeText(SignGongGongZiYuanActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    hideMyDialog();
                    Log.e("wkFailure", e.toString());
                    Toast.makeText(SignGongGongZiYuanActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        } catch (Exception e) {
            hideMyDialog();
            Log.e("wkException", e.toString());
            Toast.makeText(SignGongGongZiYuanActivity.this, "签名失败", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}

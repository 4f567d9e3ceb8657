/*
 * Pairs this device using its signing and encryption certificates. initData finds both
 * certificates for commonCert through CertUtil and stores their Base64 forms, or closes with a
 * toast if either is missing or unreadable. On confirm, peidui sends passCode, serviceNo, the
 * saved deviceId, both certificate strings and the Bluetooth adapter name as the device name. The
 * dialog is shown during the request, and the screen closes after a handled reply or a network
 * failure.
 */
package com.wk.mobilesignaar.activity;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.CertUtil;
import com.wk.mobilesignaar.utils.SPUtils;

public class PeiDuiActivity extends BaseActivity {

    private String passCode = "";
    private String serviceNo = "";
    private String commonCert = "";
    private String appName = "";
    private String signCertB64 = "";
    private String encryptCertB64 = "";

    private TextView tvAppName;
    private TextView tvConfirm;

    @Override
    public int intiLayout() {
        return R.layout.activity_peidui;
    }

    @Override
    public void initView() {
        // Only created here; peidui shows it and the callbacks hide it.
        createMyDialog("请稍候···");

        tvAppName = findViewById(R.id.tv_peidui_app_name);
        tvConfirm = findViewById(R.id.tv_peidui_confirm);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                peidui();
            }
        });
    }

    @Override
    public void initData() {
        passCode = getIntent().getStringExtra("passCode");
        serviceNo = getIntent().getStringExtra("serviceNo");
        commonCert = getIntent().getStringExtra("commonCert");
        appName = getIntent().getStringExtra("appName");

        // The label is set to fixed text; the appName extra is read but not displayed.
        tvAppName.setText("正在连接");
        //获取签名证书和加密证书
        Cert signCert = CertUtil.getSignCert(PeiDuiActivity.this, commonCert);
        Cert encCert = CertUtil.getEncryptCert(PeiDuiActivity.this, commonCert);

        // Both certificates must exist; otherwise the screen closes before the confirm button can
        // send empty strings.
        if (null != signCert && null != encCert) {


            try {

                signCertB64 = signCert.getCertB64();
                encryptCertB64 = encCert.getCertB64();
            } catch (Exception e) {
                Toast.makeText(PeiDuiActivity.this, "证书B64获取失败", Toast.LENGTH_LONG).show();
                finish();
            }

        } else {
            Toast.makeText(PeiDuiActivity.this, "证书不存在", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void peidui() {
        showMyDialog();
        // An empty string is sent when no deviceId was ever stored.
        String device_id = SPUtils.getString("deviceId", "");
        // This fallback is sent when reading the adapter name throws, for example when
        // getDefaultAdapter returns null on a device without Bluetooth.
        String device_name = "手机";
        try {
            device_name = BluetoothAdapter.getDefaultAdapter().getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SendRequest.peidui(PeiDuiActivity.this, passCode, serviceNo, device_id, signCertB64, encryptCertB64, device_name, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess", result);
                // HTML and empty replies return without finish, so the user can confirm again.
                if (result.contains("html>")) {
                    Toast.makeText(PeiDuiActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(PeiDuiActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }


                MainBean bean = JSON.parseObject(result, MainBean.class);
                // Status 0 means success; any other status shows the server's msg, or "null" if it
                // is absent.
                if (bean.getStatus() == 0) {
                    Toast.makeText(PeiDuiActivity.this, "数据发送成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PeiDuiActivity.this, "" + bean.getMsg(), Toast.LENGTH_LONG).show();

                }
                // The screen closes once a JSON reply has been handled, whatever its status.
                finish();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(PeiDuiActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}

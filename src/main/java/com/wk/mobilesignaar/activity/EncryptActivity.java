/*
 * Runs an encryption confirmation. initData reads the request values from the intent and searches
 * the encryption certificates reported by the CertUtil provider manager for one whose subject item
 * (7, 0) equals commonCert. It keeps that certificate's encoded X.509 form as single-line Base64
 * in certB64. If no certificate matches, it sends result code "-2" through the short qrCodeSign
 * overload, and the callback closes the screen. Otherwise it shows the app name, and the confirm
 * button sends certB64 with serviceNo, passCode and commonCert; the screen closes after any parsed
 * reply or network failure.
 */
package com.wk.mobilesignaar.activity;

import android.text.TextUtils;
import android.util.Base64;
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

import java.util.ArrayList;
import java.util.List;

public class EncryptActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These defaults are overwritten in initData by intent extras, and getStringExtra yields null
     * for an absent key, so after initData they hold whatever the caller sent.
     */
    private String passCode = "";
    private String commonCert = "";
    private String serviceNo = "";
    private String appName = "";
    /**
     * Stays "" unless a matching certificate is found; both the existence check in initData and
     * onClick treat an empty value as "no certificate".
     */
    private String certB64 = "";//证书base64

    private TextView tvAppName;
    private TextView tvConfirm;

    @Override
    public int intiLayout() {
        return R.layout.activity_encrypt;
    }

    @Override
    public void initView() {
        tvAppName = findViewById(R.id.tv_encrypt_app_name);
        tvConfirm = findViewById(R.id.tv_encrypt_confirm);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void initData() {
        passCode = getIntent().getStringExtra("passCode");
        commonCert = getIntent().getStringExtra("commonCert");
        serviceNo = getIntent().getStringExtra("serviceNo");
        appName = getIntent().getStringExtra("appName");


        //获取加密证书
        List<Cert> certList = new ArrayList<Cert>();
        try {
            // The manager is reset before counting, then certificates are fetched by index from 0
            // to num - 1 and collected in certList before any matching is done.
            CertUtil.getProviderManager(this).reset();
            int num = CertUtil.getProviderManager(this).getEncryptCertCount();
            for (int i = 0; i < num; i++) {
                certList.add(CertUtil.getProviderManager(this).getEncryptCert(i));
            }
            // There is no break, so if several certificates match commonCert, the last match in
            // index order wins.
            for (int k = 0; k < certList.size(); k++) {
                if (commonCert.equals(certList.get(k).getSubjectItem(7, 0))) {
                    // NO_WRAP keeps the Base64 text on one line with no newline characters before
                    // it is sent in the request.
                    certB64 = Base64.encodeToString(certList.get(k).getX509Certificate().getEncoded(), Base64.NO_WRAP);
                }
            }
        } catch (Exception e) {
            // An exception is only logged; certB64 keeps whatever value was set before the
            // failure, so a match found earlier still counts.
            Log.e("wkException", e.toString());
        }

        //判断证书是否存在
        if (TextUtils.isEmpty(certB64)) {
            Toast.makeText(this, "证书不存在", Toast.LENGTH_LONG).show();
            // The status is reported to the server instead of showing the confirm screen;
            // qrCodeSign2's callbacks call finish on both success and failure.
            qrCodeSign2("-2", "证书不存在");
        } else {
            // This is reached only when certB64 is non-empty; it relies on initView having bound
            // tvAppName.
            tvAppName.setText(appName + "加密确认");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_encrypt_confirm) {
            // A second guard. The button is still clickable while the "-2" report from initData is
            // pending, and this keeps an empty certificate from being sent.
            if (certB64.equals("")) {
                Toast.makeText(this, "证书base64为空", Toast.LENGTH_LONG).show();
            } else {
                encrypt();
            }
        }
    }

    private void encrypt() {
        SendRequest.qrCodeSign(getApplicationContext(), serviceNo, passCode, commonCert, "", "", certB64, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                // A reply containing "html>" is taken as an HTML page rather than JSON. This path
                // returns without finish, so the screen stays open for another try.
                if (result.contains("html>")) {
                    Toast.makeText(EncryptActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean bean = JSON.parseObject(result, MainBean.class);
                if (bean == null) {
                    Toast.makeText(EncryptActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                // Status 0 means success; any other status shows the server's msg, and "" + null
                // prints "null" when msg is absent.
                if (bean.getStatus() == 0) {
                    Toast.makeText(EncryptActivity.this, "数据发送成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(EncryptActivity.this, "" + bean.getMsg(), Toast.LENGTH_LONG).show();

                }
                // The screen closes after either status, but not on the HTML or null-bean paths
                // above.
                finish();
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(EncryptActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * 向服务端发送异常提示
     */
    private void qrCodeSign2(String resultCode, String resultMsg) {
        // The reply content is ignored; both callbacks close the screen, so the error report ends
        // the activity whatever the outcome.
        SendRequest.qrCodeSign(getApplicationContext(), serviceNo, passCode, resultCode, resultMsg, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                finish();
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());
                finish();
            }
        });
    }

}

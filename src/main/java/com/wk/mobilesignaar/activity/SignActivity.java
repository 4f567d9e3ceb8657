/*
 * Confirms a request carried by the intent and signs its data with a matching certificate from the
 * provider. initData reads serviceNo, passCode, commonCert, opType, appName and originalB64, looks
 * for the signing cert whose subject item matches commonCert, closes the screen if none matches,
 * and otherwise titles the screen by opType. The confirm button calls sign, which Base64-decodes
 * originalB64, signs it and posts the Base64 signature through SendRequest.qrCodeSign. When opType
 * is 10, originalB64 is a comma-separated list whose pieces are signed one by one. The screen
 * closes after a server reply, after a network failure, or after any exception while signing.
 */
package com.wk.mobilesignaar.activity;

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

import org2.bouncycastle.util.encoders.Base64;

public class SignActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only by initData's certificate search; sign relies on it being non-null, which initData
     * ensures by closing the screen otherwise.
     */
    private Cert signCert;
    private TextView tvAppName, tvConfirm;
    private String passCode = "", commonCert = "", serviceNo = "", appName = "", originalB64 = "", pdfJson = "";
    /**
     * Stays -1 when the intent has no opType; then no title is set and sign takes the single-block
     * branch.
     */
    private int opType = -1;

    @Override
    public int intiLayout() {
        return R.layout.activity_sign;
    }

    @Override
    public void initView() {
        tvAppName = findViewById(R.id.tv_sign_app_name);
        tvConfirm = findViewById(R.id.tv_sign_confirm);

        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void initData() {
        passCode = getIntent().getStringExtra("passCode");
        commonCert = getIntent().getStringExtra("commonCert");
        serviceNo = getIntent().getStringExtra("serviceNo");
        opType = getIntent().getIntExtra("opType", -1);
        appName = getIntent().getStringExtra("appName");
        originalB64 = getIntent().getStringExtra("originalB64");
        //每次打开证书列表这里都要判断
        try {
            List<Cert> bjCAcerList = new ArrayList<>();
            // The provider is reset before counting, so the list reflects the certificates present
            // right now.
            CertUtil.getProviderManager(this).reset();
            int certCount = CertUtil.getProviderManager(this)
                    .getSignCertCount();
            for (int i = 0; i < certCount; i++) {
                Cert cert = CertUtil.getProviderManager(this).getSignCert(i);
                bjCAcerList.add(cert);
            }
            // The loop does not break, so if several certificates match, the last one wins. A null
            // commonCert throws here, the exception is caught, signCert stays null and the screen
            // closes.
            for (int i = 0; i < bjCAcerList.size(); i++) {
                if (commonCert.equals(bjCAcerList.get(i).getSubjectItem(7, 0))) {
                    signCert = bjCAcerList.get(i);
                }
            }
        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }
        if (signCert == null) {
            Toast.makeText(SignActivity.this, "证书不存在", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // opType values other than 0, 1, 6, 10 and 15 leave the title text unchanged.
            if (opType == 0) {
                //登录确认
                tvAppName.setText(appName + "登录确认");
            } else if (opType == 1) {
                //签名确认
                tvAppName.setText(appName + "签名确认");
            } else if (opType == 6) {
                //注册确认
                tvAppName.setText(appName + "注册确认");
            } else if (opType == 10) {
                //快速签名确认
                tvAppName.setText(appName + "签名确认");
            } else if (opType == 15) {
                tvAppName.setText(appName + "撤章确认");
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_sign_confirm) {
            //签名
            sign();
        }
    }


    private void sign() {
        if (opType == 10) {
            //快速签名
            try {
                // The device must be opened and logged into before signCert.sign can use its key.
                signCert.getContainer().getDevice().open();
                signCert.getContainer().getDevice().login("123456");

                //以英文逗号分割
                String[] strArr = originalB64.split(",");
                String signed64 = "";
                for (int i = 0; i < strArr.length; i++) {
                    byte[] binSigned = Base64.decode(strArr[i]);
                    // An RSA cert uses SHA1WithRSA; any other cert uses SM3WithSM2, without the
                    // SM2 check made in the other branch.
                    byte[] binSign = signCert.sign(signCert.isRSACert() ? "SHA1WithRSA" : "SM3WithSM2", binSigned);
                    String signedStr = new String(Base64.encode(binSign), "utf-8");
                    // The signatures are rejoined in input order, so "A,B" produces "sigA,sigB".
                    signed64 += (i == 0 ? "" : ",") + signedStr;
                }

                SendRequest.qrCodeSign(getApplicationContext(), serviceNo, passCode, commonCert, signed64, "", "", new MOkCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("wkSuccess", result);
                        // An HTML reply returns without calling finish, so the screen stays open
                        // for another try.
                        if (result.contains("html>")) {
                            Toast.makeText(SignActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                            return;
                        }
                        MainBean mainBean = JSON.parseObject(result, MainBean.class);
                        if (mainBean.getStatus() == 0) {
                            Toast.makeText(SignActivity.this, "数据发送成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SignActivity.this, "" + mainBean.getMsg(), Toast.LENGTH_LONG).show();
                        }
                        SignActivity.this.finish();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e("wkFailure", t.toString());
                        Toast.makeText(SignActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                        SignActivity.this.finish();
                    }
                });
            } catch (Exception e) {
                Log.e("wkException", e.toString());
                finish();
            }
        } else {
            // If the cert is neither RSA nor SM2, this stays zero-length and its Base64 encoding
            // is what gets sent.
            byte[] binSig = new byte[0];
            try {
                // Decoding happens before the device is opened, so malformed Base64 throws at once
                // and the catch closes the screen.
                byte[] waitSignOrigin = Base64.decode(originalB64);
                signCert.getContainer().getDevice().open();
                signCert.getContainer().getDevice().login("123456");

                if (signCert.isRSACert()) {
                    binSig = signCert.sign("SHA1WithRSA", waitSignOrigin);
                } else {
                    if (signCert.isSM2Cert()) {
                        binSig = signCert.sign("SM3WithSM2", waitSignOrigin);
                    }
                }
                String signature = new String(Base64.encode(binSig), "utf-8");
                SendRequest.qrCodeSign(getApplicationContext(), serviceNo, passCode, commonCert, signature, "", "", new MOkCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("wkSuccess", result);
                        // As in the quick-sign branch, an HTML reply keeps the screen open; every
                        // other reply, or a failure, closes it.
                        if (result.contains("html>")) {
                            Toast.makeText(SignActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                            return;
                        }
                        MainBean mainBean = JSON.parseObject(result, MainBean.class);
                        if (mainBean.getStatus() == 0) {
                            Toast.makeText(SignActivity.this, "数据发送成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SignActivity.this, "" + mainBean.getMsg(), Toast.LENGTH_LONG).show();
                        }
                        SignActivity.this.finish();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e("wkFailure", t.toString());
                        Toast.makeText(SignActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                        SignActivity.this.finish();
                    }
                });
            } catch (Exception e) {
                Log.e("wkException", e.toString());
                finish();
            }
        }
    }
}

/*
 * Runs a two-phase decryption round trip for a QR-code signing session identified by serviceNo.
 * initData picks the device encryption certificate whose subject item matches commonCert. On
 * confirm, qrCodeSign uploads that certificate while type is 0, and its success path starts
 * getSignResult. getSignResult polls every 4 seconds until the server returns both skey and nkey.
 * decrypt then unwraps both envelopes with the certificate, uses the nkey plaintext as a
 * DESede/CBC key to decrypt the skey plaintext, sets type to 1, and sends the result through
 * qrCodeSign, whose success path then finishes. A decryption failure is reported through
 * qrCodeSign2 instead.
 */
package com.wk.mobilesignaar.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.Pkcs7;
import com.tellafen.crypto.SKey;
import com.tellafen.crypto.SymCrypter;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.GetUnSignBean;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.CertUtil;

import java.util.ArrayList;
import java.util.List;

public class DecryptActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvAppName,tvConfirm;
    private String passCode = "";
    private String commonCert = "";
    private String serviceNo = "";
    private String appName = "";
    private String skey = "";
    private String nkey = "";
    private Cert cryptCert = null;
    /**
     * qrCodeSign reads this on success: 0 continues to getSignResult, 1 shows "data sent" and
     * finishes.
     */
    private int type = 0; // 默认是需要获取签名结果的二维码，类型为1则不需要获取签名返回结果
    private byte[] miwen;
    /**
     * Cipher spec passed to createSymCrypter in decrypt.
     */
    private static String alg = "DESede/CBC/PKCS5Padding";
    /**
     * Schedules the 4-second polling retries; onDestroy removes any pending ones.
     */
    private Handler handler = new Handler();
    @Override
    public int intiLayout() {
        return R.layout.activity_decrypt;
    }

    @Override
    public void initView() {
        tvAppName = (TextView) findViewById(R.id.tv_decrypt_app_name);
        tvConfirm = (TextView) findViewById(R.id.tv_decrypt_confirm);
        tvConfirm.setOnClickListener(this);
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        passCode = getIntent().getStringExtra("passCode");
        commonCert = getIntent().getStringExtra("commonCert");
        serviceNo = getIntent().getStringExtra("serviceNo");
        appName = getIntent().getStringExtra("appName");
        try {
            List<Cert> certList = new ArrayList<>();
            // The provider is reset before the encryption certificates are counted and read.
            CertUtil.getProviderManager(DecryptActivity.this).reset();
            int encryptCount = CertUtil.getProviderManager(DecryptActivity.this).getEncryptCertCount();
            for (int i = 0; i < encryptCount; i++) {
                certList.add(CertUtil.getProviderManager(DecryptActivity.this).getEncryptCert(i));
            }
            for (int i = 0; i < certList.size(); i++) {
                // Later matches overwrite earlier ones, so the last certificate whose subject item
                // equals commonCert wins. A null commonCert throws here; the exception is caught
                // and leaves cryptCert null.
                if (commonCert.equals(certList.get(i).getSubjectItem(7,0))){
                    cryptCert = certList.get(i);
                }
            }
        } catch (Exception e) {
            Log.e("wkException",e.toString());
        }
        // With no matching certificate the screen reports "certificate does not exist" and closes.
        if (cryptCert == null){
            Toast.makeText(DecryptActivity.this, "证书不存在", Toast.LENGTH_LONG).show();
            finish();
        }else{
            tvAppName.setText(appName + "解密确认");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_decrypt_confirm) {
            showMyDialog();
            try {
                // First phase: no ciphertext, only the base64 DER encoding of the encryption
                // certificate.
                qrCodeSign("", Base64.encodeToString(cryptCert.getX509Certificate().getEncoded(), Base64.NO_WRAP));
            } catch (Exception e) {
                hideMyDialog();
                Log.e("wkException",e.toString());
                Toast.makeText(DecryptActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Polls for the wrapped keys. A non-HTML response with status 0 but a missing key reschedules
     * itself in 4000 ms. A non-zero status or a network failure closes the screen. An HTML body or
     * an unparsable result stops polling with a toast but leaves the activity open.
     */
    private void getSignResult(){
        SendRequest.getSignResult(getApplicationContext(), passCode, serviceNo, new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.e("wkSuccess","onSuccess");
                if (!s.contains("html>")){
                    GetUnSignBean getUnSignBean = JSON.parseObject(s, GetUnSignBean.class);
                    if (getUnSignBean == null) {
                        Toast.makeText(DecryptActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (getUnSignBean.getStatus() == 0){
                        skey = getUnSignBean.getData().getSkey();
                        nkey = getUnSignBean.getData().getNkey();
                        // Both keys must be non-empty; one without the other counts as not ready
                        // yet.
                        if (!TextUtils.isEmpty(skey) && !TextUtils.isEmpty(nkey)){
                            decrypt(); // 解密
                        }else{
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getSignResult();
                                }
                            }, 4000);
                        }
                    }else{
                        hideMyDialog();
                        Toast.makeText(DecryptActivity.this, "" + getUnSignBean.getMsg(), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }else{
                    Toast.makeText(DecryptActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure",e.toString());
                Toast.makeText(DecryptActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Opens and logs in to the device holding cryptCert. It unenvelopes nkey to get the symmetric
     * key bytes, named "skey_ms", and skey to get the data, then decrypts the data with that key
     * using alg. The base64 plaintext goes back to the server as the second phase.
     */
    private void decrypt(){
        try {
            // 解密
            Device deviceCrypt = cryptCert.getContainer().getDevice();
            deviceCrypt.open();
            deviceCrypt.login("123456");
            byte[] envelope = Base64.decode(nkey,Base64.NO_WRAP);
            byte[] unenvelop = Pkcs7.unenvelop(envelope, cryptCert);
            envelope = Base64.decode(skey,Base64.NO_WRAP);
            byte[] miwenKey = Pkcs7.unenvelop(envelope, cryptCert);
            SKey sKey = new SKey("skey_ms", unenvelop);
            SymCrypter symCrypter = deviceCrypt.createSymCrypter(alg, false, sKey);
            miwen = symCrypter.symCrypt(miwenKey);

            // type must be set before the call so the success path finishes instead of polling
            // again.
            type = 1;
            qrCodeSign(Base64.encodeToString(miwen,Base64.NO_WRAP), "");
        } catch (Exception e) {
            Log.e("wkException",e.toString());
            Toast.makeText(DecryptActivity.this, "解密失败", Toast.LENGTH_LONG).show();
            // Any exception is reported to the server as status "-1" with a message, and
            // qrCodeSign2 then closes the screen.
            qrCodeSign2("-1","P7解密失败");
        }
    }

    private void qrCodeSign(String ciphertextB64, String encryptCert){
        SendRequest.qrCodeSign(getApplicationContext(), serviceNo, passCode, commonCert, "", ciphertextB64, encryptCert, new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.e("wkSuccess",s);
                if (!s.contains("html>")){
                    MainBean mainBean = JSON.parseObject(s, MainBean.class);
                    if (mainBean.getStatus() == 0){
                        if (type == 1){
                            Toast.makeText(DecryptActivity.this, "数据发送成功", Toast.LENGTH_LONG).show();
                            finish();
                        }else{
                            getSignResult();
                        }
                    }else{
                        Toast.makeText(DecryptActivity.this, "" + mainBean.getMsg(), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }else{
                    Toast.makeText(DecryptActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure",e.toString());
                Toast.makeText(DecryptActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
    /**
     * Sends only a status and message; the screen finishes whether the request succeeds or fails.
     */
    private void qrCodeSign2(String status,String msg){
        SendRequest.qrCodeSign(getApplicationContext(), serviceNo, passCode, status,msg,new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.e("wkSuccess",s);
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure",e.toString());
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}

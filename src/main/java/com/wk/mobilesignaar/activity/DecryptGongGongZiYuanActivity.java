/*
 * Performs a single-step decryption for a session whose ciphertext and wrapped key arrive in the
 * launch intent. initData loads the intent extras and looks up the encryption certificate matching
 * commonCert through CertUtil, closing the screen if there is none. On confirm, decrypt uses the
 * certificate's private key to recover both the content and the session key. It then decrypts the
 * content with that key in DESede ECB mode and posts the base64 result with
 * SendRequest.decryptGongGongZiYuan.
 */
package com.wk.mobilesignaar.activity;

import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.AsymCrypter;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.SKey;
import com.tellafen.crypto.SymCrypter;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.CertUtil;

public class DecryptGongGongZiYuanActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvAppName,tvConfirm;
    private Cert cryptCert = null;
    private String passCode = "";
    private String commonCert = "";
    private String serviceNo = "";
    private String appName = "";
    /**
     * Base64 without line wrapping; it is decoded with NO_WRAP in decrypt.
     */
    private String cipherTextB64 = "";
    /**
     * Also base64; once decrypted with the certificate's private key it becomes the DESede key.
     */
    private String sessionKey = "";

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
        cipherTextB64 = getIntent().getStringExtra("cipherTextB64");
        sessionKey = getIntent().getStringExtra("sessionKey");

        // Returns the encryption certificate paired with commonCert, or null, which ends the
        // screen below.
        cryptCert = CertUtil.getEncryptCert(DecryptGongGongZiYuanActivity.this, commonCert);

        if (cryptCert == null){
            Toast.makeText(DecryptGongGongZiYuanActivity.this, "证书不存在", Toast.LENGTH_LONG).show();
            finish();
        }else{
            tvAppName.setText(appName + "解密确认");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_decrypt_confirm) {
            showMyDialog();
            decrypt();
        }
    }

    private void decrypt(){
        try {
            // ①打开加密证书所在设备并登录，创建非对称解密对象
            Device deviceCrypt = cryptCert.getContainer().getDevice();
            deviceCrypt.open();
            deviceCrypt.login("123456");

            // The same asymmetric crypter unwraps both the content and the session key.
            AsymCrypter crypter = cryptCert.createAsymCrypter(false);
            // ②用AsymCrypter的crypt()方法，使用用户加密证书私钥解密
            byte[] srcContent =
                    crypter.crypt(Base64.decode(cipherTextB64, Base64.NO_WRAP));
            Log.e("wk","1111");
            // ③用AsymCrypter的crypt()方法，使用用户加密证书私钥解密
            byte[] symmKey = crypter.crypt(Base64.decode(sessionKey, Base64.NO_WRAP));
            Log.e("wk","2222");
            // ④通过Device的createSymCrypter()方法创建对称加解密对象，模式选择ECB
            SymCrypter sym = deviceCrypt.createSymCrypter(
                    "DESede/ECB/PKCS5Padding", false, new SKey("skey_ms", symmKey));
            byte[] dstContent = sym.symCrypt(srcContent);
            Log.e("wk","3333");
            final String signV = Base64.encodeToString(dstContent, Base64.NO_WRAP);

            SendRequest.decryptGongGongZiYuan(DecryptGongGongZiYuanActivity.this, passCode, serviceNo, signV, new MOkCallBack() {
                @Override
                public void onSuccess(String s) {
                    hideMyDialog();
                    Log.e("wkSuccess",s);
                    // An HTML body leaves the activity open with the dialog already hidden; JSON
                    // bodies always finish after the status toast.
                    if (!s.contains("html>")){
                        MainBean mainBean = JSON.parseObject(s,MainBean.class);
                        if (mainBean.getStatus() == 0){
                            Toast.makeText(DecryptGongGongZiYuanActivity.this, "数据发送成功", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(DecryptGongGongZiYuanActivity.this, "" + mainBean.getMsg(), Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }else{
                        Toast.makeText(DecryptGongGongZiYuanActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    hideMyDialog();
                    Log.e("wkFailure",e.toString());
                    Toast.makeText(DecryptGongGongZiYuanActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        } catch (Exception e) {
            // Any device, login, decoding or cipher exception ends the flow here with a
            // "decryption failed" toast, and nothing is sent to the server.
            hideMyDialog();
            Log.e("wkException",e.toString());
            Toast.makeText(DecryptGongGongZiYuanActivity.this, "解密失败", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}

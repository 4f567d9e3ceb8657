/*
 * Runs the account security screen: it shows or hides rows by configuration and stored values, and
 * opens the password-change screens. It also unbinds WeChat, deletes the account, and switches
 * fingerprint login on or off. initData reads passCode and wxid from SPUtils, and passCode is then
 * sent with the unbind and deletion requests. Turning fingerprint login on creates an Android
 * keystore AES key, initialises a cipher with it and hands the cipher to a
 * FingerprintDialogFragment. The switch and stored flag only become on in onAuthenticated, and
 * onAuthCancel puts them back to off. A successful deletion wipes the stored session values and
 * returns to the login screen.
 */
package com.wk.mobilesign.activity.Mine;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.Finger.FingerprintDialogFragment;
import com.wk.mobilesign.activity.Finger.FingerprintUtil;
import com.wk.mobilesign.activity.Finger.SwitchView;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.view.CustomDialog;
import com.wk.mobilesignaar.session.Setting;

import java.security.KeyStore;
import java.util.HashSet;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class SafetyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private LinearLayout llModifyPwd, llModifyPwdOfSeal, llUnbindWX, llLogoff,llFingerLogin;
    /**
     * Value of the stored "passCode" key, loaded in initData and sent with the unbind and deletion
     * requests. It stays empty until initData runs.
     */
    private String passCode = "";
    /**
     * Stored "wxid". Only whether it is empty is used, to decide if the unbind row is shown.
     */
    private String wxid = "";
    private SwitchView fingerPrintLogin;


    @Override
    public void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_safety_back);
        llModifyPwd = (LinearLayout) findViewById(R.id.ll_safety_modify_pwd);
        llModifyPwdOfSeal = (LinearLayout) findViewById(R.id.ll_safety_modify_pwd_of_seal);
        llUnbindWX = (LinearLayout) findViewById(R.id.ll_safety_unbind_wx);
        llLogoff = (LinearLayout) findViewById(R.id.ll_safety_logoff);
        ivBack.setOnClickListener(this);
        llModifyPwd.setOnClickListener(this);
        llModifyPwdOfSeal.setOnClickListener(this);
        llUnbindWX.setOnClickListener(this);
        llLogoff.setOnClickListener(this);
        // This row must be bound before HandleFingerLogin, because that method sets the row's
        // visibility.
        llFingerLogin=(LinearLayout)findViewById(R.id.ll_finger_login);
        HandleFingerLogin();
    }

    /**
     * Sets up the fingerprint row and switch. The visible switch state and the flag stored through
     * FingerprintUtil are always changed together.
     */
    private void HandleFingerLogin() {


        // A string resource switches the feature: only "1" shows the row. The switch below is
        // still initialised and given its listener when the row is hidden.
        if ("1".equals(getResources().getString(R.string.finger_print_login))) {
            llFingerLogin.setVisibility(View.VISIBLE);
        } else {
            llFingerLogin.setVisibility(View.GONE);
        }

        fingerPrintLogin = (SwitchView) findViewById(R.id.fingerPrintLogin);

        // The switch starts checked only if the stored flag is set and the device still supports
        // fingerprints. Support is checked here with false as the second argument, while the click
        // handler passes true.
        if (FingerprintUtil.getFingerPrintFlag(this) && FingerprintUtil.supportFingerprint(this,false)) {
            fingerPrintLogin.setChecked(true);
        } else {
            fingerPrintLogin.setChecked(false);
        }
        fingerPrintLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the switch is off, the click only starts the key-and-dialog flow; the
                // switch stays off until onAuthenticated turns it on. When it is on, it is turned
                // off at once, with no authentication, and the flag is stored as 0.
                if (!fingerPrintLogin.isChecked()) {

                    if (FingerprintUtil.supportFingerprint(SafetyActivity.this, true)) {
                        openFingerPrint();
                    }
                } else {
                    fingerPrintLogin.setChecked(false);
                    fingerPrintLogin.changeCheckedNew(false);
                    fingerPrintLogin.changeTextColorNew(false);
                    FingerprintUtil.setFingerPrintFlag(SafetyActivity.this,0);
                    Toast.makeText(SafetyActivity.this, "指纹登录已关闭", Toast.LENGTH_SHORT).show();


                }
            }
        });

    }

    @Override
    public void initData() {
        // These are read from SPUtils on each initData run, so the two requests use the values
        // stored at that time.
        passCode = SPUtils.getString("passCode", "");
        wxid = SPUtils.getString("wxid", "");
        if (TextUtils.isEmpty(wxid)) {
            llUnbindWX.setVisibility(View.GONE);
        } else {
            llUnbindWX.setVisibility(View.VISIBLE);
        }
        // Only loginType "1" shows the seal-password row.
        if (Setting.getSetting(this, "loginType").equals("1")) {
            llModifyPwdOfSeal.setVisibility(View.VISIBLE);
        } else {
            llModifyPwdOfSeal.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_safety_back:
                finish();
                break;
            // The new screen is started and this one finished, so going back from it does not
            // return here.
            case R.id.ll_safety_modify_pwd:
                startActivity(new Intent(this, ModifyPwdActivity.class));
                finish();
                break;
            case R.id.ll_safety_modify_pwd_of_seal:
                startActivity(new Intent(this, ModifyPwdOfSealActivity.class));
                finish();
                break;
            case R.id.ll_safety_unbind_wx:
                showUnbindDialog();
                break;
            case R.id.ll_safety_logoff:
                showLogoffDialog();
                break;
        }
    }

    /**
     * Cancelling does nothing. Only confirming sends the unbind request, and touching outside the
     * dialog cannot dismiss it.
     */
    private void showUnbindDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("提示");
        dialog.setMessage("是否解绑微信?");
        dialog.setCancel("取消", new CustomDialog.IOnCancelListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
            }
        });
        dialog.setConfirm("确认", new CustomDialog.IOnConfirmListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                unBindWX();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog pattern as the unbind dialog. Here, confirming starts the account deletion
     * request.
     */
    private void showLogoffDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("提示");
        dialog.setMessage("是否注销账号?");
        dialog.setCancel("取消", new CustomDialog.IOnCancelListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
            }
        });
        dialog.setConfirm("确认", new CustomDialog.IOnConfirmListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                logoff();
            }
        });
        dialog.show();
    }

    /**
     * A reply containing "html>" is taken as an HTML page rather than JSON and only reported.
     * Otherwise a status of 0 means success: the row is hidden and the stored wxid is cleared, so
     * initData keeps the row hidden later. fastjson's getIntValue returns 0 for a missing
     * "status", so such a reply also counts as success. Any other status shows the server's "msg".
     */
    private void unBindWX() {
        SendRequest.unBindWx(passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if (response.contains("html>")) {
                    Toast.makeText(SafetyActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                    int status = jsonObject.getIntValue("status");
                    if (status == 0) {
                        Toast.makeText(SafetyActivity.this, "解绑成功", Toast.LENGTH_LONG).show();
                        llUnbindWX.setVisibility(View.GONE);
                        SPUtils.setString("wxid","");
                    } else {
                        Log.e("wk", "解绑失败msg==" + jsonObject.getString("msg"));
                        Toast.makeText(SafetyActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("wkFailure", t.toString());
                Toast.makeText(SafetyActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void logoff() {

        // passCode is appended to MyUrl.LOGOFF as the "passCode" query parameter.
        SendRequest.logoff(MyUrl.LOGOFF+"?passCode="+passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                // hideMyDialog runs on every successful response, before the body is checked. The
                // failure callback does not call it.
                hideMyDialog();
                Log.e("wkSuccess", response);
                if (response.contains("html>")) {
                    Toast.makeText(SafetyActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                }else if(TextUtils.isEmpty(response)){
                    Toast.makeText(SafetyActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                    int status = jsonObject.getIntValue("status");
                    // Status 0, or a reply with no status, leads to clear(). Any other status only
                    // shows the server's "msg".
                    if (status == 0) {
                        Toast.makeText(SafetyActivity.this, "注销成功", Toast.LENGTH_LONG).show();
                        clear();
                    } else {
                        Log.e("wk", "注销失败msg==" + jsonObject.getString("msg"));
                        Toast.makeText(SafetyActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("wkFailure", t.toString());
                Toast.makeText(SafetyActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Resets the stored session values, including disabling auto-login and replacing authSealSN
     * with an empty set. It then marks the application as logged out and opens the login screen.
     */
    private void clear() {
        SPUtils.setInt("isAutoLogin", 0);
        SPUtils.setString("deviceId", "");
        SPUtils.setString("phoneNumber", "");
        SPUtils.setString("Email", "");
        SPUtils.setString("userId", "");
        SPUtils.setString("passCode", "");
        SPUtils.setString("userIdentity", "");
        SPUtils.setString("isCompany", "");
        SPUtils.setString("companyName", "");
        SPUtils.setString("idCardName", "");
        SPUtils.setString("idCardNumber", "");
        SPUtils.setString("commonCert", "");
        SPUtils.setSet("authSealSN",new HashSet<String>());
        ((MyApplication) getApplication()).setLogin(false);

        Intent intent2 = new Intent(SafetyActivity.this, LoginActivity.class);
        startActivity(intent2);
        // The static MainActivity instance and this activity are both finished, so they are
        // removed from the back stack behind the login screen.
        MainActivity.mainActivity.finish();
        finish();
    }

    @Override
    public int intiLayout() {

        return R.layout.activity_safety;
    }

    /************************* 指纹登录 **********************/

    private static final String DEFAULT_KEY_NAME = "default_key";
    /**
     * Set in initKey and read in initCipher, so initKey must run first or getKey is called on
     * null.
     */
    KeyStore keyStore;


    /**
     * Only here does fingerprint login become on. The switch, its look and the stored flag 1 are
     * all updated together.
     */
    @Override
    public void onAuthenticated() {
        //认证成功回调函数
        Toast.makeText(this, "认证成功,指纹登录已开启", Toast.LENGTH_SHORT).show();
        fingerPrintLogin.setChecked(true);
        fingerPrintLogin.changeCheckedNew(true);
        fingerPrintLogin.changeTextColorNew(true);
        FingerprintUtil.setFingerPrintFlag(this,1);

    }

    /**
     * Puts the switch, its look and the stored flag back to off when authentication is cancelled.
     */
    @Override
    public void onAuthCancel() {
        fingerPrintLogin.setChecked(false);
        fingerPrintLogin.changeCheckedNew(false);
        fingerPrintLogin.changeTextColorNew(false);
        FingerprintUtil.setFingerPrintFlag(this,0);
    }

    /**
     * Generates an AES/CBC/PKCS7 key under DEFAULT_KEY_NAME in AndroidKeyStore, and the key
     * requires user authentication. The store must be loaded with load(null) before use. Any
     * exception is rethrown as a RuntimeException.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                    DEFAULT_KEY_NAME, KeyProperties.PURPOSE_ENCRYPT |
                    KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build();
            keyGenerator.init(keyGenParameterSpec);
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets the key created by initKey and initialises an AES/CBC/PKCS7 cipher for encryption with
     * it. The cipher is then passed to the fingerprint dialog, because the key was generated with
     * user authentication required. Any exception is rethrown as a RuntimeException.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initCipher() {
        try {
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            showFingerPrintDialog(cipher);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 生成密钥
     */
    private void openFingerPrint() {
        // Support is checked again with true, and the order matters: initKey fills keyStore before
        // initCipher reads the key from it.
        if (FingerprintUtil.supportFingerprint(this, true)) {
            initKey();
            initCipher();
        }
    }

    /**
     * 显示指纹识别对话框
     *
     * @param cipher cipher
     */
    private void showFingerPrintDialog(Cipher cipher) {
        // The dialog is shown through the platform fragment manager under the tag "fingerprint",
        // holding the cipher to authenticate with.
        FingerprintDialogFragment dialogFragment = new FingerprintDialogFragment();
        dialogFragment.setCipher(cipher);
        dialogFragment.show(getFragmentManager(), "fingerprint");
    }


}

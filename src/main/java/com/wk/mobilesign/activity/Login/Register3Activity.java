/*
 * Collects a phone number and SMS code, then either registers a new account or binds the phone to
 * a WeChat id, depending on the fromType extra. initData reads fromType and wxid from the
 * launching Intent. For fromType 0 it shows the password fields and agreement row and sets
 * validate to "1"; any other value hides them and sets validate to "0". onClick re-reads every
 * input into fields on each tap, and getCode, register and wxBind use those fields. register and
 * wxBind send the same regOrBind request and differ only in what they do on status 0.
 */
package com.wk.mobilesign.activity.Login;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.Mine.AgreementActivity;
import com.wk.mobilesign.activity.Mine.CertAgreementActivity;
import com.wk.mobilesign.activity.Mine.PrivateActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CountDownTimerUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.MainBean;

public class Register3Activity extends BaseActivity implements View.OnClickListener {

    private TextView tvType;
    private EditText etPhone;
    private EditText etCode;
    private TextView tvCode;
    private EditText etPassword;
    private EditText etPasswordConfirm;
    private LinearLayout llAgreement;
    private ImageView ivSelect;
    private TextView tvAgreement;
    private TextView tvPrivate;
    private TextView tvCertAgreement;
    private TextView tvNext;
    /**
     * 0 means registration and any other value means binding; it is read once in initData and
     * checked again in onClick to pick the validation rules and the request path.
     */
    private int fromType = 0;
    /**
     * Taken from the "wxid" extra; getStringExtra returns null when the extra is absent, and that
     * value is passed to regOrBind in both modes.
     */
    private String wxid = "";
    /**
     * Agreement checkbox state, toggled between 0 and 1 by image clicks; 0 blocks registration but
     * is never checked when binding.
     */
    private int isSelect = 0;
    /**
     * Snapshots of the input fields, overwritten at the start of every onClick; the request
     * methods and their callbacks read these fields rather than taking parameters.
     */
    private String phone = "";
    private String code = "";
    private String password = "";
    private String passwordConfirm = "";
    private String appid = "";
    private String validate="0";//0不校验验证码，1校验

    private View vLine3;
    private View vLine4;

    @Override
    public int intiLayout() {
        return R.layout.activity_register3;
    }

    @Override
    public void initView() {
        tvType = findViewById(R.id.tv_register3_type);
        etPhone = findViewById(R.id.et_register3_phone);
        etCode = findViewById(R.id.et_register3_code);
        tvCode = findViewById(R.id.tv_register3_get_code);
        etPassword = findViewById(R.id.et_register3_password);
        etPasswordConfirm = findViewById(R.id.et_register3_password_confirm);
        llAgreement = findViewById(R.id.ll_register3_agreement);
        ivSelect = findViewById(R.id.iv_register3_select);
        tvAgreement = findViewById(R.id.tv_register3_agreement);
        tvPrivate = findViewById(R.id.tv_register3_private);
        tvCertAgreement = findViewById(R.id.tv_register3_cert_agreement);
        tvNext = findViewById(R.id.tv_register3_next);
        vLine3 =  findViewById(R.id.v_register3_line3);
        vLine4 = findViewById(R.id.v_register3_line4);
        tvCode.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvPrivate.setOnClickListener(this);
        tvCertAgreement.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    @Override
    public void initData() {
        fromType = getIntent().getIntExtra("fromType", 0);
        wxid = getIntent().getStringExtra("wxid");
        // Sent with regOrBind; getCode reads its own local copy from the same resource.
        appid = getString(R.string.ms_appid);
        // Example: fromType 0 sets the title to user registration, makes the six password and
        // agreement views visible and sets validate to "1"; fromType 2 sets them GONE and validate
        // to "0".
        if (fromType == 0) {
            tvType.setText("用户注册");
            etPassword.setVisibility(View.VISIBLE);
            vLine3.setVisibility(View.VISIBLE);
            etPasswordConfirm.setVisibility(View.VISIBLE);
            vLine4.setVisibility(View.VISIBLE);
            llAgreement.setVisibility(View.VISIBLE);
            tvCertAgreement.setVisibility(View.VISIBLE);
            validate = "1";
        } else {
            tvType.setText("用户绑定");
            etPassword.setVisibility(View.GONE);
            vLine3.setVisibility(View.GONE);
            etPasswordConfirm.setVisibility(View.GONE);
            vLine4.setVisibility(View.GONE);
            llAgreement.setVisibility(View.GONE);
            tvCertAgreement.setVisibility(View.GONE);
            validate = "0";
        }
    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so every click, even on the checkbox or agreement links,
        // refreshes the snapshots; trim means an input of only spaces counts as empty.
        phone = etPhone.getText().toString().trim();
        code = etCode.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        passwordConfirm = etPasswordConfirm.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_register3_get_code:
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!WKUtils.isPhone(phone)) {
                    Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                // Kept unclickable until getCode's callback re-enables it on success or failure,
                // so repeated taps cannot send parallel code requests.
                tvCode.setClickable(false);
                getCode();
                break;
            case R.id.iv_register3_select:
                if (isSelect == 0) {
                    ivSelect.setImageResource(R.mipmap.img_checked);
                    isSelect = 1;
                } else {
                    ivSelect.setImageResource(R.mipmap.img_unchecked);
                    isSelect = 0;
                }
                break;
            case R.id.tv_register3_agreement:
                startActivity(new Intent(Register3Activity.this, AgreementActivity.class));
                break;
            case R.id.tv_register3_private:
                startActivity(new Intent(Register3Activity.this, PrivateActivity.class));
                break;
            case R.id.tv_register3_cert_agreement:
                startActivity(new Intent(Register3Activity.this, CertAgreementActivity.class));
                break;
            case R.id.tv_register3_next:
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!WKUtils.isPhone(phone)) {
                    Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                // Password and agreement checks apply only to registration; binding needs just
                // phone and code. Example: password "12345" fails the length check, and "123456"
                // with confirmation "123457" fails the match check.
                if (fromType == 0) {
                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (TextUtils.isEmpty(passwordConfirm)) {
                        Toast.makeText(this, "请输入确认密码", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (password.length() < 6) {
                        Toast.makeText(this, "密码位数不能小于6位", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!password.equals(passwordConfirm)) {
                        Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (isSelect == 0) {
                        Toast.makeText(this, "请先同意《用户协议》《隐私协议》《数字证书服务协议》", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // The branch is chosen by fromType alone; both paths reach the server only after
                // every check above has passed.
                if(fromType == 0){
                    register();
                }else{
                    wxBind();
                }
                break;
        }
    }

    //获取验证码
    private void getCode() {
        // Device id saved under "deviceId", or "" if none was saved; it is sent together with
        // phone, appid and validate.
        String id = SPUtils.getString("deviceId", "");
        String appid = getString(R.string.ms_appid);
        SendRequest.CODES(phone, id, appid,validate,new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                tvCode.setClickable(true);
                Log.e("wkSuccess", response);
                // A body containing "html>" is treated as a page instead of JSON, and the method
                // stops before parsing it.
                if (response.contains("html>")) {
                    Toast.makeText(Register3Activity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean bean = JSON.parseObject(response, MainBean.class);
                // Status 0 means the code was sent, so the countdown starts on tvCode with 60000
                // and 1000. Any other status shows the server message; "" + turns a null msg into
                // the text "null".
                if (bean.getStatus() == 0) {
                    CountDownTimerUtils timerUtils = new CountDownTimerUtils(tvCode, 60000, 1000);
                    timerUtils.start();
                    Toast.makeText(Register3Activity.this, "发送成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Register3Activity.this, "" + bean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Re-enabled here as well, so a network failure does not leave the code button
                // dead.
                tvCode.setClickable(true);
                Log.e("wkFailure", e.toString());
                Toast.makeText(Register3Activity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    //用户注册
    private void register() {
        // Sends phone, code, password, wxid and appid; the same call is used for binding.
        SendRequest.regOrBind(phone, code, password,wxid,appid, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if (response.contains("html>")) {
                    Toast.makeText(Register3Activity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(response);
                int status = jsonObject.getIntValue("status");
                if (status == 0) {
                    // On status 0 the phone is saved under "phoneNumber", and
                    // RegisterSuccess3Activity gets fromType 0, the phone as pnoraccount and the
                    // password as userPwd. finish removes this screen, so back does not return to
                    // the form.
                    SPUtils.setString("phoneNumber", phone);
                    startActivity(new Intent(Register3Activity.this, RegisterSuccess3Activity.class).putExtra("fromType", 0).putExtra("pnoraccount", phone).putExtra("userPwd", password));
                    finish();
                } else {
                    // A non-zero status keeps the form open with its inputs, so the user can
                    // correct them and tap next again.
                    Log.e("wk", "注册失败msg==" + jsonObject.getString("msg"));
                    Toast.makeText(Register3Activity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(Register3Activity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    //微信绑定
    private void wxBind() {
        // Same request as register, with password taken from the hidden password field.
        SendRequest.regOrBind(phone, code, password,wxid,appid, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if (response.contains("html>")) {
                    Toast.makeText(Register3Activity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(response);
                int status = jsonObject.getIntValue("status");
                if (status == 0) {
                    // The phone is saved under "phoneNumber" before the WeChat auth request is
                    // sent, as in the register path.
                    SPUtils.setString("phoneNumber", phone);
                    Toast.makeText(Register3Activity.this, "绑定成功", Toast.LENGTH_LONG).show();
                    // After a successful bind, an auth request with scope snsapi_userinfo is sent
                    // through the shared iwxapi and this screen closes; this class does not wait
                    // for that request's result.
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "ms_微信登录";
                    MyApplication.iwxapi.sendReq(req);
                    finish();
                } else {
                    Log.e("wk", "绑定失败msg==" + jsonObject.getString("msg"));
                    Toast.makeText(Register3Activity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                // No dialog or button state needs resetting here, because register and wxBind
                // change neither before the request.
                Toast.makeText(Register3Activity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });

    }

}

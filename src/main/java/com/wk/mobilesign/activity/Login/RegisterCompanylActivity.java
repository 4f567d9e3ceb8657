/*
 * Registers a company account from a name, an email, an emailed code and a password. onClick
 * snapshots all five inputs on every tap. The code button checks the email, calls getCode and
 * starts the countdown on tvCode at once, without waiting for the server reply. The next button
 * checks every field and the agreement checkbox, shows the progress dialog created in initView and
 * calls register, whose callbacks hide that dialog on success and on failure. On status 0 the
 * company name and email are saved and RegisterSuccessActivity opens with type 1.
 */
package com.wk.mobilesign.activity.Login;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.Mine.AgreementActivity;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CountDownTimerUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.MainBean;

public class RegisterCompanylActivity extends BaseActivity implements View.OnClickListener {

    private EditText etName;
    private EditText etMail;
    private EditText etPassword;
    private EditText etPasswordConfirm;
    private EditText etCode;
    private TextView tvCode;
    private ImageView ivSelect;
    private TextView tvAgreement;
    private TextView tvNext;

    /**
     * Snapshots of the inputs, refreshed at the start of each onClick and read by getCode and
     * register.
     */
    private String name = "";
    private String mail = "";
    private String password = "";
    private String passwordConfirm = "";
    private String code = "";
    /**
     * Agreement checkbox state, toggled between 0 and 1; 0 blocks registration.
     */
    private int isSelect = 0;

    @Override
    public int intiLayout() {
        return R.layout.activity_register_companyl;
    }

    @Override
    public void initView() {
        etName = findViewById(R.id.et_register_company_name);
        etMail = findViewById(R.id.et_register_company_mail);
        etPassword = findViewById(R.id.et_register_company_password);
        etPasswordConfirm = findViewById(R.id.et_register_company_password_confirm);
        etCode = findViewById(R.id.et_register_company_code);
        tvCode = findViewById(R.id.tv_register_company_get_code);
        ivSelect = findViewById(R.id.iv_register_company_select);
        tvAgreement = findViewById(R.id.tv_register_company_agreement);
        tvNext = findViewById(R.id.tv_register_company_next);
        tvCode.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        // Created once here, so showMyDialog in onClick and hideMyDialog in the register callbacks
        // have a dialog to act on.
        createMyDialog("请稍候···");
    }

    /**
     * Nothing to load; all state comes from user input.
     */
    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so every branch sees current, trimmed values; an input of only
        // spaces counts as empty.
        name = etName.getText().toString().trim();
        mail = etMail.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        passwordConfirm = etPasswordConfirm.getText().toString().trim();
        code = etCode.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_register_company_get_code:
                if (TextUtils.isEmpty(mail)) {
                    Toast.makeText(this, "请输入邮箱", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!WKUtils.isEmail(mail)) {
                    Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                // The countdown is started right after the request is sent, whatever getCode later
                // reports.
                getCode();
                CountDownTimerUtils timerUtils = new CountDownTimerUtils(tvCode, 60000, 1000);
                timerUtils.start();
                break;
            case R.id.iv_register_company_select:
                if (isSelect == 0) {
                    ivSelect.setImageResource(R.mipmap.img_checked);
                    isSelect = 1;
                } else {
                    ivSelect.setImageResource(R.mipmap.img_unchecked);
                    isSelect = 0;
                }
                break;
            case R.id.tv_register_company_agreement:
                startActivity(new Intent(RegisterCompanylActivity.this, AgreementActivity.class));
                break;
            case R.id.tv_register_company_next:
                // Checks run in a fixed order: name, email present, email format, code, password,
                // confirmation, length, match, agreement. The first failure shows a toast and
                // returns. Example: a valid email with an empty code stops at the code check
                // before any password rule is looked at.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "请输入单位名称", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(mail)) {
                    Toast.makeText(this, "请输入邮箱", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!WKUtils.isEmail(mail)) {
                    Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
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
                    Toast.makeText(this, "请先同意《用户协议》", Toast.LENGTH_LONG).show();
                    return;
                }
                // Shown only after every check passes, so a failed check never leaves the dialog
                // open.
                showMyDialog();
                register();
                break;
        }
    }

    //企业获取验证码
    private void getCode() {
        // Device id saved under "deviceId", or "" if none was saved; it is sent with the email.
        String id = SPUtils.getString("deviceId", "");
        SendRequest.getMailCodes(mail, id, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // A body containing "html>" is treated as a page instead of JSON and is not
                // parsed.
                if (response.contains("html>")) {
                    Toast.makeText(RegisterCompanylActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean bean = JSON.parseObject(response, MainBean.class);
                // Status 0 means the email was sent; otherwise the server message is shown, and a
                // null msg appears as "null".
                if (bean.getStatus() == 0) {
                    Toast.makeText(RegisterCompanylActivity.this, "验证码发送成功，请到邮箱查看", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RegisterCompanylActivity.this, "" + bean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(RegisterCompanylActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    //企业注册
    private void register() {
        SendRequest.regCompany(mail, code, password, name, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                // Hidden first, before the html check, so the dialog closes on every response
                // path.
                hideMyDialog();
                Log.e("wkSuccess", response);
                if (response.contains("html>")) {
                    Toast.makeText(RegisterCompanylActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean bean = JSON.parseObject(response, MainBean.class);
                if (bean.getStatus() == 0) {
                    // The company name and email are saved only after the server accepts the
                    // registration; the success screen receives type 1, the email as pnoraccount
                    // and the password.
                    SPUtils.setString("companyName", name);
                    SPUtils.setString("Email", mail);
                    startActivity(new Intent(RegisterCompanylActivity.this, RegisterSuccessActivity.class).putExtra("type", 1).putExtra("pnoraccount", mail).putExtra("userPwd", password));
                    finish();
                } else {
                    Toast.makeText(RegisterCompanylActivity.this, "" + bean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Hidden on failure too, so the user can retry once the dialog has closed.
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(RegisterCompanylActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }
}

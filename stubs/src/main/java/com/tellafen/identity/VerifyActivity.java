package com.tellafen.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tellafen.identity.Interface.IdentityCloud;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.util.ActivityCollector;

import org.json.JSONObject;

/**
 * Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): its verification screen. A person types a name and a
 * resident ID number, a company (extra {@link #COMPANY}) its name and unified social credit code;
 * an empty field is refused here. {@link IdentityCloud} decides from the number and records the
 * verification; the result goes to the app's screen named by {@link #RESULT_ACTIVITY}, with
 * fromType 0 and, for a person, jbResult (JSON returnCode, secondVerifyCode), fullName and
 * cardNumber, for a company ITT_MODEL (a {@link CorpInfoModel}). There is no face or bank check: a
 * number with the right check character passes. The screen stays open until the app calls
 * {@link ActivityCollector#finishAll()}.
 */
public class VerifyActivity extends Activity implements View.OnClickListener {
    public static final String COMPANY = "company";
    public static final String RESULT_ACTIVITY = "resultActivity";
    public static final int NAME_ID = 1, NUMBER_ID = 2, SUBMIT_ID = 3;

    private EditText name;
    private EditText number;
    private boolean company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        company = getIntent().getBooleanExtra(COMPANY, false);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        name = field(layout, NAME_ID, company ? "单位名称" : "姓名");
        number = field(layout, NUMBER_ID, company ? "统一社会信用代码" : "身份证号码");
        Button submit = new Button(this);
        submit.setId(SUBMIT_ID);
        submit.setText("提交认证");
        submit.setOnClickListener(this);
        layout.addView(submit);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, int id, String hint) {
        EditText e = new EditText(this);
        e.setId(id);
        e.setHint(hint);
        layout.addView(e);
        return e;
    }

    @Override
    public void onClick(View v) {
        String n = name.getText().toString().trim(), no = number.getText().toString().trim();
        if (TextUtils.isEmpty(n) || TextUtils.isEmpty(no)) {
            Toast.makeText(this, "请输入" + name.getHint() + "和" + number.getHint(), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject r = IdentityCloud.verify(company, n, no);
            Intent result = new Intent().setClassName(this, getIntent().getStringExtra(RESULT_ACTIVITY)).putExtra("fromType", 0);
            if (company) {
                result.putExtra("ITT_MODEL", new CorpInfoModel(r.getString("returnCode"), n, n, r.getString("cardNumber"),
                        r.getString("secondVerifyCode")));
            } else {
                result.putExtra("jbResult", new JSONObject().put("returnCode", r.getString("returnCode"))
                        .put("secondVerifyCode", r.getString("secondVerifyCode")).toString())
                        .putExtra("fullName", n).putExtra("cardNumber", r.getString("cardNumber"));
            }
            startActivity(result);
        } catch (Exception e) {
            Toast.makeText(this, "认证失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}

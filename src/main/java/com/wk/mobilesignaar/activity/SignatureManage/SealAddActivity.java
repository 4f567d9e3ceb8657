/*
 * Lets the user grant one of the seals tied to the stored certificate to another person. initData
 * fetches the seal details with the stored passCode and commonCert and fills the spinner with
 * their names. sealAuth reads the four text fields, takes the spinner's seal, stamps the start
 * time from WKUtils.BJTime and posts everything through SendRequest.sealAuth. The seals list and
 * the spinner's entries share one order, so a spinner position indexes the list. A successful
 * grant closes the screen; any other reply leaves it open with a toast.
 */
package com.wk.mobilesignaar.activity.SignatureManage;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.bean.SealDetailByUserBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.WKUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grants one of the unit's seals to a person: lists the seals of the unit's certificate
 * (getSealDetailByUser), and sends the chosen seal with the person's name and phone, an
 * authorisation code and the end date (sealAuth); the grant runs from now.
 */
public class SealAddActivity extends BaseActivity {
    private Spinner spSeal;
    private EditText etName, etPhone, etCode, etEnd;
    /**
     * Filled once from the seal reply and read by sealAuth; it stays empty when the load fails,
     * and that is what blocks sealAuth.
     */
    private final List<SealDetailByUserBean.DataBean.SealDetail> seals = new ArrayList<>();

    @Override
    public int intiLayout() {
        return R.layout.activity_seal_add;
    }

    @Override
    public void initView() {
        spSeal = findViewById(R.id.sp_seal_add_seal);
        etName = findViewById(R.id.et_seal_add_name);
        etPhone = findViewById(R.id.et_seal_add_phone);
        etCode = findViewById(R.id.et_seal_add_code);
        etEnd = findViewById(R.id.et_seal_add_end);
        findViewById(R.id.iv_seal_add_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_seal_add_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters out rapid repeat taps so one press sends one grant.
                if (!WKUtils.isFastClick()) {
                    sealAuth();
                }
            }
        });
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        showMyDialog();
        SendRequest.getSealDetailByUser(getApplicationContext(), SPUtils.getString("passCode", ""),
                SPUtils.getString("commonCert", ""), new MOkCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        hideMyDialog();
                        Log.e("wkSuccess", result);
                        // An HTML body is not parsed; the spinner and seals both stay empty.
                        if (result.contains("html>")) {
                            Toast.makeText(SealAddActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                            return;
                        }
                        SealDetailByUserBean bean = JSON.parseObject(result, SealDetailByUserBean.class);
                        // Bails out on a nonzero status, showing msg, or on a missing or empty
                        // seal list, showing the no-seal toast; both leave seals empty.
                        if (bean.getStatus() != 0 || bean.getData() == null || bean.getData().getSealDetailList() == null
                                || bean.getData().getSealDetailList().isEmpty()) {
                            Toast.makeText(SealAddActivity.this, bean.getStatus() != 0 ? "" + bean.getMsg() : "暂无印章", Toast.LENGTH_LONG).show();
                            return;
                        }
                        seals.addAll(bean.getData().getSealDetailList());
                        // Names are added in the same order as seals, so spinner item i is
                        // seals.get(i).
                        List<String> names = new ArrayList<>();
                        for (SealDetailByUserBean.DataBean.SealDetail seal : seals) {
                            names.add(seal.getSealName());
                        }
                        spSeal.setAdapter(new ArrayAdapter<>(SealAddActivity.this, android.R.layout.simple_spinner_dropdown_item, names));
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        hideMyDialog();
                        Toast.makeText(SealAddActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void sealAuth() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String end = etEnd.getText().toString().trim();
        // Checked before the fields, so a screen whose seal load failed reports that cause first.
        // All four fields must be non-empty after trim, but their format, including the end date,
        // is not checked here.
        if (seals.isEmpty()) {
            Toast.makeText(this, "暂无印章", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(end)) {
            Toast.makeText(this, "请填写完整", Toast.LENGTH_LONG).show();
            return;
        }
        // getSelectedItemPosition gives -1 when nothing is selected, and Math.max turns that into
        // 0, so the first seal is used; with 3 seals and item 2 selected, seals.get(2) is sent.
        SealDetailByUserBean.DataBean.SealDetail seal = seals.get(Math.max(0, spSeal.getSelectedItemPosition()));
        String start;
        try {
            // The grant starts at the time WKUtils.BJTime returns when sending. If it throws, the
            // method returns silently before the dialog is shown, so nothing is left spinning.
            start = WKUtils.BJTime(this);
        } catch (Exception e) {
            return;
        }
        showMyDialog();
        // Sends the seal's detail id and seal id together with the holder's name, phone and code
        // and the start/end pair.
        SendRequest.sealAuth(getApplicationContext(), seal.getSealDetailId(), SPUtils.getString("passCode", ""),
                seal.getSealId(), name, phone, code, start, end, new MOkCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        hideMyDialog();
                        Log.e("wkSuccess", result);
                        if (result.contains("html>")) {
                            Toast.makeText(SealAddActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                            return;
                        }
                        MainBean bean = JSON.parseObject(result, MainBean.class);
                        // Status 0 closes the screen; a nonzero status shows msg and keeps the
                        // screen and its input.
                        if (bean.getStatus() == 0) {
                            Toast.makeText(SealAddActivity.this, "授权成功", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(SealAddActivity.this, "" + bean.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        hideMyDialog();
                        Toast.makeText(SealAddActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                    }
                });
    }
}

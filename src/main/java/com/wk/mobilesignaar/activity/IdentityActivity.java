/*
 * Confirms an identity from a signing certificate. The certificate arrives as Base64 in the
 * intent, is parsed, and its subject name and an optional organisation number are shown. judgeType
 * then queries the server's certificate list by that name. It finds the entry whose cert_cn equals
 * the certificate's subject item (7, 0) and sets iscompany from that entry's user_cert_type, which
 * also changes the layout. Confirm forwards serviceNo, passCode, sealImgB64Array, certName and
 * iscompany to MSaarReceiveActivity. It refuses to continue while iscompany is still empty, and it
 * closes this screen either way.
 */
package com.wk.mobilesignaar.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.ObjectFactory;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.activity.IDReceive.MSaarReceiveActivity;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.OnlineCertListBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;

import java.net.URLDecoder;

public class IdentityActivity extends BaseActivity implements View.OnClickListener {

    private String passCode = "";
    private String serviceNo = "";
    private String appName = "";
    /**
     * "0" when the matched entry's type starts with "user", "1" for any other type, and "" until a
     * match is found; onClick uses the empty value to block forwarding.
     */
    private String iscompany = "";
    private String signCertB64 = "";
    private String sealImgB64Array = "";
    /**
     * Set by parsing in initData and read again in judgeType's callback to get subject item (7, 0)
     * for matching.
     */
    private Cert cert = null;
    private String certName = "";

    private LinearLayout llName;
    private LinearLayout llComNum;
    private TextView tvNameTitle;
    private TextView tvName;
    private TextView tvComNum;
    private TextView tvConfirm;

    @Override
    public int intiLayout() {
        return R.layout.activity_identity;
    }

    @Override
    public void initView() {
        createMyDialog("请稍候···");
        // The dialog is shown at creation and hidden only in judgeType's callbacks.
        showMyDialog();

        llName = findViewById(R.id.ll_identity_name);
        llComNum = findViewById(R.id.ll_identity_com_num);
        tvNameTitle = findViewById(R.id.tv_identity_name_title);
        tvName = findViewById(R.id.tv_identity_name);
        tvComNum = findViewById(R.id.tv_identity_com_num);
        tvConfirm = findViewById(R.id.tv_identity_confirm);

        tvConfirm.setOnClickListener(this);

    }

    @Override
    public void initData() {
        passCode = getIntent().getStringExtra("passCode");
        serviceNo = getIntent().getStringExtra("serviceNo");
        appName = getIntent().getStringExtra("appName");
        signCertB64 = getIntent().getStringExtra("signCertB64");
        sealImgB64Array = getIntent().getStringExtra("sealImgB64Array");

        try {
            //解析签名证书，显示名称和单位编号
            cert = ObjectFactory.getInstance(this).createCert();
            // A parse error jumps to the catch below, so judgeType is not called and the screen
            // keeps its initial state.
            cert.parse(signCertB64);

            // certName is both displayed and used as the query key in judgeType, and it is
            // forwarded on confirm.
            certName = cert.getSubjectItem(0, 0);
            tvName.setText(certName);
            // The number is shown only when this subject item is non-null and non-empty; otherwise
            // tvComNum keeps its layout text.
            if (null != cert.getSubjectItem("1.2.156.112586.1.10", 0) && !TextUtils.isEmpty(cert.getSubjectItem("1.2.156.112586.1.10", 0))) {
                tvComNum.setText(cert.getSubjectItem("1.2.156.112586.1.10", 0));
            }
            // This runs only after a successful parse, so cert is non-null when the callback reads
            // it.
            judgeType();

        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }
    }

    /**
     * 从后台查询证书信息，判断单位用户还是个人用户
     */
    private void judgeType() {
        SendRequest.certListQuery(getApplicationContext(), certName, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    Toast.makeText(IdentityActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                // The reply is URL-decoded before it is logged and again before it is parsed as
                // JSON.
                Log.e("wk", "==" + URLDecoder.decode(result));

                // Stays true unless some list entry matches the certificate; a true value after
                // the loop means no match.
                boolean error = true;
                OnlineCertListBean bean = JSON.parseObject(URLDecoder.decode(result), OnlineCertListBean.class);
                if (bean.isSuccess()) {
                    // There is no break; each matching entry overwrites the earlier ones. For
                    // example, matches typed "user_a" and then "org" leave iscompany "1".
                    for (int i = 0; i < bean.getData().getCertList().size(); i++)
                        if (cert.getSubjectItem(7, 0).equals(bean.getData().getCertList().get(i).getCert_cn())) {
                            if (bean.getData().getCertList().get(i).getUser_cert_type().startsWith("user")) {
                                iscompany = "0";
                                tvNameTitle.setText("姓名");
                                // INVISIBLE hides the number row for personal users but keeps its
                                // space in the layout.
                                llComNum.setVisibility(View.INVISIBLE);
                            } else {
                                iscompany = "1";
                                tvNameTitle.setText("单位名称");
                                llComNum.setVisibility(View.VISIBLE);
                            }
                            error = false;
                            llName.setVisibility(View.VISIBLE);
                        }
                    // No match closes the screen, so onClick is never reached with an empty
                    // iscompany on this path.
                    if (error) {
                        Toast.makeText(IdentityActivity.this, "未查询到证书信息，请联系管理员", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    Toast.makeText(IdentityActivity.this, "查询不到证书列表信息", Toast.LENGTH_LONG).show();
                    finish();
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                // Unlike the other paths, a network failure leaves the screen open with iscompany
                // empty, and confirm then shows the "not found" toast.
                Toast.makeText(IdentityActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_identity_confirm) {
            if (TextUtils.isEmpty(iscompany)) {
                Toast.makeText(IdentityActivity.this, "未查询到证书信息，请联系管理员", Toast.LENGTH_LONG).show();
            } else {
                identity();
            }
            // finish runs in both branches, so any confirm click closes this screen, whether or
            // not the next activity was started.
            finish();
        }
    }

    private void identity() {
        Intent intent = new Intent(IdentityActivity.this, MSaarReceiveActivity.class);
        intent.putExtra("serviceNo", serviceNo);
        intent.putExtra("passCode", passCode);
        intent.putExtra("sealImgB64Array", sealImgB64Array);
        intent.putExtra("certName", certName);
        intent.putExtra("iscompany", iscompany);
        startActivity(intent);
    }
}

/*
 * Opens the scan screen through AppUtils.toScan with an empty second argument and then closes
 * itself, either as soon as initData runs or when the activation text is tapped; the layout comes
 * from intiLayout.
 */
package com.wk.mobilesign.activity.Login;

import android.view.View;
import android.widget.TextView;

import com.wk.mobilesign.R;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesignaar.utils.AppUtils;

/**
 * 激活
 */
public class ActivationActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvActive;

    @Override
    public void initView() {
        tvActive = (TextView) findViewById(R.id.tv_activation_active);

        tvActive.setOnClickListener(this);
    }

    /**
     * Scanning starts without waiting for a tap, and finish removes this screen so that returning
     * from the scan does not come back here.
     */
    @Override
    public void initData() {
        //直接选择激活扫码
        AppUtils.toScan(ActivationActivity.this,"");
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_activation_active:
                AppUtils.toScan(ActivationActivity.this,"");
                finish();
                break;
        }
    }

    @Override
    public int intiLayout(){
        return R.layout.activity_activation;
    }
}

package com.wk.mobilesignaar.activity;

import android.os.Bundle;

import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.fragment.SignatureManage.SignatureManageFragment;

/**
 * Seal management as a screen of its own (from the seal picker): hosts SignatureManageFragment,
 * passing on the "scan" extra ("0" hides its scan button).
 */
public class SignatureManageActivity extends BaseActivity {

    @Override
    public int intiLayout() {
        return R.layout.activity_signature_manage;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // After the activity is recreated, the fragment manager restores the fragment itself.
        // Adding only when the container is empty avoids a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_signature_manage) == null) {
            SignatureManageFragment fragment = new SignatureManageFragment();
            Bundle args = new Bundle();
            // A missing "scan" extra is passed on as null.
            args.putString("scan", getIntent().getStringExtra("scan"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_signature_manage, fragment).commit();
        }
    }
}

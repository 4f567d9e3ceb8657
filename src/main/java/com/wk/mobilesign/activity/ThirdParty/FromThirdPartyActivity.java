/*
 * Entry screen for a launch from another app: it reads the msJson extra, checks that it parses as
 * a JSON object, calls AppUtils.toScan and then closes itself.
 */
package com.wk.mobilesign.activity.ThirdParty;

import android.util.Log;

import com.wk.mobilesign.R;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesignaar.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:从第三方来的接口
 */
public class FromThirdPartyActivity extends BaseActivity {

    private String msJson = "";


    @Override
    public int intiLayout() {
        return R.layout.activity_from_third_party;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        try {
            msJson = getIntent().getStringExtra("msJson");
            // A missing extra becomes an empty string, which org.json rejects with JSONException,
            // so toScan is skipped and only the log entry is left.
            JSONObject js = new JSONObject(msJson == null ? "" : msJson);
            AppUtils.toScan(this, "");
        } catch (JSONException e) {
            Log.e("wkException", e.toString());
        }
        // Runs after success and after failure, so this screen never stays open.
        finish();
    }
}

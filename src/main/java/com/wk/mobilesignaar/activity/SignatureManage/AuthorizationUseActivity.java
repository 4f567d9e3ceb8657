/*
 * Loads the use log of one seal and shows it in a list. The five identifiers come from the intent,
 * with missing ones sent as empty strings, and go with the stored passCode through
 * SendRequest.getSealAuthLog. The reply fills the list backing AuthorizationUseAdapter and toggles
 * the no-data text. The progress dialog is created in initView and shown for the single request
 * made in initData.
 */
package com.wk.mobilesignaar.activity.SignatureManage;

import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.adapter.SignatureManage.AuthorizationUseAdapter;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.AuthorizationUseBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The uses of a seal (file, time, who sealed): of my own seal (sealSN or sealImageId) or of an
 * authorisation I granted (sealId, toUserId, sealAuthId).
 */
public class AuthorizationUseActivity extends BaseActivity {
    private TextView tvNoData;
    private ListView listView;
    /**
     * Final and handed to the adapter in initView, so replies change its contents in place rather
     * than replacing it; the adapter keeps this same instance.
     */
    private final List<AuthorizationUseBean.DataBean> list = new ArrayList<>();
    private AuthorizationUseAdapter adapter;

    @Override
    public int intiLayout() {
        return R.layout.activity_authorization_use;
    }

    @Override
    public void initView() {
        tvNoData = findViewById(R.id.tv_authorization_use_no_data);
        listView = findViewById(R.id.lv_authorization_use);
        findViewById(R.id.iv_authorization_use_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new AuthorizationUseAdapter(this, list);
        listView.setAdapter(adapter);
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        showMyDialog();
        SendRequest.getSealAuthLog(getApplicationContext(), SPUtils.getString("passCode", ""),
                extra("sealSN"), extra("sealId"), extra("toUserId"), extra("sealAuthId"), extra("sealImageId"),
                new MOkCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        hideMyDialog();
                        Log.e("wkSuccess", result);
                        // A body containing "html>" is an HTML page, not JSON; returning here
                        // leaves the list and the no-data text as they were.
                        if (result.contains("html>")) {
                            Toast.makeText(AuthorizationUseActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                            return;
                        }
                        AuthorizationUseBean bean = JSON.parseObject(result, AuthorizationUseBean.class);
                        // Cleared before filling so old and new results never mix. With status 0
                        // but null data the list stays empty without a toast, and with a nonzero
                        // status it stays empty and msg is shown; either way the no-data text then
                        // becomes visible.
                        list.clear();
                        if (bean.getStatus() == 0 && bean.getData() != null) {
                            list.addAll(bean.getData());
                        } else if (bean.getStatus() != 0) {
                            Toast.makeText(AuthorizationUseActivity.this, "" + bean.getMsg(), Toast.LENGTH_LONG).show();
                        }
                        adapter.notifyDataSetChanged();
                        tvNoData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        hideMyDialog();
                        Toast.makeText(AuthorizationUseActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Turns a missing extra into "", e.g. a screen opened with only sealSN sends sealSN and four
     * empty strings.
     */
    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }
}

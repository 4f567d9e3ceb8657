package com.pelverix.pdf.reader.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quasadex.pdf.seal.IPDFConfig;
import com.quasadex.pdf.seal.PDFApplication;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
    }
    @Override
    public void initView() {
        // 关于我们界面
        IPDFConfig config = PDFApplication.getConfig();
        // The format puts the name, a space, then "V" and the version, so name Reader and version
        // 2.1 give "Reader V2.1".
        String appName = String.format("%s V%s", config.getAPPName(), config.getAPPVersion());
        String sealStatus = "单机版 V" + config.getSealVersion();
        // Edition 1 keeps the 单机版 label. Every other value, including 0, switches to 网络版, and both
        // are followed by the seal version.
        if (1 != config.getSealEdition()) {
            sealStatus = "网络版 V" + config.getSealVersion();
        }
        String copyright = "版权所有:" + "示例单位";
        ((TextView)findViewById(R.id.tv_about_us_app_name)).setText(appName);
        ((TextView)findViewById(R.id.tv_about_us_seal_version)).setText(sealStatus);
        ((TextView)findViewById(R.id.tv_about_us_copyright)).setText(copyright);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {

    }
}

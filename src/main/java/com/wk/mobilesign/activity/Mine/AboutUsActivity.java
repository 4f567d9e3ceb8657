/*
 * Shows an introduction web page in a WebView, with a progress bar and a back button that closes
 * the screen. initView binds the views and wires the back button. initData needs those views: it
 * configures the WebView, picks one of two pages from the stored loginType setting, and attaches
 * clients that drive the progress bar and handle link clicks and connection errors.
 */
package com.wk.mobilesign.activity.Mine;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wk.mobilesign.R;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesignaar.session.Setting;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int intiLayout() {
        return R.layout.activity_about_us;
    }

    private ImageView ivBack;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    public void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_about_us_back);
        progressBar = (ProgressBar) findViewById(R.id.pb_about_us);
        webView = (WebView) findViewById(R.id.wv_about_us);

        ivBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Wide viewport plus overview mode lay the page out at its own width and then zoom out to
        // fit the screen, and the zoom settings let the user rescale it.
        webView.getSettings().setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
        webView.getSettings().setSupportZoom(true);//支持缩放
        webView.getSettings().setBuiltInZoomControls(true);
        //使页面适配手机
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // A loginType of exactly "1" loads the first page; any other stored value loads the
        // second.
        if (Setting.getSetting(this, "loginType").equals("1")) {
            webView.loadUrl("http://www.partner-one.example/gsjs/index.html");
        } else {
            webView.loadUrl("http://www.partner-two.example/gsjs/index.html");
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100: at 100 the bar is hidden, and at any lower value,
                // such as 40, it is shown and set to 40.
                if (newProgress == 100) {
                    //加载完毕
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every followed link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only host lookup, connect and timeout failures replace the error page with a
                // blank one and show a "cannot connect" toast; other errors keep the default
                // handling.
                if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                    view.loadUrl("about:blank");
                    Toast.makeText(AboutUsActivity.this, "无法连接网络", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_about_us_back:
                finish();
                break;
        }
    }
}

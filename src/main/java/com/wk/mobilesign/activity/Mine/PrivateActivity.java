/*
 * Shows a web page in a WebView, with a back button that closes the screen. initView binds the
 * views. initData then enables JavaScript and loads one of two fixed pages, chosen by the stored
 * "loginType" setting. It also attaches the clients that drive the progress bar and blank the page
 * on connection errors.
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

public class PrivateActivity extends BaseActivity implements View.OnClickListener{
    private ImageView ivBack;
    private ProgressBar progressBar;
    private WebView webView;
    @Override
    public void initView() {
        ivBack=(ImageView) findViewById(R.id.iv_private_back);
        progressBar=(ProgressBar) findViewById(R.id.pb_private);
        webView=(WebView)findViewById(R.id.wv_private);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Only the exact value "1" selects the first page. Any other stored value loads the second
        // one.
        if(Setting.getSetting(this,"loginType").equals("1")){
            webView.loadUrl("http://www.signservice.example/public/html/004tx.html");
        }else{
            webView.loadUrl("http://www.signservice.example/public/html/004.html");
        }

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again, so the bar reappears
                // when a later navigation starts.
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only host-lookup, connect and timeout errors are handled here. The failing page
                // is replaced with about:blank, and a toast reports that there is no network.
                // Other error codes keep the default handling from super.
                if(errorCode==WebViewClient.ERROR_HOST_LOOKUP
                        ||errorCode==WebViewClient.ERROR_CONNECT
                        ||errorCode==WebViewClient.ERROR_TIMEOUT){
                    view.loadUrl("about:blank");
                    Toast.makeText(PrivateActivity.this,"无法连接网络",Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_private_back:
                finish();
                break;
        }
    }

    @Override
    public int intiLayout() {

        // The layout resource that holds the back button, progress bar and WebView bound in
        // initView.
        return R.layout.activity_private;
    }
}

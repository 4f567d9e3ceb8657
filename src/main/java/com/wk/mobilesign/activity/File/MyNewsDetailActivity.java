/*
 * Shows one message and lets the user agree to it or refuse it. ReadNews fetches the item named by
 * the messageId extra, keeps the parsed result in contentBean and passes it to ShowMews, which
 * sets up the buttons and the status image from the item's status. A click on agree or refuse goes
 * to HandleNews, which posts status 1 or 2 for contentBean's id and closes the screen on a status
 * 0 reply. Clicks that come before a successful read do nothing.
 */
package com.wk.mobilesign.activity.File;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesign.R;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.bean.NewListBean;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;

public class MyNewsDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Taken from the intent in initView and sent unchanged to readNews, so it is null when the
     * caller gave no messageId extra.
     */
    private String messageId;

    private TextView tvContent;
    private LinearLayout llDisagree;
    private LinearLayout llAgree;
    private ImageView ivNews;
    /**
     * Set only when a ReadNews reply has status 0. HandleNews uses its id, and it stays null after
     * any failed or rejected read.
     */
    private NewListBean.ContentBean contentBean;

    @Override
    public int intiLayout() {
        return R.layout.activity_my_news_detail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_file_manage_back:

                this.finish();

                break;
            case R.id.tv_disagree_news_detail:

                HandleNews(false);

                break;
            case R.id.tv_agree_news_detail:

                HandleNews(true);

                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {

        // ReadNews sends this value, so initView must have run before initData triggers the read.
        messageId = this.getIntent().getStringExtra("messageId");

        tvContent = findViewById(R.id.tv_content_news_detail);
        llDisagree = findViewById(R.id.ll_disagree_news_detail);
        llAgree = findViewById(R.id.ll_agree_news_detail);
        ivNews = findViewById(R.id.iv_news);

        // The two text buttons carry the clicks, while the llDisagree and llAgree rows around them
        // are only shown or hidden by ShowMews.
        findViewById(R.id.tv_disagree_news_detail).setOnClickListener(this);
        findViewById(R.id.tv_agree_news_detail).setOnClickListener(this);
        findViewById(R.id.iv_file_manage_back).setOnClickListener(this);

    }

    @Override
    public void initData() {

        ReadNews();
    }

    private void ReadNews() {
        // The dialog is shown before the request, and both callbacks hide it before any early
        // return.
        createMyDialog("请稍候···");
        showMyDialog();
        SendRequest.readNews(SPUtils.getString("passCode", ""), messageId, new MOkCallBack() {
            @Override
            public void onSuccess(String returnString) {
                hideMyDialog();
                Log.e("wkSuccess", returnString);
                // A reply that holds an HTML page or nothing at all is dropped without a message.
                // contentBean then stays null and the agree and refuse buttons do nothing.
                if (returnString.contains("html>") || TextUtils.isEmpty(returnString)) {
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(returnString);
                int status = jsonObject.getIntValue("status");
                // Status 0 is success, and "data" then holds one message object that is parsed
                // straight into a ContentBean.
                if (status == 0) {
                    String data = jsonObject.getString("data");
                    contentBean = JSON.parseObject(data, NewListBean.ContentBean.class);
                    ShowMews(contentBean);

                } else {
                    // The empty-string prefix turns a missing msg into the text "null" instead of
                    // passing a null to the toast.
                    Toast.makeText(MyNewsDetailActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Toast.makeText(MyNewsDetailActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Status 0 shows both choices and hides the stamp. Status 1 or 2 hides the refuse row, turns
     * the agree button into a plain non-clickable label with no background, and shows the agreed
     * or refused stamp. Any other status leaves the layout as it was inflated.
     */
    private void ShowMews(NewListBean.ContentBean bean) {
        tvContent.setText(bean.getContent());
        if (bean.getStatus() == 0) {
            llDisagree.setVisibility(View.VISIBLE);
            llAgree.setVisibility(View.VISIBLE);
            ivNews.setVisibility(View.GONE);

        } else if (bean.getStatus() == 1) {
            llDisagree.setVisibility(View.GONE);
            llAgree.setVisibility(View.VISIBLE);
            // Turning click handling off keeps the finished label from reaching onClick and
            // sending HandleNews again.
            findViewById(R.id.tv_agree_news_detail).setClickable(false);
            ((TextView) findViewById(R.id.tv_agree_news_detail)).setText("已同意");
            findViewById(R.id.tv_agree_news_detail).setBackground(null);
            ivNews.setBackground(getResources().getDrawable(R.mipmap.news_agree));
            ivNews.setVisibility(View.VISIBLE);
        } else if (bean.getStatus() == 2) {
            llDisagree.setVisibility(View.GONE);
            llAgree.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_agree_news_detail).setClickable(false);
            ((TextView) findViewById(R.id.tv_agree_news_detail)).setText("已拒绝");
            findViewById(R.id.tv_agree_news_detail).setBackground(null);
            ivNews.setBackground(getResources().getDrawable(R.mipmap.news_disagree));
            ivNews.setVisibility(View.VISIBLE);
        }
    }


    private void HandleNews(boolean isAgree) {
        if (contentBean == null) {
            return;
        }
        createMyDialog("请稍候···");
        showMyDialog();

        // Maps the choice to the codes ShowMews reads back: agree becomes 1 and refuse becomes 2,
        // so isAgree false sends status 2.
        int status = 1;
        if (isAgree) {
            status = 1;
        } else {
            status = 2;
        }

        // contentBean comes from ReadNews; a click before a successful read is ignored above.
        SendRequest.handleNews(SPUtils.getString("passCode", ""), contentBean.getId(), status, new MOkCallBack() {
            @Override
            public void onSuccess(String returnString) {
                hideMyDialog();
                Log.e("wkSuccess", returnString);
                if (returnString.contains("html>") || TextUtils.isEmpty(returnString)) {
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(returnString);
                // This local status is the reply's result code and hides the outer request code
                // inside the callback.
                int status = jsonObject.getIntValue("status");
                if (status == 0) {
                    Toast.makeText(MyNewsDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    // Closing the screen returns to MyNewsListActivity, whose onResume reloads
                    // page 1, so the new status shows up in the list.
                    finish();

                } else {
                    Toast.makeText(MyNewsDetailActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Toast.makeText(MyNewsDetailActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }
}

/*
 * Loads the message log list for the "4" filter and shows it in a list, fetching it again each
 * time the fragment resumes. onResume calls getLogList. Its callback fills the list with a new
 * NewsAdapter, shows an empty-state label, or reports the error.
 */
package com.wk.mobilesign.fragment.News;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.adapter.News.NewsAdapter;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.bean.NewsBean;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;

public class EarlierFragment extends BaseFragment {

    private TextView tvNoData;
    private ListView listView;
    private NewsAdapter newsAdapter;


    /**
     * Re-read from SPUtils on every request, so a value stored after login is picked up on the
     * next resume; empty when nothing is stored.
     */
    private String passCode = "";

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_news_main;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvNoData = (TextView) view.findViewById(R.id.tv_news_main_no_data);
        listView = (ListView) view.findViewById(R.id.lv_news_main);
    }

    @Override
    protected void initData() {
        // This "please wait" text stays until the first callback hides it or replaces it with the
        // empty-state text.
        tvNoData.setText("请稍候···");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs each time NewsFragment swaps this tab back in, so the list is refetched rather
        // than kept.
        getLogList();
    }

    private void getLogList() {
        passCode = SPUtils.getString("passCode", "");
        // Among the four news fragments, only this second argument and the log tag differ; the
        // other arguments are identical.
        SendRequest.getLogList(passCode, "4", "0", "1000", new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccessEarlier",result);
                // The response can arrive after the fragment is detached, when getActivity() is
                // null and a Toast or startActivity call could not run.
                if (getActivity() == null) {
                    return;
                }
                // A body containing "html>" is treated as an HTML page and is never handed to the
                // JSON parser.
                if (result.contains("html>")){
                    Toast.makeText(getActivity(),"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                }else {
                    NewsBean bean = JSON.parseObject(result, NewsBean.class);
                    // Status 0 is the only path that touches the list; any other status shows the
                    // server message instead.
                    if (bean.getStatus() == 0) {
                        if (bean.getData().getLogs().size() > 0) {
                            tvNoData.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            newsAdapter = new NewsAdapter(getActivity(), bean.getData().getLogs());
                            listView.setAdapter(newsAdapter);
                            newsAdapter.notifyDataSetChanged();
                        } else {
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText("暂无消息");
                            listView.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(getActivity(), "" + bean.getMsg(), Toast.LENGTH_LONG).show();
                        // Besides the toast, a message asking for a new login opens LoginActivity
                        // and finishes the host activity, closing the whole news screen.
                        if (bean.getMsg().contains("请重新登录")) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure",throwable.toString() );
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }
}

/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more. onResume, refresh
 * and load-more all go through LoadList, which sets pageNum before each request. A first page
 * replaces the adapter data and a later page is appended to it. Empty, failed or rejected replies
 * go to HandleNoData, which ends any running refresh or load and shows the empty text or the
 * end-of-list text. Tapping a row opens MyNewsDetailActivity with that item's id, and returning
 * from it triggers a fresh reload through onResume.
 */
package com.wk.mobilesign.activity.File;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wk.mobilesign.R;
import com.wk.mobilesign.adapter.File.MyNewsListAdapter;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.bean.NewListBean;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class MyNewsListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private MyNewsListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private TextView tvNoData;
    private View footView;
    /**
     * Footer label whose text LoadList and HandleNoData switch between the load-more prompt, the
     * end-of-list notice and empty.
     */
    private TextView tvFoot;

    /**
     * Page number sent with each request, counted from 1. It is reset to 1 for a refresh and
     * raised by one before each load-more request.
     */
    private int pageNum = 1;
    /**
     * Page size sent to the server and also the end test: a page with fewer items marks the list
     * as complete. For example, 20 items leave load-more on, while 13 end it.
     */
    private int pageSize = 20;

    List<NewListBean.ContentBean> beans;


    @Override
    public int intiLayout() {
        return R.layout.activity_my_news_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_file_manage_back:

                this.finish();

                break;

        }


    }

    @Override
    public void initView() {

        beans = new ArrayList<>();

        tvNoData = findViewById(R.id.tv_no_data);
        recyclerView = findViewById(R.id.normal_view);
        refreshLayout = findViewById(R.id.refreshLayout);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // The adapter's own data list is the list that replaceData and addData fill, and the item
        // click listener reads from it.
        adapter = new MyNewsListAdapter();
        footView = LayoutInflater.from(this).inflate(R.layout.item_my_news_list_foot, null);
        tvFoot = footView.findViewById(R.id.tv_more);
        recyclerView.setAdapter(adapter);

        // Load-more is on from the start. setNoMoreData(false) on each non-empty first page turns
        // it back on after an earlier end was reached.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                LoadList(true, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LoadList(false, false);
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reading the adapter's current data keeps position matched to the row that is
                // shown, even after appends.
                List<NewListBean.ContentBean> items = adapter.getData();
                Intent intent = new Intent(MyNewsListActivity.this, MyNewsDetailActivity.class);

                intent.putExtra("messageId", items.get(position).getId());

                startActivity(intent);
            }
        });
        findViewById(R.id.iv_file_manage_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        pageNum = 1;
        // This is the only call that shows the wait dialog. Pull-to-refresh and load-more rely on
        // the layout's own header and footer indicators.
        LoadList(true, true);
    }

    private void LoadList(final boolean isUpdate, final boolean isShow) {


        if (isShow) {
            createMyDialog("请稍候···");
            showMyDialog();
        }

        // For example, after page 1 has loaded, the first load-more asks for page 2 and the next
        // for page 3, until a refresh or resume starts again at 1.
        if (isUpdate) {
            pageNum = 1;
        } else {
            pageNum++;
        }

        SendRequest.getMewsList(SPUtils.getString("passCode", ""), pageNum, pageSize, new MOkCallBack() {
            @Override
            public void onSuccess(String returnString) {

                if (isShow) {
                    hideMyDialog();
                }

                Log.e("wkSuccess", returnString);
                // An HTML or empty reply is handled like an empty page, so a first-page load shows
                // the no-data text.
                if (returnString.contains("html>") || TextUtils.isEmpty(returnString)) {
                    HandleNoData(isUpdate);
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(returnString);
                int status = jsonObject.getIntValue("status");
                if (status == 0) {
                    String data = jsonObject.getString("data");

                    NewListBean bean = JSON.parseObject(data, NewListBean.class);
                    if (bean.getContent() != null) {
                        if (bean.getContent().size() > 0) {

                            tvNoData.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            if (isUpdate) {
                                // The refresh is only ended when the layout is in that state,
                                // because a load started from onResume runs with no refresh
                                // gesture active.
                                if (refreshLayout.getState() == RefreshState.Refreshing) {
                                    refreshLayout.finishRefresh();
                                }
                                adapter.replaceData(bean.getContent());
                                // Clears any earlier no-more-data mark so load-more works again on
                                // the fresh list. The check below may set the mark again right
                                // away.
                                refreshLayout.setNoMoreData(false);
                                tvFoot.setText("上拉加载更多");
                                if (bean.getContent().size() < pageSize) {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    tvFoot.setText("没有更多数据了");
                                }
                            } else {
                                // A later page is appended only while the layout is still in its
                                // loading state. If the state has changed, the page is discarded
                                // and the load is not closed here.
                                if (refreshLayout.getState() == RefreshState.Loading) {

                                    adapter.addData(bean.getContent());
                                    if (bean.getContent().size() < pageSize) {
                                        refreshLayout.finishLoadMoreWithNoMoreData();
                                        tvFoot.setText("没有更多数据了");
                                    } else {
                                        refreshLayout.finishLoadMore();
                                        tvFoot.setText("上拉加载更多");
                                    }

                                }
                            }

                        } else {

                            // An empty content list on a later page means the end was reached
                            // exactly on a full page. On the first page it means there are no
                            // messages at all.
                            HandleNoData(isUpdate);
                        }

                    } else {

                        HandleNoData(isUpdate);
                    }
                } else {


                    // A non-zero status is not shown to the user and is treated the same as an
                    // empty result.
                    HandleNoData(isUpdate);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {

                if (isShow) {
                    hideMyDialog();
                }

                HandleNoData(isUpdate);
            }
        });
    }

    /**
     * Ends whichever gesture is still running. A load that ends here is closed as having no more
     * data, so further pulls stop asking for pages.
     */
    private void ResetRefresh() {
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * On the first page the no-data text replaces the list. On a later page the list already
     * loaded stays, and only the footer text marks the end.
     */
    private void HandleNoData(boolean isUpdate) {
        ResetRefresh();
        if (isUpdate) {
            tvNoData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            tvFoot.setText("");
        } else {
            tvFoot.setText("没有更多数据了");
        }
    }
}

/*
 * Lists the current user's seal authorizations, lets the user switch each one on or off, and opens
 * a detail screen for a tapped row. On each resume the fragment resets to page one, clears the
 * list and fetches it again. Each fetch appends the returned rows and stores the server's total,
 * which the endless-scroll listener compares with the list size to decide whether to ask for the
 * next page. A successful toggle clears the list and reloads page one. The list is handed to the
 * adapter at creation and then changed in place, with notifyDataSetChanged called after changes.
 */
package com.wk.mobilesignaar.fragment.SignatureManage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.activity.SignatureManage.AuthorizationUseActivity;
import com.wk.mobilesignaar.adapter.SignatureManage.SealAuthorizeAdapter;
import com.wk.mobilesignaar.baseUI.BaseFragment;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.bean.MyAuthorizationBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.listener.RecyclerViewOnEndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

public class SealAuthorizeFragment extends BaseFragment {

    /**
     * Empty until initData reads it from SPUtils, then sent with every list and toggle request.
     */
    private String passCode = "";
    private List<MyAuthorizationBean.DataBean> list = new ArrayList<>();
    /**
     * Taken from the last successful response with status 0; more pages are requested only while
     * list.size() is below it.
     */
    private int total = 0;
    private int pageNum = 1;
    /**
     * With 1000 rows per page, one request usually holds everything: for a total of 40, the first
     * page returns 40 rows, 40 < 40 is false, and scrolling just marks the footer finished.
     */
    private int pageSize = 1000;
    private TextView tvNoData;
    private RecyclerView recyclerView;
    private SealAuthorizeAdapter sealAuthorizeAdapter;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_seal_authorize;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvNoData = (TextView) view.findViewById(R.id.tv_seal_authorize_no_data);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_seal_authorize);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        sealAuthorizeAdapter = new SealAuthorizeAdapter(getActivity(), list);
        recyclerView.setAdapter(sealAuthorizeAdapter);
        recyclerView.addOnScrollListener(new RecyclerViewOnEndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // load states of the adapter footer: 1 while loading, 2 when finished
                sealAuthorizeAdapter.setLoadState(1);
                Log.e("wk", total + "||||" + list.size());
                if (list.size() < total) {
                    // The page number is bumped before the delayed call because getMySealAuth
                    // reads pageNum when it runs, not when it is scheduled.
                    pageNum = pageNum + 1;
                    Log.e("wk", pageNum + "页");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getMySealAuth();
                        }
                    }, 1000);
                } else {
                    sealAuthorizeAdapter.setLoadState(2);
                }
            }
        });
        sealAuthorizeAdapter.setOnSwitchClickListener(new SealAuthorizeAdapter.OnSwitchClickListener() {
            @Override
            public void onSwitchClick(View view, int position) {
                // The dialog stays up until a sealSwitch failure path hides it, or until the
                // reload started after a successful switch hides it.
                showMyDialog();
                String sealAuthId = list.get(position).getId();
                // Flips the stored status: 1 becomes 0, and any other value becomes 1.
                int status = list.get(position).getStatus() == 1 ? 0 : 1;
                // The list is cleared and the page reset only after a successful toggle, so the
                // reload replaces the rows instead of appending to them.
                sealSwitch(status, sealAuthId);
            }
        });
        sealAuthorizeAdapter.setOnItemClickListener(new SealAuthorizeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The seal serial number and image id are passed empty; the three ids come from
                // the tapped row.
                startActivity(new Intent(getActivity(), AuthorizationUseActivity.class)
                        .putExtra("sealSN", "")
                        .putExtra("sealId", list.get(position).getSeal().getId())
                        .putExtra("toUserId", list.get(position).getToUser().getId())
                        .putExtra("sealAuthId", list.get(position).getId())
                        .putExtra("sealImageId", ""));
            }
        });
    }

    @Override
    protected void initData() {
        // Created once here; the switch handler shows it and the request callbacks hide it.
        createMyDialog("请稍候···");
        passCode = SPUtils.getString("passCode", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The placeholder text stays visible, and the list stays hidden, until a response with
        // status 0 switches one of them in.
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText("请稍候...");
        recyclerView.setVisibility(View.GONE);
        pageNum = 1;
        list.clear();
        getMySealAuth();
    }

    private void getMySealAuth() {
        SendRequest.getMySealAuth(getContext(), passCode, pageNum + "", pageSize + "", new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess", result);
                // A body containing an HTML tag is treated as a non-JSON error page, so parsing is
                // skipped and the list and load state are left unchanged.
                if (result.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                // The footer is marked finished before parsing, so it stops showing loading even
                // when the status check below fails.
                sealAuthorizeAdapter.setLoadState(2);
                MyAuthorizationBean info = JSON.parseObject(result, MyAuthorizationBean.class);
                // Only status 0 updates the view; any other status leaves the screen as it was.
                if (info.getStatus() == 0) {
                    total = info.getTotal();
                    if (info.getTotal() == 0) {
                        tvNoData.setVisibility(View.VISIBLE);
                        tvNoData.setText("您还未授权章");
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        tvNoData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Rows are appended, not replaced, so callers that need a fresh list must
                        // clear it and reset pageNum first, as onResume and sealSwitch do.
                        list.addAll(info.getData());
                        sealAuthorizeAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void sealSwitch(int status, String sealAuthId) {
        SendRequest.updateSealAuthStatus(getContext(), passCode, status + "", sealAuthId, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean info = JSON.parseObject(result, MainBean.class);
                // On success the dialog is left showing; the getMySealAuth callback hides it when
                // the reload answers.
                if (info.getStatus() == 0) {
                    pageNum = 1;
                    list.clear();
                    sealAuthorizeAdapter.notifyDataSetChanged();
                    getMySealAuth();
                } else {
                    // The server's message is shown as is; concatenating with an empty string
                    // turns a null message into the text null instead of failing.
                    hideMyDialog();
                    Toast.makeText(getActivity(), info.getMsg() + "", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }
}

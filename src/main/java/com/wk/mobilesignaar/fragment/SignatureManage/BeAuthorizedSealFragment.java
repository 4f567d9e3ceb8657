/*
 * Shows the seals the current user has been authorized to use. initData binds an adapter to the
 * shared list and calls sync, which first has PDFApplication load seals asynchronously. Only after
 * that load succeeds are passCode and deviceId read from SPUtils and the authorized list
 * requested. The response is parsed with fastjson and filtered through SyncUtils.filterSealList
 * into the same list the adapter holds; then either the list or a no-data text is shown.
 */
package com.wk.mobilesignaar.fragment.SignatureManage;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.adapter.SignatureManage.BeAuthorizedSealAdapter;
import com.wk.mobilesignaar.baseUI.BaseFragment;
import com.wk.mobilesignaar.bean.GetSealAuthListBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.MyUrl;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.check.SyncUtils;
import com.wk.mobilesignaar.utils.check.model.PDFSealModel;

import java.util.ArrayList;
import java.util.List;

public class BeAuthorizedSealFragment extends BaseFragment {

    /**
     * The adapter keeps this same list instance, so it is refilled in place with clear and then
     * addAll rather than replaced, and notifyDataSetChanged makes the ListView show the change.
     */
    private List<PDFSealModel> list = new ArrayList<>();

    private ListView listView;
    private TextView tvNoData;
    private BeAuthorizedSealAdapter beAuthorizedSealAdapter;
    /**
     * One request asks for page 1 with up to 1000 records; nothing here requests further pages.
     */
    private int pageNum = 1;
    private int pageSize = 1000;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_be_authorized_seal;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvNoData = view.findViewById(R.id.tv__be_authorized_seal_no_data);
        listView = view.findViewById(R.id.lv_be_authorized_seal);

    }

    @Override
    protected void initData() {
        // Relies on listView having been set in initView.
        beAuthorizedSealAdapter = new BeAuthorizedSealAdapter(getActivity(), this.list);
        listView.setAdapter(beAuthorizedSealAdapter);

        sync();

    }

    public void sync() {
        try {
            // Shows a waiting text and hides the list until a result arrives; after a load failure
            // or a non-zero status this text stays on screen.
            tvNoData.setVisibility(View.VISIBLE);
            tvNoData.setText("请稍候...");
            listView.setVisibility(View.GONE);
            // Set before loading starts and cleared only in onExecuteSuccess.
            PDFApplication.isRequestOnline = true;
            PDFApplication.asyncLoadSeals(new PDFApplication.AsyncTaskListener() {

                @Override
                public void onExecuteSuccess() {
                    PDFApplication.isRequestOnline = false;
                    String passCode = SPUtils.getString("passCode", "");
                    String deviceId = SPUtils.getString("deviceId", "");
                    // A missing preference defaults to an empty string, and the request is still
                    // sent with it.
                    getSealAuth1(passCode, deviceId);
                }

                @Override
                public void onExecuteFail(final PDFException e) {
                    // The callback can arrive after the fragment has been detached, when
                    // getActivity() returns null.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onExecutePre() {
                }
            });
        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }
    }

    /**
     * 获取被授权的印章列表
     *
     * @param passCode
     * @param deviceSn
     */
    private void getSealAuth1(String passCode, String deviceSn) {
        // Values are appended without URL encoding. With passCode "abc" and deviceId "d1" the
        // query is ?passCode=abc&deviceSN=d1&pageNum=1&pageSize=1000.
        SendRequest.getSealUseRecord(MyUrl.getInstance(getContext()).getSealAuth1() + "?passCode=" + passCode + "&deviceSN=" + deviceSn + "&pageNum=" + pageNum + "&pageSize=" + pageSize, new MOkCallBack() {
            @Override
            public void onSuccess(String json) {
                Log.e("wkSuccess", json);
                // A body containing "html>" is taken as an HTML page rather than JSON and is not
                // parsed.
                if (json.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    GetSealAuthListBean getSealAuthListBean = JSON.parseObject(json, GetSealAuthListBean.class);
                    // Only status 0 updates the view; any other status leaves the screen as it
                    // was.
                    if (getSealAuthListBean.getStatus() == 0) {
                        list.clear();
                        list.addAll(SyncUtils.filterSealList(getSealAuthListBean));
                        // Checked after filtering, so a response whose records are all removed by
                        // filterSealList also leads to the no-data text.
                        if (list.size() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText("您还未被授权章");
                            listView.setVisibility(View.GONE);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            beAuthorizedSealAdapter.notifyDataSetChanged();
                        }

                    }
                }

            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }


}

/*
 * Shows a home list of file folders: one built-in "my files" row followed by the folders that
 * other users have shared. The list and an unread-message badge reload on every resume. On first
 * data load it picks one of three onboarding routes from stored preferences. These are a seal
 * check when userIdentity is "1", polling a pending payment when stored onlinePayInfo calls for
 * it, or else fetching user info and running a second real-name verification. The field handler
 * carries both the payment retry timer and the seal-list results, and onDestroy clears it along
 * with the broadcast receiver.
 */
package com.wk.mobilesign.fragment.File;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tellafen.crypto.Cert;
import com.tellafen.identity.Interface.SecondVerifyCorpManager;
import com.tellafen.identity.Interface.SecondVerifyManager;
import com.quasadex.seseal.ISealParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelverix.pdf.reader.interf.ISealListListener;
import com.pelverix.pdf.reader.util.GetSeSealByCert;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.File.MyFileActivity;
import com.wk.mobilesign.activity.File.MyNewsListActivity;
import com.wk.mobilesign.activity.File.MyReceiveFileActivity;
import com.wk.mobilesign.activity.Guide.ComSealGuideActivity;
import com.wk.mobilesign.activity.Guide.PerSealGuideActivity;
import com.wk.mobilesign.activity.IDReceive.IdentityReceiveActivity;
import com.wk.mobilesign.activity.IDReceive.NewCertActivity;
import com.wk.mobilesign.activity.Login.ActivationActivity;
import com.wk.mobilesign.activity.Login.RegisterSuccess3Activity;
import com.wk.mobilesign.adapter.File.FileNewAdapter;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.bean.FileIndexBean;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.activity.IDReceive.MSaarReceiveWithPeiDuiActivity;
import com.wk.mobilesignaar.bean.UserInfoBean;
import com.wk.mobilesignaar.session.Setting;
import com.wk.mobilesignaar.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NewFileFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private FileNewAdapter adapter;
    /**
     * Rows behind the adapter. LoadList clears and refills it on every reply, and index 0 holds
     * the built-in own-files row when the server sends my-file info.
     */
    private List<FileIndexBean.DataBean.ShareFileListBean> datas = new ArrayList<>();
    private TextView tvNoData;
    /**
     * Read once from SPUtils in initData and passed to the payment activity and the seal image
     * query, while the list, badge and user-info requests read passCode from SPUtils again.
     */
    private String passCode = "";
    /**
     * Cached preference values. The broadcast receiver reloads both before it reruns getCert, so
     * the seal guide choice uses the latest isCompany.
     */
    private String userIdentity = "";
    private String isCompany = "";
    private TextView tvMessageUnreadNum;
    /**
     * Parsed only when userIdentity is not "1" and the stored onlinePayInfo is non-empty. Every
     * poll in getPayState reads acceptno from it, and a successful poll reads four more keys.
     */
    private JSONObject onlinePayInfoJson;
    /**
     * The "com.to.sealGuide" action reloads the cached identity values and reruns the seal check.
     * When the fileModuleType resource is "0" every broadcast is ignored, and other actions fall
     * through the switch with no effect.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getResources().getString(R.string.fileModuleType).equals("0")) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "com.to.sealGuide":
                    userIdentity = SPUtils.getString("userIdentity", "");
                    isCompany = SPUtils.getString("isCompany", "");
                    getCert();
                    break;
            }

        }
    };
    /**
     * Count of unsuccessful payment-state polls in a row. It is reset to 0 both on success and
     * when polling gives up, so a later poll sequence starts fresh.
     */
    private int number = 0;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_yzq;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_news:
                startActivity(new Intent(getActivity(), MyNewsListActivity.class));
                break;
            case R.id.ll_scan:
                AppUtils.toScan(getActivity(), "");
                break;
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvMessageUnreadNum = (TextView) view.findViewById(R.id.tv_num_news);
        tvNoData = (TextView) view.findViewById(R.id.tv_my_file_no_data);
        recyclerView = (RecyclerView) view.findViewById(R.id.normal_view);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);


        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter = new FileNewAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                LoadList();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Drops rapid repeat taps so two detail screens are not opened for one row.
                if (WKUtils.isFastClick()) return;
                FileIndexBean.DataBean.ShareFileListBean myFileInfo = (FileIndexBean.DataBean.ShareFileListBean) adapter.getData().get(position);
                Intent intent;
                // Only the row that LoadList inserts at index 0 with isMyFile set opens the
                // owner's file screen. Every other row opens the received-files screen, keyed by
                // that row's fromUserId.
                if (position == 0 && myFileInfo.isMyFile()) {
                    intent = new Intent(getActivity(), MyFileActivity.class);
                    intent.putExtra("title", myFileInfo.getUserName());
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), MyReceiveFileActivity.class);
                    intent.putExtra("title", myFileInfo.getUserName());
                    intent.putExtra("fromUserId", myFileInfo.getFromUserId());
                    startActivity(intent);
                }
            }
        });

        view.findViewById(R.id.rl_news).setOnClickListener(this);
        view.findViewById(R.id.ll_scan).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.to.sealGuide");
        // The permission is the app package name plus ".permission.BROADCAST", so only senders
        // holding it can deliver. onDestroy unregisters this receiver, so the register and
        // unregister calls must stay paired.
        getActivity().registerReceiver(broadcastReceiver, intentFilter, getActivity().getPackageName() + ".permission.BROADCAST", null);

        passCode = SPUtils.getString("passCode", "");
        userIdentity = SPUtils.getString("userIdentity", "");
        isCompany = SPUtils.getString("isCompany", "");

        if (userIdentity.equals("1")) {
            getCert();
        } else {
            String onlinePayInfo = SPUtils.getString("onlinePayInfo", "");
            if (!TextUtils.isEmpty(onlinePayInfo)) {
                onlinePayInfoJson = JSON.parseObject(onlinePayInfo);
                // Payment polling starts only when wxPayCertType is "0". Any other value leaves
                // the screen with no dialog and no request.
                if (onlinePayInfoJson.getString("wxPayCertType").equals("0")) {
                    // Posting defers creating and showing the loading dialog to a later
                    // main-thread message, after initData returns, while getPayState sends its
                    // first request at once.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            createMyDialog("请稍候···");
                            showMyDialog();
                        }
                    });
                    getPayState();
                }
            } else {
                getUserInfo();
            }
        }


    }

    /**
     * Asks the server whether the payment identified by acceptno has finished. On success it opens
     * the pairing activity with the stored payment details; otherwise it retries through the
     * handler until the poll limit is reached.
     */
    private void getPayState() {
        SendRequest.getPayState(onlinePayInfoJson.getString("acceptno"), new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // Ignores replies that arrive after the fragment has detached, since startActivity
                // and Toast both need the activity.
                if (getActivity() == null) return;
                // An HTML body or an empty body counts as a server error page, not JSON. In that
                // case the loading dialog closes and polling stops.
                if (response.contains("html>") || TextUtils.isEmpty(response)) {
                    hideMyDialog();
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // A paid result closes the dialog, resets the counter and forwards passCode
                    // plus serviceNo, certName, iscompany and acceptno to the pairing screen.
                    if (jsonObject.getBoolean("success")) {
                        hideMyDialog();
                        number = 0;
                        startActivity(new Intent(getActivity(), MSaarReceiveWithPeiDuiActivity.class)
                                .putExtra("passCode", passCode)
                                .putExtra("serviceNo", onlinePayInfoJson.getString("serviceNo"))
                                .putExtra("certName", onlinePayInfoJson.getString("certName"))
                                .putExtra("iscompany", onlinePayInfoJson.getString("iscompany"))
                                .putExtra("acceptno", onlinePayInfoJson.getString("acceptno")));
                    } else {
                        number++;
                        // Worked trace: unpaid replies 1 to 4 raise number to 1 to 4 and schedule
                        // another poll in 1000 ms. The fifth unpaid reply makes number 5, which
                        // closes the dialog and clears stored onlinePayInfo, so the next initData
                        // goes to getUserInfo instead. That makes five requests at most, about
                        // four seconds apart in total.
                        if (number < 5) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getPayState();
                                }
                            }, 1000);
                        } else {
                            hideMyDialog();
                            SPUtils.setString("onlinePayInfo", "");
                            number = 0;
                        }

                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure closes the dialog and shows a toast without a retry, and the
                // stored payment info is kept.
                if (getActivity() == null) return;
                hideMyDialog();
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the profile for the stored passCode. HTML bodies and non-zero status are ignored,
     * and a failure is only logged, so on those outcomes no screen or dialog appears.
     */
    private void getUserInfo() {
        SendRequest.getUserInfo(MyUrl.GETUSERINFO + "?passCode=" + SPUtils.getString("passCode", ""), new MOkCallBack() {

            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if (!response.contains("html>")) {
                    UserInfoBean bean = JSON.parseObject(response, UserInfoBean.class);
                    if (bean.getStatus() == 0) {
                        // A non-empty realAuthId is passed as secondVerifyCode to a
                        // second-verification manager, whose returnCode picks the next screen.
                        if (bean.getData().getRealAuthId() != null && !TextUtils.isEmpty(bean.getData().getRealAuthId())) {
                            // Only "0" takes the personal verification path. Any other value,
                            // including an empty one, takes the corporate path.
                            if (isCompany.equals("0")) {
                                try {
                                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                                    jsonObject.put("secondVerifyCode", bean.getData().getRealAuthId());
                                    SecondVerifyManager secondVerifyManager = new SecondVerifyManager(getActivity());
                                    // Exceptions from this call or from missing result keys are
                                    // caught below and only logged, so a bad result leaves the
                                    // screen unchanged.
                                    org.json.JSONObject jsonObject2 = secondVerifyManager.getSecondVerifyResult(jsonObject, getString(R.string.interface_appMacKey), getString(R.string.interface_appID));
                                    Log.e("wk", "jsonObject2 returnCode==" + jsonObject2.optString("returnCode"));
                                    // "0000" opens NewCertActivity with fromType 1, but only when
                                    // fullName and cardNumber are both non-empty. "0002" opens it
                                    // with fromType 3, and any other code shows a manual-review
                                    // toast.
                                    if (jsonObject2.getString("returnCode").equals("0000")) {
                                        if (!TextUtils.isEmpty(jsonObject2.getString("fullName")) && !TextUtils.isEmpty(jsonObject2.getString("cardNumber"))) {
                                            startActivity(new Intent(getActivity(), NewCertActivity.class)
                                                    .putExtra("fromType", 1)
                                                    .putExtra("fullName", jsonObject2.getString("fullName"))
                                                    .putExtra("cardNumber", jsonObject2.getString("cardNumber")));
                                        }
                                    } else if (jsonObject2.getString("returnCode").equals("0002")) {
                                        startActivity(new Intent(getActivity(), NewCertActivity.class)
                                                .putExtra("fromType", 3));
                                    } else {
                                        Toast.makeText(getActivity(), "实名认证为人工审核状态，可点击“我的-实名认证”查看认证状态", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Log.e("wkException", e.toString());
                                }
                            } else {
                                try {
                                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                                    // The corporate request sends verifyModel as a fixed value
                                    // alongside the same secondVerifyCode.
                                    jsonObject.put("verifyModel", "50001");
                                    jsonObject.put("secondVerifyCode", bean.getData().getRealAuthId());
                                    SecondVerifyCorpManager secondVerifyCorpManager = new SecondVerifyCorpManager(getActivity());
                                    org.json.JSONObject jsonObject2 = secondVerifyCorpManager.getSecondVerifyCorpResult(jsonObject, getString(R.string.interface_appMacKey), getString(R.string.interface_appID));
                                    Log.e("wk", "jsonObject2 returnCode==" + jsonObject2.optString("returnCode"));
                                    // "1001" shows a toast pointing to the payment page, "1002"
                                    // opens IdentityReceiveActivity with fromType 2, and "1003"
                                    // shows the review toast. Any other code does nothing.
                                    if (jsonObject2.getString("returnCode").equals("1001")) {
                                        Toast.makeText(getActivity(), "实名认证法人认证已通过，可点击“我的-实名认证”进入打款页面", Toast.LENGTH_LONG).show();
                                    } else if (jsonObject2.getString("returnCode").equals("1002")) {
                                        startActivity(new Intent(getActivity(), IdentityReceiveActivity.class)
                                                .putExtra("fromType", 2));
                                    } else if (jsonObject2.getString("returnCode").equals("1003")) {
                                        //审核中
                                        Toast.makeText(getActivity(), "实名认证为人工审核状态，可点击“我的-实名认证”查看认证状态", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Log.e("wkException", e.toString());
                                }
                            }
                        } else {
                            // With no realAuthId, an isShowRS3 flag of 1 opens activation once and
                            // resets the flag to 0, so later loads show the identity dialog
                            // instead.
                            if (SPUtils.getInt("isShowRS3", 0) == 1) {
                                startActivity(new Intent(getActivity(), ActivationActivity.class));
                                SPUtils.setInt("isShowRS3", 0);
                            } else {
                                showIdentityDialog();
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("wkFailure", t.toString());
            }

        });
    }

    /**
     * Only its two buttons close this dialog, because back-key cancelling is turned off. Confirm
     * opens RegisterSuccess3Activity with fromType 2, and cancel just closes it.
     */
    private void showIdentityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_identity_tips, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);

        TextView confirm = view.findViewById(R.id.tv_item_identity_tips_confirm);
        TextView cancel = view.findViewById(R.id.tv_item_identity_tips_cancel);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                startActivity(new Intent(getActivity(), RegisterSuccess3Activity.class).putExtra("fromType", 2));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }


    /**
     * The seal check runs only when the enableManageSeal setting is "1" and a signing certificate
     * exists. Otherwise it returns silently.
     */
    private void getCert() {
        String seSealOrPdf = Setting.getSetting(getActivity(), "enableManageSeal");
        if (!seSealOrPdf.equals("1")) {
            return;
        }
        Cert cert = CertUtil.getSignCert(getActivity());
        if (cert != null) getSealParserListByCert(cert);
    }

    private void getSealParserListByCert(Cert cert) {
        GetSeSealByCert getSeSealByCert = new GetSeSealByCert(getActivity());
        // The seal-list result is not handled here. Both outcomes are posted to the handler, with
        // what 0 carrying the list and what 1 meaning failure.
        getSeSealByCert.CreateSeal(cert, false, new ISealListListener() {
            @Override
            public void onSealListSuccess(List<ISealParser> list) {
                // Sending through the handler makes handleMessage process the list on the
                // handler's own thread rather than inside the listener.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = list;
                handler.sendMessage(msg);
            }

            @Override
            public void onSealListFailed() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                List<ISealParser> list = (List<ISealParser>) msg.obj;
                if (list.size() == 0) {
                    sealImageQuery();
                }
            } else if (msg.what == 1) {
                Log.e("wk", "获取签章列表失败");
            }
        }
    };

    /**
     * Opens a seal-creation guide only when the server reports status 0 with a present but empty
     * data array. A missing array, other status, HTML or empty body, or failure does nothing.
     */
    private void sealImageQuery() {
        SendRequest.sealImageQuery(passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if (response.contains("html>")) {
                    return;
                }
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = JSON.parseObject(response);
                    int status = jsonObject.getIntValue("status");
                    if (status == 0) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        if (dataArray != null && dataArray.size() == 0) {
                            //跳转生成指引页
                            if (isCompany.equals("1")) {
                                startActivity(new Intent(getActivity(), ComSealGuideActivity.class));
                            } else {
                                startActivity(new Intent(getActivity(), PerSealGuideActivity.class));
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("wkFailure", t.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LoadList();
        LoadUnreadMessageNum();
    }

    private void LoadUnreadMessageNum() {
        SendRequest.LoadUnreadMessageNum(SPUtils.getString("passCode", ""), new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                // Closes the shared loading dialog whenever this reply arrives, whatever its
                // content.
                hideMyDialog();
                Log.e("wkSuccess", response);
                if (!response.contains("html>") && !TextUtils.isEmpty(response)) {

                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("status") == 0) {
                        int num = jsonObject.getIntValue("data");
                        // The badge is shown only for a positive count. Zero, non-zero status, an
                        // HTML or empty body, and a network failure all hide it.
                        if (num > 0) {
                            tvMessageUnreadNum.setVisibility(View.VISIBLE);
                            tvMessageUnreadNum.setText(num + "");
                        } else {
                            tvMessageUnreadNum.setVisibility(View.GONE);
                        }
                    } else {
                        tvMessageUnreadNum.setVisibility(View.GONE);
                    }

                } else {
                    tvMessageUnreadNum.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                tvMessageUnreadNum.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds the folder list from the index data: an optional own-files row first, then the
     * shared folders in server order.
     */
    private void LoadList() {
        SendRequest.getFileIndexData(SPUtils.getString("passCode", ""), new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                // Stops the refresh spinner before parsing, so it stops on every reply. HTML or
                // empty bodies then leave the existing rows untouched.
                refreshLayout.finishRefresh();
                Log.e("wkSuccess", response);
                if (!response.contains("html>") && !TextUtils.isEmpty(response)) {
                    FileIndexBean fileIndexBean = JSON.parseObject(response, FileIndexBean.class);
                    if (fileIndexBean.getStatus() == 0) {
                        tvNoData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        datas.clear();
                        if (fileIndexBean.getData() != null) {
                            if (fileIndexBean.getData().getMyFileInfo() != null) {
                                // The built-in row copies notReadCount, copies the show name only
                                // when it is non-empty, uses a fixed title and sets isMyFile.
                                // Example: my-file info plus 3 shared folders gives 4 rows, and
                                // tapping position 0 opens MyFileActivity.
                                FileIndexBean.DataBean.ShareFileListBean bean = new FileIndexBean.DataBean.ShareFileListBean();
                                bean.setNotReadCount(fileIndexBean.getData().getMyFileInfo().getNotReadCount());
                                if (!TextUtils.isEmpty(fileIndexBean.getData().getMyFileInfo().getFileShowName())) {
                                    bean.setFileShowName(fileIndexBean.getData().getMyFileInfo().getFileShowName());
                                }
                                bean.setUserName("我的文件");
                                bean.setMyFile(true);
                                datas.add(bean);
                            }
                            if (fileIndexBean.getData().getShareFileList() != null) {
                                datas.addAll(fileIndexBean.getData().getShareFileList());
                            }
                            adapter.replaceData(datas);
                            // The no-data text is shown only when the own-files info and the
                            // shared list are both absent or empty.
                            if (datas.size() > 0) {
                                tvNoData.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                tvNoData.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        } else {
                            datas.clear();
                            adapter.replaceData(datas);
                            tvNoData.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                    } else {
                        // A non-zero status, like a network failure below, empties the list and
                        // shows the no-data text.
                        datas.clear();
                        adapter.replaceData(datas);
                        tvNoData.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                refreshLayout.finishRefresh();
                datas.clear();
                adapter.replaceData(datas);
                tvNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    private FileIndexBean.DataBean.ShareFileListBean InitFirstData() {
        FileIndexBean.DataBean.ShareFileListBean file = new FileIndexBean.DataBean.ShareFileListBean();
        file.setFileCount(0);
        file.setFileShowName("点击查看我的文件");
        file.setUserName("我的文件");
        return file;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that was registered in initData.
        getActivity().unregisterReceiver(broadcastReceiver);
        // Dropping all queued callbacks stops pending payment retries and seal messages from
        // running after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Shows the seals held under the device's default signing certificate and, depending on a resource
 * flag, seal images from the yzq service, and lets the user revoke one. On resume it finds the
 * certificate whose subject item matches the stored commonCert and asks GetSeSealByCert for its
 * seals. The result goes through handler, which fills jsonObjectList and then either calls
 * queryImage or goes straight to showSealAll. Revoking a certificate seal fetches its SN list,
 * revokes each SN in turn (locally on a worker thread or through the cloud call), then calls the
 * yzq delete. Each step reports by broadcast to broadcastReceiver, which starts the next, with
 * jsonObjectList, sns, snsPosition and deletingTemplateSN as the state these callbacks share.
 */
package com.wk.mobilesignaar.fragment.SignatureManage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tellafen.crypto.Cert;
import com.quasadex.seseal.ISealParser;
import com.pelverix.pdf.reader.interf.ISealListListener;
import com.pelverix.pdf.reader.util.GetSeSealByCert;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.adapter.SignatureManage.Signature2Adapter;
import com.wk.mobilesignaar.baseUI.BaseFragment;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.CertUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.check.CancelSealUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The broadcast receiver is registered in initData and unregistered in onDestroy, so those two
 * calls must stay paired.
 */
public class SignatureFragment extends BaseFragment {

    private TextView tvNoData;  //无数据提示
    private ListView listView;  //签名列表
    private Signature2Adapter signature2Adapter;

    /**
     * Reloaded from SPUtils on every onResume and sent with each yzq request; empty string when
     * nothing is stored.
     */
    private String passCode = "";
    /**
     * The matched signing certificate; null until onResume finds a match, and while null the
     * no-signature text is shown instead of loading seals.
     */
    private Cert cert = null;

    /**
     * Rows shown by the list: certificate seals carry sealSN and yzq images carry sealId, and the
     * delete dialog picks its path by which key is present. Cleared on resume and after a
     * successful delete, then refilled.
     */
    private List<JSONObject> jsonObjectList = new ArrayList<>();

    /**
     * SNs to revoke for the current template, parsed from the server reply; starts as an empty
     * array.
     */
    private String[] sns = new String[0];
    /**
     * Moved forward only after a revocation succeeds, just before the broadcast that starts the
     * next one.
     */
    private int snsPosition; // 当前正在废除的sns数组角标
    /**
     * Kept so the no-argument yzqDeleteSeal can name the template once the whole sns chain has
     * finished.
     */
    private String deletingTemplateSN = ""; // 当前正在废除的印章模板SN

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_signature;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        tvNoData = view.findViewById(R.id.tv_signature_no_data);
        listView = view.findViewById(R.id.lv_signature);
    }

    @Override
    protected void initData() {
        // Creates the progress dialog once; the delete flow later shows and hides it with
        // showMyDialog and hideMyDialog.
        createMyDialog("请稍候···"); //创建 Dialog 框

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.SignatureFragment.delete.success");  //废除成功
        intentFilter.addAction("com.SignatureFragment.deleteAll.success");  //全部废除成功
        intentFilter.addAction("com.SignatureFragment.deleteOne.success");  //废除一个证书成功
        intentFilter.addAction("com.SignatureFragment.delete.failed");  //废除失败
        // From Android 13 on, a receiver must be registered as exported or not exported. These
        // broadcasts are only sent from inside this app; before Android 13 the app's broadcast
        // permission keeps others out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiver, intentFilter, getActivity().getPackageName() + ".permission.BROADCAST", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the waiting text and hides the list until the seal list arrives.
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText("请稍候...");
        listView.setVisibility(View.GONE);
        // Read again on each resume so later requests use the latest stored value.
        passCode = SPUtils.getString("passCode","");

        //获取设备上默认导入的证书
        String commonCert = SPUtils.getString("commonCert","");

        //弹出签名列表前先清空原数据
        jsonObjectList.clear();

        // 查看所持有的证书
        try {
            List<Cert> certList = new ArrayList<>();
            // The provider manager is reset before the certificates are counted and then read by
            // index from 0 to count-1.
            CertUtil.getProviderManager(getActivity()).reset();
            int signCertCount = CertUtil.getProviderManager(getActivity()).getSignCertCount();
            for (int i = 0; i < signCertCount; i++) {
                certList.add(CertUtil.getProviderManager(getActivity()).getSignCert(i));
            }

            //多张证书处理
            for (int i = 0; i < certList.size(); i++) {
                Cert cert1 = certList.get(i);
                // When several certificates match, the last one in provider order is kept.
                if (commonCert.equals(cert1.getSubjectItem(7, 0))) {
                    cert = cert1;
                }
            }

            // Both values of the isUseCloud resource lead to the same listing call.
            if (cert != null) {
                if ("1".equals(getResources().getString(R.string.isUseCloud))) {
                    // 已启用云端加密证书
                    getSealParserListByCert();
                } else {
                    getSealParserListByCert();
                }
            } else {
                tvNoData.setText("您还未办理个人签名");
            }

        } catch (Exception e) {
            // A failure while reading certificates is only logged, leaving the waiting text on
            // screen.
            Log.e("wkException", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    //获取设备证书内签名列表
    private void getSealParserListByCert() {
        // The seal list arrives through a listener; both outcomes are posted to handler, as what 0
        // with the list or what 1 with nothing.
        GetSeSealByCert gsc = new GetSeSealByCert(getActivity());
        gsc.CreateSeal(cert, false, new ISealListListener() {
            @Override
            public void onSealListSuccess(List<ISealParser> list) {
                Message message = new Message();
                message.what = 0;
                message.obj = list;
                handler.sendMessage(message);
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
                // Each seal becomes a row with its picture, name, issue time in milliseconds,
                // expiry flag and serial number.
                for (ISealParser iSealParser : list) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sealImage",iSealParser.getSealPic());
                    jsonObject.put("sealName",iSealParser.getSealName());
                    jsonObject.put("createTime",iSealParser.getIssuerTime().getTime());
                    // isInvalid is 0 while the expiry time is at or after now and 1 once it has
                    // passed: expiry 1000 ms against now 999 gives 0, against now 1001 gives 1.
                    jsonObject.put("isInvalid",iSealParser.getSealExpiryTime().getTime() >= System.currentTimeMillis() ? 0 : 1); //判断印章是否过期
                    jsonObject.put("sealSN",iSealParser.getSerialNumber());
                    jsonObjectList.add(jsonObject);
                }
            } else if (msg.what == 1) {
                tvNoData.setVisibility(View.VISIBLE);
                tvNoData.setText("获取签章列表失败");
                listView.setVisibility(View.GONE);
            }

            // Both the success and the failure branch continue here: a resource value of "0"
            // fetches yzq images and adds them before showing, any other value shows the list as
            // it is.
            if (getActivity().getString(R.string.ms_is_show_imgSeal).equals("0")) {
                // 判断yzq是否存在印章图片
                queryImage();
            } else {
                // 直接显示印章列表
                showSealAll();
            }
        }
    };

    //查询印章图片
    private void queryImage() {
        SendRequest.queryImage(getActivity(), passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // An HTML page or empty body adds no rows, but the list is still shown below.
                if (!response.contains("html>") && !TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = JSON.parseObject(response);
                    int status = jsonObject.getIntValue("status");
                    if (status == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // Each array element is parsed again from its string form.
                            JSONObject object = JSON.parseObject(jsonArray.get(i).toString());
                            JSONObject jsonObject1 = new JSONObject();
                            // Image rows get isInvalid 0 and a sealId instead of a sealSN, which
                            // later sends their delete to deleteSeal.
                            jsonObject1.put("sealImage", Base64.decode(object.getString("b64Image"), Base64.NO_WRAP));
                            jsonObject1.put("sealName", object.getString("sealName"));
                            jsonObject1.put("createTime", object.getLong("createDate"));
                            jsonObject1.put("isInvalid", 0);
                            jsonObject1.put("sealId", object.getString("id"));
                            jsonObjectList.add(jsonObject1);
                        }
                    }
                }
                // Reached with a usable or unusable reply, so the list is shown after the image
                // query either way.
                showSealAll();
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());
                // A failed image query still shows the certificate seals already collected.
                showSealAll();
            }
        });
    }

    //展示签名列表
    private void showSealAll() {
        // No rows from either source shows the no-signature text and hides the list.
        if (jsonObjectList.size() == 0) {
            tvNoData.setVisibility(View.VISIBLE);
            tvNoData.setText("您还未办理个人签名");
            listView.setVisibility(View.GONE);
        } else {
            tvNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Sorted newest first: createTime 200 comes before 100 because o2 is compared with o1.
            // Every row needs a createTime, which both sources set.
            Collections.sort(jsonObjectList, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    return o2.getLong("createTime").compareTo(o1.getLong("createTime"));
                }
            });

            // A new adapter is built each time the list is shown, so the delete listener is
            // attached again as well.
            signature2Adapter = new Signature2Adapter(getActivity(), jsonObjectList);
            listView.setAdapter(signature2Adapter);
            signature2Adapter.notifyDataSetChanged();

            signature2Adapter.setOnDeleteSealClickListener(new Signature2Adapter.onDeleteSealListener() {
                @Override
                public void onDeleteSealClick(int position) {
                    //显示确认是否删除印章 - 自定义 Dialog
                    showSealDeleteDialog(jsonObjectList.get(position));
                }
            });
        }
    }

    // 显示确认是否删除印章 - 自定义 Dialog
    private void showSealDeleteDialog(JSONObject jsonObject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_seal_delete,null);
        builder.setView(view);

        // 展示AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // Set after show(); a tap outside leaves the dialog open, so only the two buttons close
        // it.
        dialog.setCanceledOnTouchOutside(false); //设置点击 AlertDialog 外部区域，使其不自动关闭

        TextView tv_cancel = view.findViewById(R.id.tv_item_seal_delete_cancel);
        TextView tv_confirm = view.findViewById(R.id.tv_item_seal_delete_confirm);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog closes before the progress dialog appears, and the key
                // present in the row picks certificate revocation or image deletion.
                dialog.cancel();
                showMyDialog(); //显示 Dialog 框
                if (jsonObject.containsKey("sealSN")) {
                    //设备证书内的印章：先查询需要废除的SN
                    getNeedDeleteSealSN(jsonObject.getString("sealSN"));
                } else if (jsonObject.containsKey("sealId")) {
                    //yzq印章图片：按sealId删除
                    deleteSeal(jsonObject.getString("sealId"));
                }
            }
        });
    }

    //查询需要废除的印章SN并废除
    private void getNeedDeleteSealSN(String sealTemplateSN) {
        // Stored before the request so the no-argument yzqDeleteSeal can use it after the last SN
        // is revoked.
        deletingTemplateSN = sealTemplateSN;
        SendRequest.getNeedDeleteSealSN(getActivity(), passCode, sealTemplateSN, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess",response);
                // An HTML page or empty body ends the flow with a message and hides the progress
                // dialog.
                if (response.contains("html>") || TextUtils.isEmpty(response)) {
                    hideMyDialog(); //隐藏 Dialog 框
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(response);
                int status = jsonObject.getIntValue("status");
                if (status == 0) {
                    String data = jsonObject.getString("data");
                    // Empty data or "[]" means no SNs: cloud mode disposes the template SN itself,
                    // local mode stops with a zero-count message.
                    if (!TextUtils.isEmpty(data) && !"[]".equals(data)) {
                        // 废除证书
                        sns = jsonObject.getString("data").replace("[", "").replace("]", "").replace("\"", "").trim().split(",");
                        // String.split drops trailing empty strings, so data such as [,] gives
                        // length 0 and reaches the else branch.
                        if (sns.length > 0) {
                            // Restarts at the first SN; each success broadcast then moves the
                            // index forward.
                            snsPosition = 0;
                            if ("1".equals(getResources().getString(R.string.isUseCloud))) {
                                cancelSealByCloud();
                            } else {
                                // Local mode revokes on a worker thread and continues through
                                // broadcasts.
                                cancelSeal();
                            }
                        } else {
                            if ("1".equals(getResources().getString(R.string.isUseCloud))) {
                                cancelSealByCloud(sealTemplateSN);
                            } else {
                                hideMyDialog(); //隐藏 Dialog 框
                                Toast.makeText(getActivity(), "签章SN个数为0", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        if ("1".equals(getResources().getString(R.string.isUseCloud))) {
                            cancelSealByCloud(sealTemplateSN);
                        } else {
                            hideMyDialog(); //隐藏 Dialog 框
                            Toast.makeText(getActivity(), "签章SN个数为0", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // 其他相关提示
                    hideMyDialog(); //隐藏 Dialog 框
                    String msg = jsonObject.getString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        // A message containing "登录失败" is broadcast as com.CheckPassCodeError
                        // instead of shown as a toast; an empty message shows nothing at all.
                        if (msg.contains("登录失败")) {
                            Intent intent = new Intent();
                            intent.setAction("com.CheckPassCodeError");
                            getActivity().sendBroadcast(intent);
                        } else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A network failure ends the flow before any SN is revoked.
                hideMyDialog(); //隐藏 Dialog 框
                Log.e("wkFailure",throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    //异步执行废除印章耗时操作 - 未开启云端加密
    private void cancelSeal() {
        // The activity is captured on the calling thread so the worker thread does not need
        // getActivity.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject cancelSealJson = new JSONObject();
                    // Revokes the SN at snsPosition through CancelSealUtils with a JSON body
                    // holding only sealSN; the returned string is only logged.
                    cancelSealJson.put("sealSN", sns[snsPosition]);

                    // 调用sdk接口废除印章
                    CancelSealUtils cancelSealUtils = new CancelSealUtils(activity);
                    String s = cancelSealUtils.CreateSeal(cancelSealJson.toString());
                    Log.e("wk", "s==" + s);

                    // 成功之后发送广播，继续废除下一个或调YZQ接口
                    Intent intent = new Intent();
                    // With three SNs, positions 0 and 1 advance the index and send deleteOne,
                    // while position 2 equals length-1 and sends deleteAll, which leads to the yzq
                    // delete.
                    if (snsPosition == sns.length - 1) {  //全部执行废除完的情况
                        intent.setAction("com.SignatureFragment.deleteAll.success");
                    } else {  //未全部执行废除完的情况
                        snsPosition ++;  //角标++
                        intent.setAction("com.SignatureFragment.deleteOne.success");
                    }
                    activity.sendBroadcast(intent);
                } catch (Exception e) {
                    // Any exception while building the request or revoking ends the chain with
                    // delete.failed.
                    Log.e("wkException",e.toString());
                    Intent intent  = new Intent();
                    intent.setAction("com.SignatureFragment.delete.failed");
                    activity.sendBroadcast(intent);
                }
            }
        }).start();
    }

    //调云端接口废除证书 - 开启云端加密
    private void cancelSealByCloud() {
        // Cloud form of one chain step: disposes the SN at snsPosition and reports through the
        // same broadcasts as cancelSeal.
        SendRequest.disposeCert(getActivity(), sns[snsPosition], new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess",response);
                if (response.contains("html>") || TextUtils.isEmpty(response)) {
                    hideMyDialog(); //隐藏 Dialog 框
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(response);
                // This service reports success as code 0, while the yzq calls read status.
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                    // 成功发送广播，执行sns废除
                    Intent intent = new Intent();
                    // Same progression as in cancelSeal: the last index sends deleteAll, any
                    // earlier one advances and sends deleteOne.
                    if (snsPosition == sns.length - 1) {  //全部执行废除完的情况
                        intent.setAction("com.SignatureFragment.deleteAll.success");
                    } else {  //未全部执行废除完的情况
                        snsPosition ++;  //角标++
                        intent.setAction("com.SignatureFragment.deleteOne.success");
                    }
                    getActivity().sendBroadcast(intent);
                } else {
                    String message = jsonObject.getString("message");
                    Log.e("wkException", message);
                    Intent intent  = new Intent();
                    intent.setAction("com.SignatureFragment.delete.failed");
                    getActivity().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure",throwable.toString());
                Intent intent  = new Intent();
                intent.setAction("com.SignatureFragment.delete.failed");
                getActivity().sendBroadcast(intent);
            }
        });
    }

    /**
     * Final step of the sns chain, reached from the deleteAll broadcast; status 0 sends
     * delete.success, which reloads the list and hides the progress dialog.
     */
    private void yzqDeleteSeal() {
        // This is called only after every SN has been revoked, and it passes the seal template SN
        // to the yzq service.
        SendRequest.yzqDeleteSeal(getActivity(), passCode, deletingTemplateSN, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess",response);
                if (response.contains("html>") || TextUtils.isEmpty(response)) {
                    hideMyDialog(); //隐藏 Dialog 框
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    JSONObject jsonObject = JSON.parseObject(response);
                    int status = jsonObject.getIntValue("status");
                    if (status == 0) {
                        // 废除成功，发送广播刷新列表
                        Intent intent = new Intent();
                        intent.setAction("com.SignatureFragment.delete.success");
                        getActivity().sendBroadcast(intent);
                    } else {
                        hideMyDialog(); //隐藏 Dialog 框
                        String msg = jsonObject.getString("msg");
                        // "" + msg shows the text "null" when the reply has no msg.
                        Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog(); //隐藏 Dialog 框
                Log.e("wkFailure",throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Deletes a yzq image row by sealId; any status other than 0 is reported through
     * delete.failed.
     */
    private void deleteSeal(String sealId) {  //根据sealId废除印章
        SendRequest.deleteImage(getActivity(),passCode,sealId,new MOkCallBack(){
            @Override
            public void onSuccess(String response) {
                // Hides the progress dialog on any reply; on success the receiver hides it again
                // after starting the reload.
                hideMyDialog(); //隐藏 Dialog 框
                Log.e("wkSuccess",response);
                if (response.contains("html>") || TextUtils.isEmpty(response)) {
                    hideMyDialog(); //隐藏 Dialog 框
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(response);
                int status = jsonObject.getIntValue("status");
                if (status == 0) {
                    // 成功发送广播，刷新列表
                    Intent intent = new Intent();
                    intent.setAction("com.SignatureFragment.delete.success");
                    getActivity().sendBroadcast(intent);
                } else {
                    // 失败
                    Intent intent  = new Intent();
                    intent.setAction("com.SignatureFragment.delete.failed");
                    getActivity().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog(); //隐藏 Dialog 框
                Log.e("wkFailure",throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    //调云端接口废除指定证书 - 开启云端加密
    private void cancelSealByCloud(String sealTemplateSN) {
        // Used in cloud mode when the server lists no SNs: disposes the template SN itself and, on
        // code 0, calls the yzq delete with that same SN.
        SendRequest.disposeCert(getActivity(), sealTemplateSN, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess",response);
                if (response.contains("html>") || TextUtils.isEmpty(response)) {
                    hideMyDialog(); //隐藏 Dialog 框
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(response);
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                    // 调用yzq废除接口
                    yzqDeleteSeal(sealTemplateSN);
                } else {
                    String message = jsonObject.getString("message");
                    Log.e("wkException", message);
                    Intent intent  = new Intent();
                    intent.setAction("com.SignatureFragment.delete.failed");
                    getActivity().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure",throwable.toString());
                Intent intent  = new Intent();
                intent.setAction("com.SignatureFragment.delete.failed");
                getActivity().sendBroadcast(intent);
            }
        });
    }
    /**
     * Same steps as the no-argument yzqDeleteSeal, but the template SN comes from the parameter;
     * called from cancelSealByCloud(String).
     */
    private void yzqDeleteSeal(String sealTemplateSN) {
        SendRequest.yzqDeleteSeal(getActivity(), passCode, sealTemplateSN, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess",response);
                if (response.contains("html>") || TextUtils.isEmpty(response)) {
                    hideMyDialog(); //隐藏 Dialog 框
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    JSONObject jsonObject = JSON.parseObject(response);
                    int status = jsonObject.getIntValue("status");
                    if (status == 0) {
                        // 废除成功，发送广播刷新列表
                        Intent intent = new Intent();
                        intent.setAction("com.SignatureFragment.delete.success");
                        getActivity().sendBroadcast(intent);
                    } else {
                        hideMyDialog(); //隐藏 Dialog 框
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog(); //隐藏 Dialog 框
                Log.e("wkFailure",throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Drives the revocation chain: each action starts the next step, so a step begins only after
     * the previous one has reported.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.SignatureFragment.delete.success":
                    //废除成功后刷新页面
                    jsonObjectList.clear();
                    getSealParserListByCert();
                    hideMyDialog(); //隐藏 Dialog 框
                    Toast.makeText(getActivity(), "废除成功", Toast.LENGTH_LONG).show();
                    break;
                case "com.SignatureFragment.deleteAll.success":
                    //调用yzq废除接口
                    yzqDeleteSeal();
                    break;
                case "com.SignatureFragment.deleteOne.success":
                    //废除一个证书成功，继续废除下一个
                    if ("1".equals(getResources().getString(R.string.isUseCloud))) {
                        // 已启用云端加密证书
                        cancelSealByCloud();
                    } else {
                        // The sender has already advanced snsPosition, so this revokes the next
                        // SN.
                        cancelSeal();
                    }
                    break;
                case "com.SignatureFragment.delete.failed":
                    // A failed step ends the chain here; sns and snsPosition stay as they are
                    // until the next delete replaces them.
                    hideMyDialog(); //隐藏 Dialog 框
                    Toast.makeText(getActivity(), "废除失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}

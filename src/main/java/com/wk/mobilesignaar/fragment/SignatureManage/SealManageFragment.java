/*
 * Lists the seals tied to the user's stored signing certificate, optionally joined by image seals
 * from the server, and lets the user revoke a seal or open authorization for it. onResume picks
 * the certificate that matches the saved commonCert and asks for its seals. The results pass
 * through the handler into jsonObjectList, then go either to queryImage or straight to
 * showSealAll, which sorts the rows and fetches per-seal counts before it builds the adapter.
 * Deletion is a chain driven by broadcasts: each step sends an action that the registered receiver
 * turns into the next step, with sns and snsPosition tracking which serial number is being
 * revoked.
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
import com.wk.mobilesignaar.activity.SignatureManage.AuthorizationUseActivity;
import com.wk.mobilesignaar.adapter.SignatureManage.SealManage2Adapter;
import com.wk.mobilesignaar.baseUI.BaseFragment;
import com.wk.mobilesignaar.bean.SealCountBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.CertUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.check.CancelSealUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SealManageFragment extends BaseFragment {

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_seal_manage_0;
    }

    private TextView tvNoData;
    private ListView listView;
    /**
     * Read again from SPUtils on every onResume and sent with each server request in this class.
     */
    private String passCode = "";
    /**
     * Assigned only when a sign certificate's subject item equals the stored commonCert; onResume
     * does not clear it first, so a certificate found earlier stays set if no certificate matches
     * on a later resume.
     */
    private Cert cert = null;
    /**
     * Adapter rows. Each row holds sealImage, sealName, createTime and isInvalid, plus either
     * sealSN (certificate seals) or sealId and sealCount (image seals); the delete and authorize
     * paths pick their branch by which key is present.
     */
    private List<JSONObject> jsonObjectList = new ArrayList<>();
    /**
     * Serial numbers returned by getNeedDeleteSealSN, revoked in array order one per chain step,
     * with snsPosition as the cursor.
     */
    private String[] sns = new String[0];
    /**
     * Remembers the sealSN given to getNeedDeleteSealSN so the no-argument yzqDeleteSeal can
     * finish the server-side delete after every entry in sns has been revoked.
     */
    private String deletingIdentityId = "";
    private SealManage2Adapter sealManage2Adapter;
    /**
     * Built after sorting, so index i matches row i of jsonObjectList and adapter position i.
     */
    private String[] sealSNArray;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvNoData = view.findViewById(R.id.tv_seal_manage_no_data);
        listView = view.findViewById(R.id.lv_seal_manage_manage);
    }

    @Override
    protected void initData() {
        //创建等待加载提示
        createMyDialog("请稍候·····");

        // These four actions are the steps of the deletion chain; the methods below send them and
        // broadcastReceiver reacts to each.
        IntentFilter it = new IntentFilter();
        it.addAction("com.SealManageFragment.delete.success");
        it.addAction("com.SealManageFragment.deleteAll.success");
        it.addAction("com.SealManageFragment.deleteOne.success");
        it.addAction("com.SealManageFragment.delete.failed");
        // From API 33 a receiver registered at runtime must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. Older versions instead
        // require the sender to hold the package's BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadcastReceiver, it, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiver, it, getActivity().getPackageName() + ".permission.BROADCAST", null);
        }
    }

    @Override
    public void onResume() {
        // Rebuilds the whole list on every resume, showing the placeholder text and hiding the
        // list until the data arrives.
        super.onResume();
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText("请稍候...");
        listView.setVisibility(View.GONE);
        passCode = SPUtils.getString("passCode", "");
        String commonCert = SPUtils.getString("commonCert", "");
        // Cleared because the handler and queryImage only append, so without this each resume
        // would duplicate every row.
        jsonObjectList.clear();
        try {
            List<Cert> certs = new ArrayList<>();
            // The provider is reset before counting, so the count and indices below come from a
            // fresh state.
            CertUtil.getProviderManager(getActivity()).reset();
            int signCount = CertUtil.getProviderManager(getActivity()).getSignCertCount();
            for (int j = 0; j < signCount; j++) {
                Cert cert = CertUtil.getProviderManager(getActivity()).getSignCert(j);
                certs.add(cert);
            }
            // Every certificate is checked and the last match wins, e.g. if certificates 0 and 2
            // both match, cert ends as certificate 2.
            for (int i = 0; i < certs.size(); i++) {
                if (commonCert.equals(certs.get(i).getSubjectItem(7, 0))) {
                    cert = certs.get(i);
                }
            }
            if (cert != null) {
                if ("1".equals(getResources().getString(R.string.isUseCloud))) {
                    getSealParserListByCert();
                } else {
                    getSealParserListByCert();
                }
            } else {
                // With no matching certificate no request is made and the empty-state text is
                // shown.
                tvNoData.setText("您还没有印章");
            }
        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; the receiver lives from initData until the
        // fragment is destroyed.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Asks for the certificate's seals and forwards the outcome to the handler: message 0 carries
     * the parser list and empty message 1 signals failure, so all list building happens in
     * handleMessage.
     */
    private void getSealParserListByCert() {
        new GetSeSealByCert(getActivity()).CreateSeal(cert, false, new ISealListListener() {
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
            // Converts each parser into a row that uses the same keys as the image-seal rows from
            // queryImage, so the adapter and showSealAll treat both kinds alike.
            if (msg.what == 0) {
                List<ISealParser> list = (List<ISealParser>) msg.obj;
                for (ISealParser seal : list) {
                    JSONObject obj = new JSONObject();
                    obj.put("sealImage", seal.getSealPic());
                    obj.put("sealName", seal.getSealName());
                    obj.put("createTime", seal.getIssuerTime().getTime());
                    // A seal counts as valid while its expiry is at or after the current time. An
                    // expiry equal to now gives 0; one a millisecond earlier gives 1.
                    obj.put("isInvalid", seal.getSealExpiryTime().getTime() >= System.currentTimeMillis() ? 0 : 1);
                    obj.put("sealSN", seal.getSerialNumber());
                    jsonObjectList.add(obj);
                }
            } else if (msg.what == 1) {
                tvNoData.setVisibility(View.VISIBLE);
                tvNoData.setText("获取签章列表失败");
                listView.setVisibility(View.GONE);
            }
            // The resource value selects the path: "0" first adds the server's image seals through
            // queryImage; any other value goes straight to showSealAll.
            if(getActivity().getString(R.string.ms_is_show_imgSeal).equals("0")){
                queryImage();
            }else{
                showSealAll();
            }
        }
    };

    private void queryImage() {
        // Appends image seals to jsonObjectList. Success, an unusable body and network failure all
        // end in showSealAll, so the certificate seals are shown even when this request fails.
        SendRequest.queryImage(getActivity(), passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // A body containing "html>" or an empty body is treated as no data rather than
                // parsed as JSON.
                if (!response.contains("html>") && !TextUtils.isEmpty(response)) {
                    com.alibaba.fastjson.JSONObject responseObj = JSON.parseObject(response);
                    if (responseObj.getIntValue("status") == 0) {
                        JSONArray data = responseObj.getJSONArray("data");
                        for (int i = 0; i < data.size(); i++) {
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data.get(i).toString());
                            JSONObject obj = new JSONObject();
                            // The Base64 image is decoded to raw bytes before it is stored under
                            // sealImage.
                            obj.put("sealImage", Base64.decode(jsonObject.getString("b64Image"),Base64.NO_WRAP));
                            obj.put("sealName", jsonObject.getString("sealName"));
                            obj.put("createTime", jsonObject.getLong("createDate"));
                            // Image seals carry no expiry here, so they are always marked valid.
                            obj.put("isInvalid", 0);
                            obj.put("sealId", jsonObject.getString("id"));
                            obj.put("sealCount", jsonObject.getString("sealCount"));
                            jsonObjectList.add(obj);
                        }
                    }
                }
                showSealAll();
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());
                showSealAll();
            }
        });
    }

    private void showSealAll() {
        // An empty list shows the empty-state text and skips the count request.
        if (jsonObjectList.size() == 0) {
            tvNoData.setVisibility(View.VISIBLE);
            tvNoData.setText("您还没有印章");
            listView.setVisibility(View.GONE);
        } else {
            // Sorts newest first by comparing o2 with o1: rows with createTime 200 and 100 end in
            // the order 200, 100. Each row needs a non-null createTime or compareTo throws.
            Collections.sort(jsonObjectList, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    return o2.getLong("createTime").compareTo(o1.getLong("createTime"));
                }
            });
            sealSNArray = new String[jsonObjectList.size()];
            for (int i = 0; i < jsonObjectList.size(); i++) {
                if (jsonObjectList.get(i).containsKey("sealSN")) {
                    sealSNArray[i] = jsonObjectList.get(i).getString("sealSN");
                } else {
                    // Image-seal rows have no serial number, so "-1" keeps the array the same
                    // length and order as the rows.
                    sealSNArray[i] = "-1";
                }
            }
            getSealCountBySn();
        }
    }

    private void getSealCountBySn() {
        // Arrays.toString sends the serials as one string, e.g. ["a","b"] becomes "[a, b]".
        SendRequest.getSealCountBySn(getContext(), passCode, Arrays.toString(sealSNArray), new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // A body containing "html>" only shows a toast; the list stays hidden with the
                // placeholder text.
                if (response.contains("html>")) {
                    Toast.makeText(getActivity(),
                            "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    SealCountBean sealCountBean = JSON.parseObject(response, SealCountBean.class);
                    // With a non-zero status nothing changes on screen, so the placeholder text
                    // remains.
                    if (sealCountBean.getStatus() == 0) {
                        tvNoData.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        String s = sealCountBean.getData();
                        // The returned data is split on commas and the parts are handed to the
                        // adapter together with the rows.
                        String[] split = s.split(",");
                        // A new adapter is built on each load and its listeners are attached
                        // again, since onResume and delete success both lead back here.
                        sealManage2Adapter = new SealManage2Adapter(getActivity(), jsonObjectList, split);
                        listView.setAdapter(sealManage2Adapter);
                        sealManage2Adapter.notifyDataSetChanged();

                        //监听删除
                        sealManage2Adapter.setOnDeleteSealClickListener(new SealManage2Adapter.onDeleteSealListener() {
                            @Override
                            public void onDeleteSealClick(int position) {
                                // Position indexes jsonObjectList in its sorted order, the same
                                // list the adapter was given.
                                showSealDeleteDialog(jsonObjectList.get(position));
                            }
                        });

                        //监听授权
                        sealManage2Adapter.setOnNextListener(new SealManage2Adapter.onNextListener() {
                            @Override
                            public void onNextClick(int position) {
                                // A certificate seal passes its sealSN; an image seal passes its
                                // sealId as the sealImageId extra. The other extras are sent
                                // empty.
                                String sealSN = "";
                                String sealId = "";
                                if (jsonObjectList.get(position).containsKey("sealSN")) {
                                    sealSN = jsonObjectList.get(position).getString("sealSN");
                                } else if (jsonObjectList.get(position).containsKey("sealId")) {
                                    sealId = jsonObjectList.get(position).getString("sealId");
                                }
                                startActivity(new Intent(getActivity(), AuthorizationUseActivity.class)
                                        .putExtra("sealSN", sealSN)
                                        .putExtra("sealId", "")
                                        .putExtra("toUserId", "")
                                        .putExtra("sealAuthId", "")
                                        .putExtra("sealImageId", sealId));
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showSealDeleteDialog(JSONObject jsonObject) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.item_seal_delete, null);
        dialog.setView(dialogView);
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // Touching outside does not dismiss the dialog; only the two buttons close it.
        alertDialog.setCanceledOnTouchOutside(false);
        TextView tvCancel = dialogView.findViewById(R.id.tv_item_seal_delete_cancel);
        TextView tvConfirm = dialogView.findViewById(R.id.tv_item_seal_delete_confirm);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog closes and the wait dialog opens; every later step that ends
                // the chain hides it.
                alertDialog.cancel();

                showMyDialog();

                // Certificate seals first fetch the serial numbers to revoke; image seals go
                // straight to deleteSeal on the server.
                if (jsonObject.containsKey("sealSN")) {
                    getNeedDeleteSealSN(jsonObject.getString("sealSN"));
                } else if (jsonObject.containsKey("sealId")) {
                    deleteSeal(jsonObject.getString("sealId"));
                }
            }
        });
    }

    /**
     * Deletes an image seal on the server and reports the outcome as delete.success, which reloads
     * the list, or delete.failed.
     */
    private void deleteSeal(String id) {
        SendRequest.deleteImage(getActivity(), passCode, id, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                if (!response.contains("html>") && !TextUtils.isEmpty(response)) {
                    com.alibaba.fastjson.JSONObject responseObj = JSON.parseObject(response);
                    if (responseObj.getIntValue("status") == 0) {
                        Intent intent = new Intent();
                        intent.setAction("com.SealManageFragment.delete.success");
                        getActivity().sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.SealManageFragment.delete.failed");
                        getActivity().sendBroadcast(intent);
                    }
                } else {
                    hideMyDialog();
                    Toast.makeText(getActivity(),
                            "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Starts the revoke chain for a certificate seal by asking the server which serial numbers
     * belong to identityId.
     */
    private void getNeedDeleteSealSN(String identityId) {
        deletingIdentityId = identityId;
        SendRequest.getNeedDeleteSealSN(getActivity(), passCode, identityId, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if (!response.contains("html>") && !TextUtils.isEmpty(response)) {
                    com.alibaba.fastjson.JSONObject responseObj = JSON.parseObject(response);
                    if (responseObj.getIntValue("status") == 0) {
                        String data = responseObj.getString("data");
                        if (!TextUtils.isEmpty(data) && !"[]".equals(data)) {
                            // Parses the JSON array as text: data ["a","b"] loses its brackets and
                            // quotes to become a,b, then splits into {"a","b"}. Spaces after
                            // commas are not trimmed, only the ends of the whole string.
                            sns = responseObj.getString("data")
                                    .replace("[", "")
                                    .replace("]", "")
                                    .replace("\"", "")
                                    .trim()
                                    .split(",");
                            if (sns.length > 0) {
                                //回收
                                snsPosition = 0;
                                if ("1".equals(getResources().getString(R.string.isUseCloud))) {
                                    cancelSealByCloud();
                                } else {
                                    cancelSeal();
                                }
                            } else {
                                if ("1".equals(getResources().getString(R.string.isUseCloud))) {
                                    cancelSealByCloud(identityId);
                                } else {
                                    cancelSeal(identityId);
                                }
                            }
                        } else {
                            // With no serials the cloud mode still disposes identityId itself,
                            // while the local mode stops with a toast.
                            if ("1".equals(getResources().getString(R.string.isUseCloud))) {
                                cancelSealByCloud(identityId);
                            } else {
                                hideMyDialog();
                                Toast.makeText(getActivity(), "签章SN个数为0", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        hideMyDialog();
                        String msg = responseObj.getString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            // A message containing the login-failure text is broadcast as
                            // com.CheckPassCodeError instead of being shown here.
                            if (msg.contains("登录失败")) {
                                Intent intent = new Intent();
                                intent.setAction("com.CheckPassCodeError");
                                getActivity().sendBroadcast(intent);
                            } else {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    hideMyDialog();
                    Toast.makeText(getActivity(),
                            "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Index in sns of the serial being revoked. It advances only after a successful non-final
     * step, and it is reset to 0 when a new chain starts.
     */
    private int snsPosition;

    /**
     * Revokes sns[snsPosition] locally on a new thread and reports by broadcast. For three
     * serials, positions 0 and 1 each send deleteOne, which makes the receiver call this again;
     * position 2 sends deleteAll, which leads to yzqDeleteSeal.
     */
    private void cancelSeal() {
        // The Activity is captured on the calling thread so the worker thread uses it for both the
        // revoke and the broadcast.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("sealSN", sns[snsPosition]);

                    String s = new CancelSealUtils(activity).CreateSeal(params.toString());
                    // The returned string is only logged; the step counts as successful when no
                    // exception is thrown.
                    Log.e("wk", "s==" + s);

                    Intent intent = new Intent();
                    if (snsPosition == sns.length - 1) {
                        intent.setAction("com.SealManageFragment.deleteAll.success");
                    } else {
                        snsPosition++;
                        intent.setAction("com.SealManageFragment.deleteOne.success");
                    }
                    activity.sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());

                    Intent intent = new Intent();
                    intent.setAction("com.SealManageFragment.delete.failed");
                    activity.sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * Revokes a single serial, identityId, and sends delete.success directly, so this path reloads
     * the list without a yzqDeleteSeal request.
     */
    private void cancelSeal(String identityId) {
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("sealSN", identityId);

                    String s = new CancelSealUtils(activity).CreateSeal(params.toString());
                    Log.e("wk", "s==" + s);

                    Intent intent = new Intent();
                    intent.setAction("com.SealManageFragment.delete.success");
                    activity.sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());

                    Intent intent = new Intent();
                    intent.setAction("com.SealManageFragment.delete.failed");
                    activity.sendBroadcast(intent);
                }
            }
        }).start();
    }

    private void yzqDeleteSeal() {
        // Final server-side delete of the seal saved in deletingIdentityId, reached only from
        // deleteAll. Success reloads the list through delete.success.
        SendRequest.yzqDeleteSeal(getActivity(), passCode, deletingIdentityId, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if (!response.contains("html>") && !TextUtils.isEmpty(response)) {
                    com.alibaba.fastjson.JSONObject responseObj = JSON.parseObject(response);
                    if (responseObj.getIntValue("status") == 0) {
                        Intent intent = new Intent();
                        intent.setAction("com.SealManageFragment.delete.success");
                        getActivity().sendBroadcast(intent);
                    } else {
                        hideMyDialog();
                        // Prefixing with "" turns a missing msg into the text "null" instead of
                        // passing null to the toast.
                        Toast.makeText(getActivity(), "" + responseObj.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    hideMyDialog();
                    Toast.makeText(getActivity(),
                            "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void yzqDeleteSeal(String identityId) {
        // Same server delete with an explicit id, used after cancelSealByCloud(identityId)
        // succeeds.
        SendRequest.yzqDeleteSeal(getActivity(), passCode, identityId, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if (!response.contains("html>") && !TextUtils.isEmpty(response)) {
                    com.alibaba.fastjson.JSONObject responseObj = JSON.parseObject(response);
                    if (responseObj.getIntValue("status") == 0) {
                        Intent intent = new Intent();
                        intent.setAction("com.SealManageFragment.delete.success");
                        getActivity().sendBroadcast(intent);
                    } else {
                        hideMyDialog();
                        Toast.makeText(getActivity(), "" + responseObj.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    hideMyDialog();
                    Toast.makeText(getActivity(),
                            "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void cancelSealByCloud() {
        // Cloud version of cancelSeal: disposes sns[snsPosition] on the server and steps the chain
        // the same way. Success is judged by the "code" field here, not "status".
        SendRequest.disposeCert(getActivity(), sns[snsPosition], new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if (!response.contains("html>") && !TextUtils.isEmpty(response)) {
                    com.alibaba.fastjson.JSONObject responseObj = JSON.parseObject(response);
                    if (responseObj.getIntValue("code") == 0) {
                        Intent intent = new Intent();
                        if (snsPosition == sns.length - 1) {
                            intent.setAction("com.SealManageFragment.deleteAll.success");
                        } else {
                            snsPosition++;
                            intent.setAction("com.SealManageFragment.deleteOne.success");
                        }
                        getActivity().sendBroadcast(intent);
                    } else {
                        Log.e("wkException", responseObj.getString("message"));

                        Intent intent = new Intent();
                        intent.setAction("com.SealManageFragment.delete.failed");
                        getActivity().sendBroadcast(intent);
                    }
                } else {
                    hideMyDialog();
                    Toast.makeText(getActivity(),
                            "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                }
            }

            // A network failure is reported as delete.failed, so the receiver hides the wait
            // dialog and shows the failure toast.
            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());

                Intent intent = new Intent();
                intent.setAction("com.SealManageFragment.delete.failed");
                getActivity().sendBroadcast(intent);
            }
        });
    }

    private void cancelSealByCloud(String identityId) {
        // Disposes the single identityId in the cloud and, on success, chains straight into
        // yzqDeleteSeal(identityId) without going through the receiver.
        SendRequest.disposeCert(getActivity(), identityId, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if (!response.contains("html>") && !TextUtils.isEmpty(response)) {
                    com.alibaba.fastjson.JSONObject responseObj = JSON.parseObject(response);
                    if (responseObj.getIntValue("code") == 0) {
                        yzqDeleteSeal(identityId);
                    } else {
                        Log.e("wkException", responseObj.getString("message"));

                        Intent intent = new Intent();
                        intent.setAction("com.SealManageFragment.delete.failed");
                        getActivity().sendBroadcast(intent);
                    }
                } else {
                    hideMyDialog();
                    Toast.makeText(getActivity(),
                            "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());

                Intent intent = new Intent();
                intent.setAction("com.SealManageFragment.delete.failed");
                getActivity().sendBroadcast(intent);
            }
        });
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each case is one step of the deletion chain; the sender decides which action comes
            // next.
            switch (intent.getAction()) {

                case "com.SealManageFragment.delete.success": {

                    // Rows are cleared before the list is requested again, because the handler
                    // only appends.
                    jsonObjectList.clear();
                    getSealParserListByCert();

                    hideMyDialog();
                    Toast.makeText(getActivity(), "废除成功", Toast.LENGTH_SHORT).show();
                    break;
                }

                case "com.SealManageFragment.deleteAll.success": {
                    // Every serial in sns has been revoked, so the remaining step is the server
                    // delete using deletingIdentityId.
                    yzqDeleteSeal();
                    break;
                }

                case "com.SealManageFragment.deleteOne.success": {
                    // Continues with the next serial, using the same cloud or local choice that
                    // started the chain.
                    if ("1".equals(getResources().getString(R.string.isUseCloud))) {
                        cancelSealByCloud();
                    } else {
                        cancelSeal();
                    }
                    break;
                }

                case "com.SealManageFragment.delete.failed": {
                    Toast.makeText(getActivity(), "废除失败", Toast.LENGTH_SHORT).show();
                    hideMyDialog();
                    break;
                }
            }

        }
    };
}

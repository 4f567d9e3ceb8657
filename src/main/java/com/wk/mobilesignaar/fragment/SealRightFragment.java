/*
 * Shows the seals the user may use, lets the user pick one, and then signs data from the server
 * with it in a way chosen by opType. initData reads the fragment arguments, finds the signing
 * certificate whose subject item (7,0) matches commonCert, and loads the authorized seal list,
 * filtered by authSealSNSet, into the grid. A grid click stores the chosen seal's serial number,
 * image and bound certificate name in fields that the confirm button reads. For opType 18, confirm
 * signs the decoded original string on a worker thread and reports back by a token-tagged
 * broadcast, whose receiver uploads the result. For other opTypes, confirm uploads the seal image,
 * polls the server for a seal hash, signs it with the certificate or through GetSealResult, and
 * uploads the signature. Every successful upload ends in saveSealAuthLog, which either finishes
 * the activity or, for opType 17, starts polling for the next file.
 */
package com.wk.mobilesignaar.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.seal.app.SealFactory;
import com.pelverix.pdf.reader.interf.ISealResultListener;
import com.pelverix.pdf.reader.util.GetSealResult;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.adapter.SealRightAdapter;
import com.wk.mobilesignaar.baseUI.BaseFragment;
import com.wk.mobilesignaar.bean.GetSealAuthListBean;
import com.wk.mobilesignaar.bean.GetSealHashBean;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.bean.PDFSealModel;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.MyUrl;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.CertUtil;
import com.wk.mobilesignaar.utils.SyncUtils;
import com.wk.mobilesignaar.utils.WKUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 描述 :  盖章权限
 */
public class SealRightFragment extends BaseFragment implements View.OnClickListener {
    /**
     * tvDescribe and tvNumber are assigned only when showSealWaitingDialog inflates its layout;
     * the opType 17 paths in getSealHash and saveSealAuthLog write progress text into them.
     */
    private TextView tvNoData, tvCancel, tvConfirm, tvDescribe, tvNumber;
    private GridView gridView;
    /**
     * Signing certificate matched in initData by comparing subject item (7,0) with commonCert; it
     * stays null when no certificate matches, and both signHash and sealString open and log into
     * its device.
     */
    private Cert cert = null;
    /**
     * Values copied from the fragment arguments, except certB64, which holds the matched
     * certificate's encoded form in Base64 without line breaks and is sent with saveSealHash.
     */
    private String passCode = "", commonCert = "", serviceNo = "", pdfJson = "", userId = "", certB64 = "";
    /**
     * Serial numbers passed to SyncUtils.filterSealList, which uses them to filter the seal list
     * returned by the server.
     */
    private Set<String> authSealSNSet;
    /**
     * Stays -1 when the argument is absent. Confirm treats 9, 17 and 18 specially and sends every
     * other value down the hash flow with a plain waiting dialog.
     */
    private int opType = -1;
    /**
     * Backing list of the grid; displaySealRight appends to it, and after a click exactly one
     * entry is checked.
     */
    private List<PDFSealModel> pdfSealModelList = new ArrayList<>();
    private SealRightAdapter sealRightAdapter;
    /**
     * Selection state written by the grid click. While sealB64 is empty, confirm does nothing.
     * sealhash holds the latest hash from getSealHash, and whatever it holds at the time is passed
     * to saveSealHash.
     */
    private String sealSN = "", sealB64 = "", sealBindCert = "", originalB64, sealhash = "";
    /**
     * Created with no explicit Looper, so it posts to the Looper of the thread that constructs the
     * fragment; it only carries the 2-second polling retries and is cleared in onDestroy.
     */
    private Handler handler = new Handler();
    private SealFactory sealFactory;
    /**
     * fileName is fixed when the fragment is built, so every signing request and every log entry
     * made by this instance uses the same name.
     */
    private String sealStringResult, fileName = "文档" + System.currentTimeMillis() + ".pdf";
    /**
     * Filled when the server hash holds several comma-separated values; seals walks through it by
     * index, and sealHashCount is its length.
     */
    private String[] sealHashArray;
    private int sealHashCount = 0;
    /**
     * Collects one Base64 signature plus a comma per hash in seals; the last comma is removed
     * before upload.
     */
    private String signB64s = "";
    /**
     * Last update time seen for opType 17. It starts at 0, so a first response with a non-zero
     * time counts as a new file.
     */
    private long updateTime = 0;
    /**
     * sealFileNumber counts files signed in opType 17 mode. pageNum and pageSize are sent
     * unchanged, so the seal list is requested as one page of up to 1000 entries.
     */
    private int sealFileNumber = 0, pageNum = 1, pageSize = 1000;
    /**
     * Random per instance and attached to both broadcasts; the receiver ignores any intent whose
     * token differs, so broadcasts from another instance of this fragment are not acted on.
     */
    private final String broadcastToken = UUID.randomUUID().toString();


    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_seal_right;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Binds the grid, the empty-state text and the two buttons; both buttons route to onClick.
        tvNoData = view.findViewById(R.id.tv_seal_right_no_data);
        gridView = view.findViewById(R.id.gv_seal_right);
        tvCancel = view.findViewById(R.id.tv_seal_right_cancel);
        tvConfirm = view.findViewById(R.id.tv_seal_right_confirm);

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        // Gives single selection: every model is unchecked, then only the tapped one is checked
        // and the adapter redraws.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (PDFSealModel pdfSealModel : pdfSealModelList) {
                    pdfSealModel.setChecked(false);
                }
                pdfSealModelList.get(position).setChecked(true);
                sealRightAdapter.notifyDataSetChanged();
                // Serial number and Base64 image are read from the seal object of the tapped
                // model; sealSN goes into every signing request and sealB64 enables confirm.
                sealSN = pdfSealModelList.get(position).getIpdfSeal().getSerialNumber();
                Log.e("wk", "sealSN==" + sealSN);
                sealB64 = pdfSealModelList.get(position).getIpdfSeal().getSealBase64();
                Log.e("wk", "sealB64==" + sealB64);
                // getBindingCert can throw PDFException; the exception is only logged and
                // sealBindCert keeps whatever value it had before.
                try {
                    sealBindCert = pdfSealModelList.get(position).getIpdfSeal().getBindingCert().getCertGivenName();
                    Log.e("wk", "sealBindCert==" + sealBindCert);
                } catch (PDFException e) {
                    Log.e("wkPDFException", "==" + e.toString());
                }
            }
        });
    }

    @Override
    protected void initData() {
        //创建广播
        IntentFilter intentFilter = new IntentFilter();
        // The only two actions sealString broadcasts, so registering both lets one receiver handle
        // either outcome.
        intentFilter.addAction("com.sealRight.success");
        intentFilter.addAction("com.sealRight.failed");
        // From Android 13 on, registerReceiver needs an export flag, and RECEIVER_NOT_EXPORTED
        // limits delivery to this app. Older versions instead require senders to hold the
        // package-scoped permission string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiver, intentFilter, getActivity().getPackageName() + ".permission.BROADCAST", null);
        }

        // Without arguments nothing is read, no certificate is matched and the seal list is never
        // requested.
        Bundle bundle = getArguments();
        if (bundle != null) {
            passCode = bundle.getString("passCode");
            commonCert = bundle.getString("commonCert");
            serviceNo = bundle.getString("serviceNo");
            pdfJson = bundle.getString("pdfJson");
            authSealSNSet = (Set) bundle.getSerializable("authSealSNSet");
            userId = bundle.getString("userId");
            opType = bundle.getInt("opType", -1);
            originalB64 = bundle.getString("originalB64");
            try {
                List<Cert> certList = new ArrayList<>();
                // Enumerates the signing certificates from the provider manager by index, from 0
                // to getSignCertCount() - 1.
                int signCertCount = CertUtil.getProviderManager(getActivity()).getSignCertCount();
                for (int i = 0; i < signCertCount; i++) {
                    certList.add(CertUtil.getProviderManager(getActivity()).getSignCert(i));
                }
                for (int j = 0; j < certList.size(); j++) {
                    // Matches on subject item (7,0). When several certificates match, the loop
                    // keeps the last one. Any exception, such as a missing commonCert, is caught
                    // below and leaves cert as found so far.
                    if (commonCert.equals(certList.get(j).getSubjectItem(7, 0))) {
                        cert = certList.get(j);
                        certB64 = Base64.encodeToString(cert.getX509Certificate().getEncoded(), Base64.NO_WRAP);
                    }
                }
            } catch (Exception e) {
                Log.e("wkException", e.toString());
            }
            //显示印章权限信息
            displaySealRight();
        }
    }

    /**
     * 方法描述 : 显示印章权限
     */
    private void displaySealRight() {
        // The device identifier and paging values are joined straight into the query string of the
        // seal-authorization URL.
        String deviceSN = WKUtils.getIMEI(getActivity());
        String url = MyUrl.getInstance(getContext()).getSealAuth1()
                + "?passCode=" + passCode + "&deviceSN=" + deviceSN + "&pageNum=" + pageNum + "&pageSize=" + pageSize;
        SendRequest.getSealUseRecord(url, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                // A body containing "html>" is treated as an error page instead of JSON, and
                // parsing is skipped.
                if (result.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                // Status 0 means success; only then are the filtered seals appended to the grid
                // list.
                GetSealAuthListBean getSealAuthListBean = JSON.parseObject(result, GetSealAuthListBean.class);
                if (getSealAuthListBean.getStatus() == 0) {
                    pdfSealModelList.addAll(SyncUtils.filterSealList(getSealAuthListBean, authSealSNSet));
                    Log.e("wk", "Right个数==" + pdfSealModelList.size());
                    // The grid and the confirm button are shown only when at least one seal
                    // survives the filter, so an empty result leaves nothing to confirm.
                    if (pdfSealModelList.size() > 0) {
                        tvNoData.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        tvConfirm.setVisibility(View.VISIBLE);

                        // A new adapter is built over the same list on each successful load.
                        sealRightAdapter = new SealRightAdapter(getActivity(), pdfSealModelList);
                        gridView.setAdapter(sealRightAdapter);
                        sealRightAdapter.notifyDataSetChanged();
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无");

                        gridView.setVisibility(View.GONE);
                        tvConfirm.setVisibility(View.GONE);
                    }

                } else {
                    Toast.makeText(getActivity(), "获取授权章失败", Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Cancel closes the hosting activity. Confirm acts only after a seal image has been chosen
        // by a grid click.
        int id = view.getId();
        if (id == R.id.tv_seal_right_cancel) {
            getActivity().finish();
        } else if (id == R.id.tv_seal_right_confirm) {
            if (!TextUtils.isEmpty(sealB64)) {
                // This first branch only chooses which dialog to show. opType 17 gets the
                // non-cancelable progress dialog whose text views the polling loop updates.
                if (opType == 9) {
                    //提示请到PC端继续盖章
                    createMyDialog("请到PC端继续盖章···");
                    showMyDialog();
                } else if (opType == 17) {
                    showSealWaitingDialog();
                } else {
                    createMyDialog("请稍候···");
                    showMyDialog();
                }
                // This second branch chooses the work. 18 signs the string locally; 9, 17 and
                // every other value upload the seal and poll for a hash. For example, opType 9
                // shows its PC dialog and still runs saveSealHash.
                if (opType == 18) {
                    //对整个字符串进行签名，然后提交后台
                    sealString();
                } else {
                    saveSealHash();
                }
            }
        }
    }

    /**
     * 方法描述 : 对整个字符串签名，调用安卓手机的印章
     */
    private void sealString() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread gets its own Looper because code below may need one to post
                // to; it is quit at once, so Looper.loop() at the end returns and this thread
                // exits after signing.
                Looper.prepare();
                Looper.myLooper().quit();
                try {
                    // The SealFactory and all device calls run on this worker thread, not the UI
                    // thread.
                    sealFactory = new SealFactory(getActivity());
                    // The matched certificate's device is opened and logged into before anything
                    // is loaded or signed.
                    cert.getContainer().getDevice().open();
                    cert.getContainer().getDevice().login("123456");
                    // When the chosen seal names a bound certificate, the provider manager is
                    // reset and the certificates are enumerated again. The last one whose subject
                    // item (7,0) equals that name has its device opened and logged into as well.
                    if (!TextUtils.isEmpty(sealBindCert)) {
                        List<Cert> certList = new ArrayList<>();
                        CertUtil.getProviderManager(getActivity()).reset();
                        int signCertCount = CertUtil.getProviderManager(getActivity()).getSignCertCount();
                        for (int i = 0; i < signCertCount; i++) {
                            certList.add(CertUtil.getProviderManager(getActivity()).getSignCert(i));
                        }
                        Cert bindCert = null;
                        for (int j = 0; j < certList.size(); j++) {
                            if (sealBindCert.equals(certList.get(j).getSubjectItem(7, 0))) {
                                bindCert = certList.get(j);
                            }
                        }
                        if (bindCert != null) {
                            bindCert.getContainer().getDevice().open();
                            bindCert.getContainer().getDevice().login("123456");
                        }
                    }
                    // Seals are loaded only after the devices above have been opened and logged
                    // into.
                    sealFactory.loadSeals();
                    // The string is signed in its decoded UTF-8 form; originalB64 keeps the
                    // Base64 text, so a confirm after a failure decodes it again from the start.
                    String original = new String(org2.bouncycastle.util.encoders.Base64.decode(originalB64), "utf-8");
                    Log.e("wk", "originalB64==" + originalB64);
                    // Signs the decoded string with the seal chosen by sealSN; the result waits in
                    // the field until the receiver calls saveSealResult.
                    sealStringResult = sealFactory.SignSeal(sealSN, original);
                    Log.e("wk", "sealStringResult==" + sealStringResult);
                    // The success broadcast is limited to this package by setPackage and carries
                    // the instance token, so the receiver hands the upload back to the main
                    // thread.
                    Intent intent = new Intent();
                    intent.setAction("com.sealRight.success");
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra("token", broadcastToken);
                    getActivity().sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    Intent intent = new Intent();
                    intent.setAction("com.sealRight.failed");
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra("token", broadcastToken);
                    getActivity().sendBroadcast(intent);
                }
                Looper.loop();
            }
        }).start();
    }

    /**
     * 方法描述 : 对字符串签名后，把签名后的字符串发给后台
     */
    private void saveSealResult() {
        // Uploads sealStringResult for serviceNo; both callbacks hide the waiting dialog first.
        SendRequest.saveSealResult(getActivity(), serviceNo, sealStringResult, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess", result);
                // Unlike the other handlers, this one also treats an empty body as a failure.
                if (result.contains("html>") || TextUtils.isEmpty(result)) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mainBean = JSON.parseObject(result, MainBean.class);
                // Status 0 goes on to the seal log; any other status shows the server message and
                // closes the activity.
                if (mainBean.getStatus() == 0) {
                    Toast.makeText(getActivity(), "数据发送成功", Toast.LENGTH_LONG).show();
                    saveSealAuthLog();
                } else {
                    Toast.makeText(getActivity(), mainBean.getMsg() + "", Toast.LENGTH_LONG).show();
                    getActivity().finish();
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

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without this instance's token are dropped before the action is examined.
            if (!broadcastToken.equals(intent.getStringExtra("token"))) {
                return;
            }
            switch (intent.getAction()) {
                case "com.sealRight.success":
                    saveSealResult();
                    break;
                case "com.sealRight.failed":
                    hideMyDialog();
                    Toast.makeText(getActivity(), "盖章失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };


    /**
     * Non-cancelable dialog used only for opType 17; its end button is the only way out, and it
     * closes the dialog and finishes the activity.
     */
    private void showSealWaitingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_seal_waiting, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);

        // Stored in fields because later callbacks write progress into them. Confirm shows this
        // dialog before saveSealHash starts, so the fields are set before polling begins.
        tvDescribe = view.findViewById(R.id.tv_item_seal_waiting_describe);
        tvNumber = view.findViewById(R.id.tv_item_seal_waiting_number);
        LinearLayout llEnd = view.findViewById(R.id.ll_item_seal_waiting_end);
        llEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                getActivity().finish();
            }
        });
    }

    /**
     * 方法描述 : 保存印章的hash
     */
    private void saveSealHash() {
        // Sends the seal image, the current sealhash and certB64 for serviceNo. Status 0 starts
        // the polling loop in getSealHash, and any other status hides the dialog and shows the
        // message.
        SendRequest.saveSealHash(getContext(), serviceNo, sealB64, sealhash, certB64, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mainbean = JSON.parseObject(result, MainBean.class);
                if (mainbean.getStatus() == 0) {
                    getSealHash();
                } else {
                    hideMyDialog();
                    Toast.makeText(getActivity(), mainbean.getMsg() + "", Toast.LENGTH_LONG).show();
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
     * 方法描述 : 前面保存印章的hash之后，这里去获取sealhash
     */
    private void getSealHash() {
        SendRequest.getSealHash(getContext(), serviceNo, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                GetSealHashBean getSealHashBean = JSON.parseObject(result, GetSealHashBean.class);
                // Status 0 carries the hash data; any other status ends the flow with the server
                // message.
                if (getSealHashBean.getStatus() == 0) {
                    sealhash = getSealHashBean.getData().getSealhash();
                    // An empty hash means the server has not prepared one yet, so the same request
                    // is posted again after 2000 ms; onDestroy removes any retry still pending.
                    if (TextUtils.isEmpty(sealhash)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //如果sealhash没准备好，等2秒再请求
                                getSealHash();
                            }
                        }, 2 * 1000);
                    } else {
                        // Branches on the opType in the server response, not on the opType field.
                        // 9 signs the hash once with the certificate.
                        if (getSealHashBean.getData().getOpType() == 9) {
                            //普通的印章请求
                            signHash();
                        } else if (getSealHashBean.getData().getOpType() == 17) {
                            // In opType 17 mode an unchanged update time means no new file. For
                            // example, if updateTime is 1500 and the response also says 1500, the
                            // request repeats after 2 s. If the response says 1600, it is stored
                            // and file number sealFileNumber + 1 is signed.
                            if (updateTime == getSealHashBean.getData().getUpdateTime()) {
                                //更新时间相同，说明没有新的hash，等两秒再请求
                                updateTime = getSealHashBean.getData().getUpdateTime();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getSealHash();
                                    }
                                }, 2 * 1000);
                            } else {
                                //更新时间变化，签署新的文件
                                Log.e("wk", "时间不一样");
                                updateTime = getSealHashBean.getData().getUpdateTime();
                                tvDescribe.setText("正在签署第" + (sealFileNumber + 1) + "份文件");
                                signHash();
                            }
                        } else {
                            //手机提交，分两种情况，一种是java生成一个hash，一种是java生成多个hash，这里判断是否包含，
                            if (sealhash.contains(",")) {
                                sealHashArray = sealhash.split(",");
                                sealHashCount = sealHashArray.length;
                                seals(sealHashArray[0], 0);
                            } else {
                                seal();
                            }
                        }
                    }
                } else {
                    hideMyDialog();
                    Toast.makeText(getActivity(), getSealHashBean.getMsg() + "", Toast.LENGTH_LONG).show();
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
     * pdf手机签多个文件，读取数组然后发
     */
    private void seals(String text, final int index) {
        try {
            // The request object carries the file name, the hash decoded to raw bytes and the seal
            // serial number; GetSealResult returns the signature as a byte array under
            // "signature".
            JSONObject obj = new JSONObject();
            obj.put("fileName", fileName);
            obj.put("digest", org2.bouncycastle.util.encoders.Base64.decode(text));
            obj.put("sealSN", sealSN);
            new GetSealResult(getActivity()).SignResult(obj, new ISealResultListener() {
                @Override
                public void onSealResultSuccess(JSONObject jsonObject) {
                    try {
                        String signB64 = Base64.encodeToString((byte[]) jsonObject.get("signature"), Base64.NO_WRAP);
                        // Each signature is appended with a trailing comma, so after two hashes
                        // signB64s reads "s1,s2,".
                        signB64 = signB64 + ",";
                        signB64s = signB64s + signB64;
                        // Signing is sequential: the next hash is sent only from inside the
                        // success callback of the previous one.
                        if (index + 1 < sealHashCount) {
                            //不是最后一个，继续签下一个
                            seals(sealHashArray[index + 1], index + 1);
                        } else {
                            // Cuts at the last comma, turning "s1,s2," into "s1,s2", and uploads
                            // the whole list in one qrCodeSeal call.
                            signB64s = signB64s.substring(0, signB64s.lastIndexOf(","));
                            // The joined signatures are uploaded with the pass code and
                            // commonCert. Status 0 leads to the seal log; any other status or a
                            // network failure closes the activity.
                            SendRequest.qrCodeSeal(getContext(), serviceNo, passCode, commonCert, signB64s, new MOkCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    Log.e("wkSuccess", result);
                                    if (result.contains("html>")) {
                                        hideMyDialog();
                                        Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    MainBean mainBean = JSON.parseObject(result, MainBean.class);
                                    if (mainBean.getStatus() == 0) {
                                        Toast.makeText(getActivity(), "数据发送成功", Toast.LENGTH_LONG).show();
                                        saveSealAuthLog();
                                    } else {
                                        Toast.makeText(getActivity(), mainBean.getMsg() + "", Toast.LENGTH_LONG).show();
                                        getActivity().finish();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable throwable) {
                                    Log.e("wkFailure", throwable.toString());
                                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                                    getActivity().finish();
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("wkException", e.toString());
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }

                // A failure at any hash finishes the activity, and the signatures gathered so far
                // are never uploaded.
                @Override
                public void onSealResultFailed(String s) {
                    Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            });
        } catch (Exception e) {
            Log.e("wkException", e.toString());
            getActivity().finish();
        }
    }


    /**
     * 方法描述 : 对sealhash进行签名，然后发送到后台
     */
    private void seal() {
        try {
            // Single-hash counterpart of seals: the whole sealhash is decoded and signed once
            // through GetSealResult.
            JSONObject obj = new JSONObject();
            obj.put("fileName", fileName);
            obj.put("digest", org2.bouncycastle.util.encoders.Base64.decode(sealhash));
            obj.put("sealSN", sealSN);
            new GetSealResult(getActivity()).SignResult(obj, new ISealResultListener() {
                @Override
                public void onSealResultSuccess(JSONObject jsonObject) {
                    try {
                        String signB64 = Base64.encodeToString((byte[]) jsonObject.get("signature"), Base64.NO_WRAP);
                        Log.e("wkSignB64", signB64);
                        // The one signature is uploaded directly. Status 0 leads to the seal log,
                        // while other statuses, network failures and exceptions all close the
                        // activity.
                        SendRequest.qrCodeSeal(getContext(), serviceNo, passCode, commonCert, signB64, new MOkCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                Log.e("wkSuccess", result);
                                if (result.contains("html>")) {
                                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                MainBean mainBean = JSON.parseObject(result, MainBean.class);
                                if (mainBean.getStatus() == 0) {
                                    Toast.makeText(getActivity(), "数据发送成功", Toast.LENGTH_LONG).show();
                                    saveSealAuthLog();
                                } else {
                                    Toast.makeText(getActivity(), mainBean.getMsg() + "", Toast.LENGTH_LONG).show();
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                Log.e("wkFailure", throwable.toString());
                                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                                getActivity().finish();
                            }
                        });
                    } catch (Exception e) {
                        Log.e("wkException", e.toString());
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }

                @Override
                public void onSealResultFailed(String s) {
                    Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            });
        } catch (Exception e) {
            Log.e("wkException", e.toString());
            getActivity().finish();
        }
    }

    /**
     * 用证书对sealhash签名，然后发送到后台
     */
    private void signHash() {
        try {
            // Used for server opType 9 and 17. It signs the decoded hash bytes with the matched
            // certificate after opening and logging into its device, then encodes the signature in
            // Base64 without line breaks.
            byte[] digestByte = org2.bouncycastle.util.encoders.Base64.decode(sealhash);
            cert.getContainer().getDevice().open();
            cert.getContainer().getDevice().login("123456");
            byte[] signatureByte = cert.sign(digestByte);
            String signB64 = Base64.encodeToString(signatureByte, Base64.NO_WRAP);
            Log.e("wkSignB64", signB64);
            // Same upload and outcome handling as in seal: status 0 goes to saveSealAuthLog, and
            // anything else finishes the activity.
            SendRequest.qrCodeSeal(getContext(), serviceNo, passCode, commonCert, signB64, new MOkCallBack() {
                @Override
                public void onSuccess(String result) {
                    Log.e("wkSuccess", result);
                    if (result.contains("html>")) {
                        Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                        return;
                    }
                    MainBean mainBean = JSON.parseObject(result, MainBean.class);
                    if (mainBean.getStatus() == 0) {
                        Toast.makeText(getActivity(), "数据发送成功", Toast.LENGTH_LONG).show();
                        saveSealAuthLog();
                    } else {
                        Toast.makeText(getActivity(), mainBean.getMsg() + "", Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.e("wkFailure", throwable.toString());
                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            });
        } catch (Exception e) {
            // A decoding, device or signing exception is logged and closes the activity without
            // any upload.
            Log.e("wkException", e.toString());
            getActivity().finish();
        }
    }

    /**
     * 方法描述:盖章成功后保存日志
     */
    private void saveSealAuthLog() {
        // Records the signing under passCode, userId, sealSN and fileName; both callbacks continue
        // the same way, so a failed log does not stop the flow.
        SendRequest.saveSealAuthLog(getContext(), passCode, userId, sealSN, fileName, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                // Checks the opType field, unlike getSealHash, which reads the server value. In
                // opType 17 mode the counter goes up, for example from 0 to 1, the text reads
                // "已签署1份文件", and polling restarts for the next file.
                if (opType == 17) {
                    tvDescribe.setText("正在等待接收文件...");
                    sealFileNumber = sealFileNumber + 1;
                    tvNumber.setText("已签署" + sealFileNumber + "份文件");
                    getSealHash();
                } else {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());
                if (opType == 17) {
                    tvDescribe.setText("正在等待接收文件...");
                    sealFileNumber = sealFileNumber + 1;
                    tvNumber.setText("已签署" + sealFileNumber + "份文件");
                    getSealHash();
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pending 2-second retries are removed so no poll runs after destruction, and the receiver
        // registered in initData is unregistered.
        super.onDestroy();
        //移除handler导致的内存泄漏
        handler.removeCallbacksAndMessages(null);
        //解注册广播
        getActivity().unregisterReceiver(broadcastReceiver);
    }

}

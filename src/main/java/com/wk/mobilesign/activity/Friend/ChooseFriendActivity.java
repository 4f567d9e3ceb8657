/*
 * Lets the user pick friends from a grouped, expandable list and then sends or shares one file
 * bank entry with them. initData reads the file bank id and options from the intent, and
 * re-uploads the file when its current MD5 differs from the hash it was given. onResume loads the
 * friend groups from the server. Taps on groups and friends flip isChecked flags stored in the
 * JSON objects held by jsonArrayGroup and listChild, and updateShow rebuilds listSelect and the
 * head strip from those flags. The send button joins the selected phone numbers and, by type,
 * calls the share API, opens the link-share screen, or encrypts the file for the friends'
 * certificates on a worker thread before handing it to the WKUtils share helpers.
 */
package com.wk.mobilesign.activity.Friend;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.ObjectFactory;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.File.ShareFileUrlActivity;
import com.wk.mobilesign.adapter.Friend.ChooseFriendAdapter;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesign.utils.CryptFormatUtils;
import com.wk.mobilesign.utils.FileUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesign.utils.view.CircleImageView;
import com.wk.mobilesignaar.bean.MainBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the back, add-friend and send views. List taps are
 * wired separately, each time the friend data arrives.
 */
public class ChooseFriendActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvNoData, tvSend;
    private LinearLayout llHeads, llAddFriend;
    private HorizontalScrollView hsvHeads;
    private ExpandableListView elvFriend;

    /**
     * Read once in initData and passed as the first argument to all four SendRequest calls in this
     * class.
     */
    private String passCode;
    /**
     * Holds only groups with a non-empty friends array, each with an isChecked flag. Index i here
     * is the adapter's group position and matches listChild index i.
     */
    private JSONArray jsonArrayGroup;
    /**
     * Holds one friends array per group, in the same order as jsonArrayGroup. The child listener
     * and getCheckedFriend read and set the isChecked flags through these arrays.
     */
    private List<JSONArray> listChild;
    /**
     * Holds the friend objects whose isChecked is true, in group-then-child order. The same order
     * is used for phoneNums and for the certificate lookup in shareFileMiwen.
     */
    private List<JSONObject> listSelect;
    /**
     * Built only when send is tapped, as comma-separated phone numbers with no trailing comma. For
     * example, two friends give "a,b".
     */
    private StringBuilder phoneNums;
    /**
     * Used only by uploadFileBank, for the spinner shown while the re-upload runs.
     */
    private ProgressDialog pDialog;
    /**
     * Required. initData closes the screen when it is missing or empty.
     */
    private String fileBankId = "";
    /**
     * Raw JSON from the intent, holding the filePath, hash and realName keys that initData reads.
     */
    private String extension = "";
    /**
     * 0 发送文件给好友
     * 1 分享文件链接
     * 2 分享文件
     */
    private int type = 0;
    /**
     * Used as the display name for link sharing and as the file name of the shared or encrypted
     * copy.
     */
    private String showName = "文件";
    /**
     * Local path of the file, read only by the type 2 branch of the send button.
     */
    private String filePath = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_choose_friend;
    }

    @Override
    public void initView() {
        // Only the back, add-friend and send views get listeners here. List clicks are attached in
        // queryFriendByGroup after each load.
        ivBack = findViewById(R.id.iv_choose_friend_back);
        tvNoData = findViewById(R.id.tv_choose_friend_no_data);
        hsvHeads = findViewById(R.id.hsv_choose_friend_heads);
        llHeads = findViewById(R.id.ll_choose_friend_heads);
        llAddFriend = findViewById(R.id.ll_choose_friend_add_friend);
        elvFriend = findViewById(R.id.elv_choose_friend);
        tvSend = findViewById(R.id.tv_choose_friend_send);

        ivBack.setOnClickListener(this);
        llAddFriend.setOnClickListener(this);
        tvSend.setOnClickListener(this);
    }

    @Override
    public void initData() {
        createMyDialog("请稍候···");
        passCode = SPUtils.getString("passCode", "");
        // These are created before the fileBankId check, so they exist even on the path that
        // finishes early.
        jsonArrayGroup = new JSONArray();
        listChild = new ArrayList<>();
        listSelect = new ArrayList<>();

        if (getIntent().hasExtra("fileBankId")) {
            fileBankId = getIntent().getStringExtra("fileBankId");
        }

        // Nothing can be sent without a file bank id, so the screen closes at once and a long
        // toast reports why.
        if (TextUtils.isEmpty(fileBankId)) {
            finish();
            Toast.makeText(this, "fileBankId为空", Toast.LENGTH_LONG).show();
            return;
        }

        if (getIntent().hasExtra("extension")) {
            extension = getIntent().getStringExtra("extension");
            Log.e("wk", "extension==" + extension);
            // The hash from the extension is compared with the file's present MD5. A mismatch
            // means the local file has changed, so it is uploaded again under the same fileBankId.
            JSONObject jsonObject = JSON.parseObject(extension);
            // This local filePath shadows the field of the same name. The field is set only from
            // the separate filePath extra further down.
            String filePath = jsonObject.getString("filePath");//文件路径
            String hash = jsonObject.getString("hash");//hash

            // The upload name is realName with .pdf appended. For example, a realName of contract
            // gives contract.pdf.
            String fileName = jsonObject.getString("realName") + ".pdf";
            String md5_string = WKUtils.getFileMD5(filePath);//计算文件的hash
            if (!hash.equals(md5_string)) {
                Log.e("wk", "hash不同");
                uploadFileBank(fileBankId, md5_string, filePath, fileName);
            }
        }

        // When the extra is absent, type keeps its default of 0, which sends the file through
        // sendFile.
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        if (getIntent().hasExtra("showName")) {
            showName = getIntent().getStringExtra("showName");
        }

        if (getIntent().hasExtra("filePath")) {
            filePath = getIntent().getStringExtra("filePath");
        }
    }

    /**
     * The friend list is reloaded on every resume, for example after coming back from
     * AddFriendActivity. This rebuilds the adapter with all isChecked flags false, so earlier
     * selections are dropped. The head strip and the selection list are cleared here to match, and
     * the send count text is reset.
     */
    @Override
    protected void onResume() {
        super.onResume();

        listSelect.clear();
        tvSend.setText("发送(" + listSelect.size() + ")");
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText("请稍候...");
        llHeads.removeAllViews();
        queryFriendByGroup();
    }

    @Override
    public void onClick(View v) {
        // Ignores a tap that WKUtils.isFastClick reports as too soon after the previous one, so a
        // double tap does not fire two requests.
        if (WKUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_choose_friend_back:
                finish();
                break;
            case R.id.ll_choose_friend_add_friend:
                // AddFriendActivity is opened with type 0. When the user comes back, onResume
                // reloads the list.
                startActivity(new Intent(this, AddFriendActivity.class)
                        .putExtra("type", 0));
                break;
            case R.id.tv_choose_friend_send:
                // With no friend selected, the send tap does nothing and no dialog is shown.
                if (listSelect.size() == 0) {
                    return;
                }

                showMyDialog();
                phoneNums = new StringBuilder();
                // Joins the numbers in listSelect order and puts a comma before every entry except
                // the first. For example, numbers 111, 222 and 333 give 111,222,333.
                for (int i = 0; i < listSelect.size(); i++) {
                    if (i == listSelect.size() - 1) {
                        phoneNums.append(listSelect.get(i).getString("phoneNum"));
                    } else {
                        phoneNums.append(listSelect.get(i).getString("phoneNum"))
                                .append(",");
                    }
                }
                Log.e("wk", "phoneNums==" + phoneNums.toString());
                if (type == 0) {
                    sendFile();
                } else if (type == 1) {
                    shareFileUrl();
                } else if (type == 2) {
                    // For type 2, a file that CryptFormatUtils.isFormat accepts goes to
                    // shareFileMiwen, which builds a copy for the friends' certificates. Any other
                    // file is copied and shared directly under showName.
                    if (CryptFormatUtils.isFormat(new File(filePath))) {
                        shareFileMiwen(fileBankId);
                    } else {
                        ShowSystemShareDialogWithName(filePath, fileBankId, showName);
                    }
                }
                break;
        }
    }

    /**
     * Uploads the changed local file to the existing file bank entry with its new MD5, and shows a
     * spinner the user cannot cancel until the call returns. The result is only logged, so neither
     * success nor failure changes the screen. The fileBankLogId comes from SPUtils, and "1" is
     * passed as given.
     */
    private void uploadFileBank(String fileBankId, String fileHash, String filePath, String fileName) {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("请稍候···");
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();

        String fileBankLogId = SPUtils.getString("fileBankLogId", "");
        SendRequest.uploadFileBank(passCode, fileHash, filePath, fileBankId, fileBankLogId, fileName, "1", new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                pDialog.cancel();
                Log.e("wkSuccess", result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                pDialog.cancel();
                Log.e("wkFailure", throwable.toString());
            }
        });
    }

    private void queryFriendByGroup() {
        // Fetches the friend groups and keeps those that have friends. It resets every group and
        // friend flag to false, then installs a new ChooseFriendAdapter and its listeners. The
        // placeholder text shows a failure, an empty list, or nothing once groups exist.
        SendRequest.queryFriendByGroup(passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                // A body that is empty or contains html> cannot be the expected JSON, so it is
                // treated as a failed load.
                if (result.contains("html>") || TextUtils.isEmpty(result)) {
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("获取失败");
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(result);
                // A status of 0 means the load succeeded. Any other status shows the failure text.
                if (jsonObject.getIntValue("status") == 0) {
                    JSONArray responseArray = jsonObject.getJSONArray("data");
                    // Cleared before refilling, so repeated resumes do not append the same groups
                    // again.
                    jsonArrayGroup.clear();
                    for (int i = 0; i < responseArray.size(); i++) {
                        if (responseArray.getJSONObject(i).getJSONArray("friends") != null &&
                                responseArray.getJSONObject(i).getJSONArray("friends").size() > 0) {
                            jsonArrayGroup.add(responseArray.getJSONObject(i));
                        }
                    }

                    for (int i = 0; i < jsonArrayGroup.size(); i++) {
                        jsonArrayGroup.getJSONObject(i).put("isChecked", false);
                    }

                    // listChild is rebuilt only when at least one group has friends. Otherwise the
                    // previous arrays stay and only the placeholder changes.
                    if (jsonArrayGroup.size() > 0) {
                        listChild.clear();
                        for (int i = 0; i < jsonArrayGroup.size(); i++) {
                            listChild.add(jsonArrayGroup.getJSONObject(i)
                                    .getJSONArray("friends"));
                        }

                        // Friends start unchecked, which matches the cleared listSelect from
                        // onResume.
                        for (int m = 0; m < listChild.size(); m++) {
                            JSONArray data = listChild.get(m);
                            for (int n = 0; n < data.size(); n++) {
                                data.getJSONObject(n).put("isChecked", false);
                            }
                        }
                        ChooseFriendAdapter chooseFriendAdapter = new ChooseFriendAdapter(ChooseFriendActivity.this, jsonArrayGroup, listChild);
                        elvFriend.setAdapter(chooseFriendAdapter);
                        // Group 0 is opened so its friends show at once. It exists because the
                        // size check above passed.
                        elvFriend.expandGroup(0);

                        //group项点击事件
                        chooseFriendAdapter.setGroupCheckBoxClickListener(new ChooseFriendAdapter.OnGroupCheckBoxClickListener() {
                            @Override
                            public void onGroupCheckBoxClick(int groupPosition) {
                                // Flips the group's flag and gives every friend in that group the
                                // new value. After the tap, a group is either fully checked or
                                // fully unchecked. updateShow then recomputes listSelect from all
                                // the children.
                                if (jsonArrayGroup.getJSONObject(groupPosition).getBoolean("isChecked")) {
                                    //已选中
                                    jsonArrayGroup.getJSONObject(groupPosition).put("isChecked", false);
                                    for (int i = 0; i < listChild.get(groupPosition).size(); i++) {
                                        for (int j = 0; j < listChild.get(groupPosition).size(); j++) {
                                            listChild.get(groupPosition).getJSONObject(j).put("isChecked", false);
                                        }
                                    }
                                } else {
                                    //未选中
                                    jsonArrayGroup.getJSONObject(groupPosition).put("isChecked", true);
                                    for (int i = 0; i < listChild.get(groupPosition).size(); i++) {
                                        for (int j = 0; j < listChild.get(groupPosition).size(); j++) {
                                            listChild.get(groupPosition).getJSONObject(j).put("isChecked", true);
                                        }
                                    }
                                }

                                chooseFriendAdapter.notifyDataSetChanged();
                                updateShow();
                            }
                        });

                        //group展开事件
                        chooseFriendAdapter.setGroupExpandListener(new ChooseFriendAdapter.OnGroupExpandListener() {
                            @Override
                            public void onGroupExpand(int groupPosition) {
                                // The adapter reports group taps here, and the view toggles that
                                // group between expanded and collapsed.
                                if (elvFriend.isGroupExpanded(groupPosition)) {
                                    elvFriend.collapseGroup(groupPosition);
                                } else {
                                    elvFriend.expandGroup(groupPosition);
                                }
                            }
                        });

                        //child点击事件
                        elvFriend.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                // Checking a friend sets the group flag only when every friend in
                                // the group is now checked. For example, checking the last
                                // unchecked friend of three sets it to true. Unchecking any friend
                                // clears the group flag, and returning true marks the click as
                                // handled.
                                if (!listChild.get(groupPosition).getJSONObject(childPosition).getBoolean("isChecked")) {
                                    //未选中
                                    listChild.get(groupPosition).getJSONObject(childPosition).put("isChecked", true);
                                    boolean isAllSelect = true;
                                    for (int i = 0; i < listChild.get(groupPosition).size(); i++) {
                                        if (!listChild.get(groupPosition).getJSONObject(i).getBoolean("isChecked")) {
                                            isAllSelect = false;
                                            break;
                                        }
                                    }
                                    if (isAllSelect) {
                                        jsonArrayGroup.getJSONObject(groupPosition).put("isChecked", true);
                                    } else {
                                        jsonArrayGroup.getJSONObject(groupPosition).put("isChecked", false);
                                    }
                                } else {
                                    //已选中
                                    listChild.get(groupPosition).getJSONObject(childPosition).put("isChecked", false);
                                    jsonArrayGroup.getJSONObject(groupPosition).put("isChecked", false);
                                }
                                chooseFriendAdapter.notifyDataSetChanged();
                                updateShow();
                                return true;
                            }
                        });

                        // The placeholder is hidden only when at least one group with friends was
                        // installed.
                        tvNoData.setVisibility(View.GONE);
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                        // The server answered, but no group had any friends after filtering.
                        tvNoData.setText("暂无好友");
                    }
                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("获取失败");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());
                tvNoData.setVisibility(View.VISIBLE);
                tvNoData.setText("获取失败");
            }
        });
    }

    //得到选中的好友
    private void getCheckedFriend() {
        // Scans all groups and then their friends in order, adding each friend whose isChecked is
        // true. So listSelect follows the list order on screen.
        listSelect.clear();
        for (int i = 0; i < listChild.size(); i++) {
            JSONArray data = listChild.get(i);
            for (int j = 0; j < data.size(); j++) {
                if (data.getJSONObject(j)
                        .getBoolean("isChecked")) {
                    listSelect.add(data.getJSONObject(j));
                }
            }
        }
    }

    //更新显示
    private void updateShow() {
        // Recomputes the selection, updates the count on the send button, and redraws the head
        // strip from scratch with one inflated item per selected friend.
        getCheckedFriend();
        tvSend.setText("发送(" + listSelect.size() + ")");

        llHeads.removeAllViews();
        for (int i = 0; i < listSelect.size(); i++) {
            String localHeaderImg = listSelect.get(i).getString("localHeaderImg");
            // localHeaderImg names a mipmap resource. getIdentifier returns 0 when no resource of
            // that name exists, and then icon_1 is kept, as it is for a null or empty name.
            int headImg = R.mipmap.icon_1;
            if (localHeaderImg != null && !TextUtils.isEmpty(localHeaderImg)) {
                int mipmap = getResources().getIdentifier(localHeaderImg,
                        "mipmap", this.getPackageName());
                if (mipmap != 0) {
                    headImg = mipmap;
                }
            }

            LinearLayout topHead = (LinearLayout) (getLayoutInflater().inflate(R.layout.item_choose_friend_top_heads,
                    null));
            CircleImageView topHeadHead = topHead.findViewById(R.id.iv_item_choose_friend_top_heads);
            TextView topHeadName = topHead.findViewById(R.id.tv_item_choose_friend_top_heads_name);
            topHeadHead.setImageResource(headImg);
            topHeadName.setText(listSelect.get(i)
                    .getString("name"));
            llHeads.addView(topHead);
        }
        // Posted so the scroll runs after layout, when llHeads reports its new width. Scrolling to
        // that width brings the newest head at the end into view.
        hsvHeads.post(new Runnable() {
            @Override
            public void run() {
                hsvHeads.smoothScrollTo(llHeads.getWidth(), 0);
            }
        });
    }

    private void sendFile() {
        // Used for type 0. It asks the server to share fileBankId with the joined numbers and
        // hides the dialog when any answer arrives.
        SendRequest.shareFile(passCode, fileBankId, phoneNums.toString(), new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess", result);
                if (result.contains("html>") || TextUtils.isEmpty(result)) {
                    Toast.makeText(ChooseFriendActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                // On status 0 it broadcasts the com.file.share action, shows a success toast and
                // closes. Other statuses show the server's msg and leave the selection in place.
                MainBean mainBean = JSON.parseObject(result, MainBean.class);
                if (mainBean.getStatus() == 0) {
                    //发送成功
                    Intent intent = new Intent();
                    intent.setAction("com.file.share");
                    sendBroadcast(intent);

                    Toast.makeText(ChooseFriendActivity.this, "发送成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    //发送失败
                    Toast.makeText(ChooseFriendActivity.this, "" + mainBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                // A transport failure only shows a toast, so the user can tap send again.
                Toast.makeText(ChooseFriendActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void shareFileUrl() {
        // Used for type 1. No request is made here: ShareFileUrlActivity receives the id,
        // showName, the joined numbers and an isNeedPhone value of true, and this screen closes.
        startActivity(new Intent(this, ShareFileUrlActivity.class)
                .putExtra("fileBankId", fileBankId)
                .putExtra("isNeedPhone", true)
                .putExtra("showName", showName)
                .putExtra("phoneNums", phoneNums.toString()));
        finish();
    }

    private void shareFileMiwen(final String fileIds) {
        // Used for type 2 with a file in the encrypted format. It asks the server for the selected
        // friends' certificates, hides the dialog when the answer arrives, and then encrypts on a
        // worker thread. The handler receives the result.
        SendRequest.shareFileToFriend(passCode, phoneNums.toString(), 1, fileIds, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess", result);
                if (result.contains("html>") || TextUtils.isEmpty(result)) {
                    Toast.makeText(ChooseFriendActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                final JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.getIntValue("status") == 0) {
                    //获取成功
                    List<String> allPhoneCertStr = new ArrayList<>();

                    JSONObject content = jsonObject.getJSONObject("data");
                    for (int i = 0; i < listSelect.size(); i++) {
                        // data maps each selected phone number to a certificate string that may
                        // hold several comma-separated entries. For example, one friend with a,b
                        // and another with c give the three entries a, b and c.
                        String certSNs = content.getString(listSelect.get(i).getString("phoneNum"));
                        if (certSNs.contains(",")) {
                            String[] certs = certSNs.split(",");
                            for (int j = 0; j < certs.length; j++) {
                                allPhoneCertStr.add(certs[j]);
                            }
                        } else {
                            allPhoneCertStr.add(certSNs);
                        }
                    }

                    // A certificate that fails to parse is logged and skipped. The size comparison
                    // below therefore catches any failure and stops the share.
                    List<Cert> certs = new ArrayList<>();
                    for (int i = 0; i < allPhoneCertStr.size(); i++) {
                        try {
                            Cert targetCert = ObjectFactory.getInstance(ChooseFriendActivity.this).createCert();
                            targetCert.parse(allPhoneCertStr.get(i));
                            Log.e("hhhh", targetCert.getSerialNumber().toString());
                            certs.add(targetCert);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (allPhoneCertStr.size() == certs.size()) {
                        // Encryption goes ahead only when every certificate string parsed. The
                        // user's own encrypt certificate from CertUtil is passed along with the
                        // recipients' certificates.
                        final Cert encryptCert = CertUtil.getEncryptCert(ChooseFriendActivity.this);
                        final File file = new File(filePath);
                        WKUtils.createFile();
                        // The copy is written under yizhengqian/temporary on external storage and
                        // named after showName. For example, a showName of report gives
                        // temporary/report.pdf.
                        final String outputFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "yizhengqian" + File.separator + "temporary"
                                + File.separator + showName + ".pdf";

                        // Encryption runs off the main thread, and the result is handed back
                        // through the handler as a JSON string. Looper.prepare and loop make this
                        // a looper thread that quits once its pending messages are handled.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                JSONObject jsonObject = new JSONObject();
                                Message message = new Message();
                                message.what = 0;
                                try {
                                    // genFile2 receives the sender's certificate, the source file,
                                    // the output path and the parsed recipient certificates. Both
                                    // outcomes are reported as message what 0, with isSuccess
                                    // telling them apart.
                                    CryptFormatUtils.genFile2(encryptCert, file, outputFilePath, certs, false);
                                    jsonObject.put("isSuccess", true);
                                    jsonObject.put("filePath", outputFilePath);
                                    jsonObject.put("fileId", fileIds);
                                    message.obj = jsonObject.toString();
                                    handler.sendMessage(message);
                                } catch (Exception e) {
                                    Log.e("wkException", e.toString());
                                    jsonObject.put("isSuccess", false);
                                    jsonObject.put("msg", e.toString());
                                    message.obj = jsonObject.toString();
                                    handler.sendMessage(message);
                                }
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                            }
                        }).start();
                    } else {
                        Toast.makeText(ChooseFriendActivity.this, "证书解析异常", Toast
                                .LENGTH_LONG).show();
                    }
                } else {
                    //获取失败
                    Toast.makeText(ChooseFriendActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(ChooseFriendActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The handler is created in a field initializer, so it runs on the thread that builds the
     * activity. That lets handleMessage show toasts and start sharing there. Only what 0 is
     * handled: success shares the encrypted file with its id, and failure shows the exception
     * text.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                JSONObject jsonObject = JSON.parseObject((String) msg.obj);
                if (jsonObject.getBoolean("isSuccess")) {
                    ShowSystemShareDialog(jsonObject.getString("filePath"), jsonObject.getString("fileId"));
                } else {
                    Toast.makeText(ChooseFriendActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    //系统分享
    private void ShowSystemShareDialog(String filePath, String fileId) {
        // Passes the encrypted file to WKUtils.shareFile2WX, records fileId on MyApplication
        // through setShareFileIds, and then closes the screen.
        WKUtils.shareFile2WX(this, filePath, fileId);
        ((MyApplication) getApplication()).setShareFileIds(fileId);
        finish();
    }

    //系统分享,文件名
    private void ShowSystemShareDialogWithName(String filePath, String fileId, String name) {
        // Shares a copy made by FileUtils.copyFile under the given name instead of the original
        // path, records fileId the same way as the encrypted path, and closes.
        WKUtils.shareFile2WXWithName(this, FileUtils.copyFile(filePath, name), name);
        ((MyApplication) getApplication()).setShareFileIds(fileId);
        finish();
    }
}

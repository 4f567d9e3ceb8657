/*
 * Lets the user pick a contact group or create a new one, and returns the chosen group's id and
 * name to the caller. initData reads the stored passCode, shows a waiting message and calls
 * queryFriendGroup, whose callback fills jsonArrayGroup and then shows either the list or a
 * message in tvNoData. The list's item listener reads the same jsonArrayGroup by position.
 * Creating a group goes through showAddGroupDialog, which checks the name and calls addGroup; on
 * success addGroup runs queryFriendGroup again so the list includes the new group.
 */
package com.wk.mobilesign.activity.Friend;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesign.R;
import com.wk.mobilesign.adapter.Friend.FriendGroupAdapter;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;

/**
 * 类名称:FriendGroupActivity  联系人分组
 */

public class FriendGroupActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivBack;
    private LinearLayout llAdd;
    private ListView lvFriendGroup;
    private FriendGroupAdapter friendGroupAdapter;
    /**
     * Starts empty and is replaced whole by the server's data array on each successful query; list
     * positions map directly to its entries.
     */
    private JSONArray jsonArrayGroup=new JSONArray();
    /**
     * Passed as the result code in setResult; the caller compares the result code against 1002.
     */
    private static int CODE_CHOOSE_GROUP=1002;//分组回执
    /**
     * Set in initData and used by addGroup; queryFriendGroup reads the stored value itself
     * instead.
     */
    private String passCode;
    private TextView tvNoData;

    @Override
    public void initView() {

        ivBack = (ImageView) findViewById(R.id.iv_friend_group_back);
        llAdd = (LinearLayout) findViewById(R.id.ll_friend_group_add);
        tvNoData = (TextView) findViewById(R.id.tv_friend_group_no_data);
        lvFriendGroup = (ListView) findViewById(R.id.lv_friend_group);

        ivBack.setOnClickListener(this);
        llAdd.setOnClickListener(this);
        lvFriendGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent();
                // Each group entry is read for "id" and "name" fields as strings, at the tapped
                // position.
                intent.putExtra("groupId",jsonArrayGroup.getJSONObject(i).getString("id"));
                intent.putExtra("groupName",jsonArrayGroup.getJSONObject(i).getString("name"));
                setResult(CODE_CHOOSE_GROUP,intent);
                finish();
            }
        });

    }

    @Override
    public void initData() {
        passCode= SPUtils.getString("passCode","");
        // Shows the waiting text and hides the list until the query's callback decides which of
        // the two to show.
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText("请稍候...");
        lvFriendGroup.setVisibility(View.GONE);
        queryFriendGroup();
    }

    @Override
    public void onClick(View view) {

        // A rapid repeat tap, as judged by WKUtils.isFastClick, is dropped so the back or add
        // action does not fire twice.
        if (WKUtils.isFastClick()){
            return;
        }

        switch (view.getId()){
            case R.id.iv_friend_group_back://回退键
                finish();
                break;
            case R.id.ll_friend_group_add://添加分组
                showAddGroupDialog();
                break;
        }
    }

    //获取得到分组列表

    private void queryFriendGroup(){

        SendRequest.queryFriendGroup(SPUtils.getString("passCode",""), new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess",result);


                // A response containing "html>" is taken as an error page rather than JSON and is
                // shown as a failure, like an empty body, before any parsing is tried.
                if (result.contains("html>")||TextUtils.isEmpty(result)){
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("获取失败");
                    lvFriendGroup.setVisibility(View.GONE);
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(result);

                // Status 0 means success; any other status shows the failure text.
                if (jsonObject.getIntValue("status")==0){
                    jsonArrayGroup=jsonObject.getJSONArray("data");
                    // An empty group array is not treated as an error; it shows "暂无分组" (no groups)
                    // instead of an empty list.
                    if (jsonArrayGroup.size()>0){
                        // A new adapter is built on each successful load, so a reload after
                        // addGroup replaces the old one.
                        friendGroupAdapter = new FriendGroupAdapter(FriendGroupActivity.this,jsonArrayGroup);
                        lvFriendGroup.setAdapter(friendGroupAdapter);
                        tvNoData.setVisibility(View.GONE);
                        lvFriendGroup.setVisibility(View.VISIBLE);
                    }else {
                        tvNoData.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无分组");
                        lvFriendGroup.setVisibility(View.GONE);
                    }
                }else {
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("获取失败");
                    lvFriendGroup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.e("wkFailure",error.toString());

                // On a request failure the list stays hidden and the failure text is shown.
                tvNoData.setVisibility(View.VISIBLE);
                tvNoData.setText("获取失败");
                lvFriendGroup.setVisibility(View.GONE);
            }
        });
    }

    //创建分组弹窗
    private void showAddGroupDialog(){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = LayoutInflater.from(this).inflate(R.layout.item_add_group, null);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();
            // Tapping outside the dialog does not close it; the cancel button does.
            dialog.setCanceledOnTouchOutside(false);

            final EditText etName = (EditText) view.findViewById(R.id.et_item_add_group_name);
            ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_item_add_group_delete_edit);
            TextView tvCancel = (TextView) view.findViewById(R.id.tv_item_add_group_cancel);
            TextView tvConfirm = (TextView) view.findViewById(R.id.tv_item_add_group_confirm);

            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //清空输入框
                    etName.setText("");
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //取消按钮
                    dialog.cancel();
                }
            });

            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //确认按钮 进行创建分组
                    if (WKUtils.isFastClick()){
                        return;
                    }

                    String strInput = etName.getText().toString().trim();
                    // Blank or whitespace-only input is ignored without a message, and the dialog
                    // stays open.
                    if (TextUtils.isEmpty(strInput)){
                        return;
                    }

                    if (!WKUtils.isLegal(strInput)){
                        Toast.makeText(FriendGroupActivity.this,"仅支持使用中文、英文、数字自由组合",Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The dialog closes only after the name passes both checks, so a rejected name
                    // can be corrected in place.
                    dialog.cancel();

                    //创建分组请求
                    addGroup(strInput);
                }
            });
    }


    //创建分组请求
    private void addGroup(String groupName){

        SendRequest.addFriendGroup(passCode, groupName, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess",result);

                if (result.contains("html>")||TextUtils.isEmpty(result)){
                    Toast.makeText(FriendGroupActivity.this,"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject jsonObject = JSON.parseObject(result);

                // On success the screen goes back to the waiting state and the list is reloaded
                // from the server; the new group is not added locally.
                if (jsonObject.getIntValue("status")==0){
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("请稍候...");
                    lvFriendGroup.setVisibility(View.GONE);
                    queryFriendGroup();
                }else {
                    // Prefixing an empty string makes a missing msg show as the text "null".
                    Toast.makeText(FriendGroupActivity.this,""+jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.e("wkFailure",error.toString());
                // Any failure of the add request is reported to the user as a network problem.
                Toast.makeText(FriendGroupActivity.this,"请检查网络",Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public int intiLayout() {
        return R.layout.activity_friend_group;
    }
}

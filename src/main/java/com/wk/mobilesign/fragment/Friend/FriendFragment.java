/*
 * Shows the signed-in user's friends grouped in an expandable list, fetched from the server on
 * every resume using the passCode read from SPUtils. A status-0 reply fills jsonArrayGroup with
 * the groups and listChild with each group's friends, in matching order, and both feed a new
 * FriendAdapter. Long-pressing a friend opens an edit popup that either opens AddFriendActivity
 * with that friend's fields or confirms and sends a delete. A successful delete re-runs the query
 * and broadcasts a refresh action. The top-bar icons start scanning or open a menu for adding
 * friends and managing groups.
 */
package com.wk.mobilesign.fragment.Friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.Friend.AddFriendActivity;
import com.wk.mobilesign.activity.Friend.GroupManagementActivity;
import com.wk.mobilesign.adapter.Friend.FriendAdapter;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.view.CustomDialog;
import com.wk.mobilesignaar.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友空间
 */
public class FriendFragment extends BaseFragment implements View.OnClickListener {
    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_friend;
    }

    //界面控件
    private ImageView ivScan, ivMenu;//扫码、菜单
    /**
     * tvNoData carries the status text (waiting, failed, no friends) and llHasData holds the list;
     * each branch below sets one VISIBLE and the other GONE.
     */
    private TextView tvNoData;
    private LinearLayout llHasData;
    private ExpandableListView elvFriend;

    //顶部菜单
    private PopupWindow pwMenu;

    //编辑
    private PopupWindow pwEdit;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ivScan = (ImageView) view.findViewById(R.id.iv_fragment_friend_scan);
        ivMenu = (ImageView) view.findViewById(R.id.iv_fragment_friend_menu);
        tvNoData = (TextView) view.findViewById(R.id.tv_fragment_friend_no_data);
        llHasData = (LinearLayout) view.findViewById(R.id.ll_fragment_friend_has_data);
        elvFriend = (ExpandableListView) view.findViewById(R.id.elv_fragment_friend);

        // Both popups are created once and reused; their content views are inflated again on each
        // show.
        pwMenu = new PopupWindow(getActivity());
        pwEdit = new PopupWindow(getActivity());
        ivScan.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
    }

    /**
     * passCode is sent with every request; listChild.get(i) holds the friends of jsonArrayGroup's
     * group i, and the edit and delete handlers rely on that alignment.
     */
    private String passCode;
    private JSONArray jsonArrayGroup;
    private List<JSONArray> listChild;
    @Override
    protected void initData() {
        passCode = SPUtils.getString("passCode", "");
        jsonArrayGroup = new JSONArray();
        listChild = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume so that a passCode stored after initData is used for the
        // query.
        passCode = SPUtils.getString("passCode", "");
        // Shows the waiting text and hides any earlier list until the query callback replaces it.
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText("请稍候...");
        llHasData.setVisibility(View.GONE);
        queryFriendByGroup();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fragment_friend_scan://扫一扫
                AppUtils.toScan(getActivity(), "");
                break;
            case R.id.iv_fragment_friend_menu://菜单
                showMenuPop(v);
                break;
        }
    }

    /**
     * 获取所有好友(根据分组）
     */
    private void queryFriendByGroup() {
        SendRequest.queryFriendByGroup(passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                // An empty body, or one containing an HTML tag ending, is treated as a failed
                // fetch rather than parsed as JSON.
                if (result.contains("html>") || TextUtils.isEmpty(result)) {
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("获取失败");
                    llHasData.setVisibility(View.GONE);
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(result);
                // Only status 0 counts as success; any other status shows the failure text.
                if (jsonObject.getIntValue("status") == 0) {
                    // The same array objects are cleared and refilled, so earlier contents never
                    // mix with the new reply.
                    jsonArrayGroup.clear();
                    jsonArrayGroup.addAll(jsonObject.getJSONArray("data"));
                    if (jsonArrayGroup.size() > 0) {
                        listChild.clear();
                        // Adds exactly one entry per group, using an empty array when "friends" is
                        // missing, so indices stay aligned; for example, groups [A with friends f1
                        // and f2, B without friends] give listChild [[f1, f2], []].
                        for (int i = 0; i < jsonArrayGroup.size(); i++) {
                            if (jsonArrayGroup.getJSONObject(i).getJSONArray("friends") != null) {
                                listChild.add(jsonArrayGroup.getJSONObject(i).getJSONArray("friends"));
                            } else {
                                listChild.add(new JSONArray());
                            }
                        }
                        // A new adapter is built on every successful fetch, so the long-press
                        // listener is registered again each time.
                        FriendAdapter adapter = new FriendAdapter(getActivity(), jsonArrayGroup, listChild);
                        elvFriend.setAdapter(adapter);
                        adapter.setOnLongClickListener(new FriendAdapter.OnLongClickListener() {
                            @Override
                            public void onLongClick(View view, int groupPos, int childPos) {
                                showEditPop(view, groupPos, childPos);
                            }
                        });
                        tvNoData.setVisibility(View.GONE);
                        llHasData.setVisibility(View.VISIBLE);
                    } else {
                        // A reply with zero groups shows the no-friends text instead of an empty
                        // list.
                        tvNoData.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无好友");
                        llHasData.setVisibility(View.GONE);
                    }
                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("获取失败");
                    llHasData.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                tvNoData.setVisibility(View.VISIBLE);
                tvNoData.setText("获取失败");
                llHasData.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 顶部菜单
     * @param v
     */
    private void showMenuPop(View v) {
        // Inflating a new layout on each call gives fresh views, so the click listeners below are
        // bound to the menu now on screen.
        pwMenu.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.item_friend_menu_pop,null));
        pwMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pwMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background, together with focusable and outside-touchable, lets a tap
        // outside the popup dismiss it.
        pwMenu.setBackgroundDrawable(new ColorDrawable(0x00000000));
        pwMenu.setFocusable(true);
        pwMenu.setOutsideTouchable(true);
        // Anchors the popup below v, shifted right by v's full width.
        pwMenu.showAsDropDown(v,v.getWidth(),0);

        TextView tvAddFriend = (TextView) pwMenu.getContentView().findViewById(R.id.tv_item_friend_menu_pop_add_friend);//添加好友，进入新页面
        TextView tvGroupManagement = (TextView) pwMenu.getContentView().findViewById(R.id.tv_item_friend_menu_pop_group_management);//分组管理,进入新页面
        tvAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwMenu.dismiss();
                // Opens the add screen with type 0 and no friend extras; the edit path passes type
                // 1.
                startActivity(new Intent(getActivity(), AddFriendActivity.class).putExtra("type", 0));
            }
        });
        tvGroupManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwMenu.dismiss();
                startActivity(new Intent(getActivity(), GroupManagementActivity.class));
            }
        });
    }

    /**
     * 编辑好友
     * @param v
     * @param groupPos
     * @param childPos
     */
    private void showEditPop(View v, final int groupPos, final int childPos) {
        // Set up like the top menu, but anchored to the long-pressed row passed in from the
        // adapter callback.
        pwEdit.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.item_friend_edit_pop,null));
        pwEdit.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pwEdit.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pwEdit.setBackgroundDrawable(new ColorDrawable(0x00000000));
        pwEdit.setFocusable(true);
        pwEdit.setOutsideTouchable(true);
        pwEdit.showAsDropDown(v, v.getWidth(), 0);

        TextView tvEditFriend = (TextView) pwEdit.getContentView().findViewById(R.id.tv_item_friend_edit_pop_edit_friend);//编辑好友
        TextView tvDeleteFriend = (TextView) pwEdit.getContentView().findViewById(R.id.tv_item_friend_edit_pop_delete_friend);//删除好友
        tvEditFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwEdit.dismiss();
                // The friend's fields come from listChild[groupPos][childPos] and the group's id
                // and name from jsonArrayGroup[groupPos], using the positions captured when the
                // row was long-pressed.
                startActivity(new Intent(getActivity(), AddFriendActivity.class).putExtra("type", 1)
                        .putExtra("friendId", listChild.get(groupPos).getJSONObject(childPos).getString("id"))
                        .putExtra("phone", listChild.get(groupPos).getJSONObject(childPos).getString("phoneNum"))
                        .putExtra("name", listChild.get(groupPos).getJSONObject(childPos).getString("name"))
                        .putExtra("headImageName", listChild.get(groupPos).getJSONObject(childPos).getString("localHeaderImg"))
                        .putExtra("groupId", jsonArrayGroup.getJSONObject(groupPos).getString("id"))
                        .putExtra("groupName", jsonArrayGroup.getJSONObject(groupPos).getString("name"))
                );
            }
        });
        tvDeleteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwEdit.dismiss();
                // The dialog cannot be dismissed by touching outside, so the user must choose
                // cancel or confirm; cancel does nothing more than close it.
                CustomDialog dialog = new CustomDialog(getActivity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle("提示");
                dialog.setMessage("是否删除好友'" +listChild.get(groupPos).getJSONObject(childPos).getString("name") + "'?");
                dialog.setCancel("取消", new CustomDialog.IOnCancelListener() {
                    @Override
                    public void onCancel(CustomDialog dialog) {
                    }
                });
                dialog.setConfirm("确认", new CustomDialog.IOnConfirmListener() {
                    @Override
                    public void onConfirm(CustomDialog dialog) {
                        // The id is read again when confirm is pressed, so it comes from whatever
                        // listChild holds at that moment.
                        String friendId = listChild.get(groupPos).getJSONObject(childPos).getString("id");
                        deleteFriend(friendId);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 删除好友
     * @param friendId
     */
    private void deleteFriend(String friendId) {
        // The application context is taken before the request so the broadcast in the callback is
        // sent through it rather than through the activity.
        final Context appContext = getActivity().getApplicationContext();
        SendRequest.deleteFriend(passCode, friendId, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                // Uses the same empty-or-HTML check as the query, but reports it with a toast and
                // leaves the list untouched.
                if (result.contains("html>") || TextUtils.isEmpty(result)) {
                    Toast.makeText(getActivity(),"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.getIntValue("status") == 0) {
                    // On success the fragment returns to the waiting state and fetches again, so
                    // the deleted friend disappears when the new reply arrives.
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("请稍候...");
                    llHasData.setVisibility(View.GONE);
                    queryFriendByGroup();
                    Intent intentSendFileList = new Intent();
                    // Any receiver registered for this action is told to refresh its data after a
                    // friend is removed.
                    intentSendFileList.setAction("com.SendToMeFileFragment.refresh");//好友-删除好友，“发送”界面需要刷新
                    appContext.sendBroadcast(intentSendFileList);
                } else {
                    // Shows the server's msg; concatenating with an empty string turns a missing
                    // msg into the text "null" instead of passing null.
                    Toast.makeText(getActivity(),"" + jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                // A transport failure only shows a toast; the current list stays as it was.
                Toast.makeText(getActivity(),"请检查网络",Toast.LENGTH_LONG).show();
            }
        });
    }
}

/*
 * Shows the user's friend groups fetched from the server and lets them add, rename, delete and
 * reorder groups by dragging. initData reads the pass code and calls queryFriendGroup, which on
 * each successful reply builds a new adapter and ItemTouchHelper and wires the delete, edit and
 * drag listeners. Add, edit and delete each send one request, and on status 0 they show the
 * waiting text and run queryFriendGroup again, so the list is reloaded from the server instead of
 * being changed locally. Dragging swaps entries in jsonArrayGroup, and when the drag ends the new
 * id order is sent after a short delay. jsonArrayGroup is the state shared by the listeners, the
 * touch callback and orderGroup.
 */
package com.wk.mobilesign.activity.Friend;

import android.app.AlertDialog;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesign.R;
import com.wk.mobilesign.adapter.Friend.GroupManagementAdapter;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesign.utils.view.CustomDialog;

import java.util.Collections;

/**
 * Implements OnClickListener so the finish text and the add row share one onClick.
 */
public class GroupManagementActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvFinish, tvNoData;
    private LinearLayout llAdd;
    private RecyclerView rvGroup;
    private GroupManagementAdapter groupManagementAdapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Starts empty and is replaced by the server's data array on each successful query; onMove
     * swaps entries in it, and orderGroup sends it in its current order.
     */
    private JSONArray jsonArrayGroup = new JSONArray();
    /**
     * Set in initData before the first request and passed to every SendRequest call below.
     */
    private String passCode;

    @Override
    public int intiLayout() {
        return R.layout.activity_group_management;
    }

    @Override
    public void initView() {
        tvFinish = (TextView) findViewById(R.id.tv_group_management_finish);
        llAdd = (LinearLayout) findViewById(R.id.ll_group_management_add);
        tvNoData = (TextView) findViewById(R.id.tv_group_management_no_data);
        rvGroup = (RecyclerView) findViewById(R.id.rv_group_management);

        tvFinish.setOnClickListener(this);
        llAdd.setOnClickListener(this);

        rvGroup.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        createMyDialog("请稍候···");
        // Must be read before queryFriendGroup runs, since that request sends it.
        passCode = SPUtils.getString("passCode", "");

        // Placeholder text is shown while loading, and the list stays hidden until a non-empty
        // result arrives.
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText("请稍候...");
        rvGroup.setVisibility(View.GONE);

        queryFriendGroup();
    }

    @Override
    public void onClick(View v) {
        if (WKUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_group_management_finish:
                finish();
                break;
            case R.id.ll_group_management_add:
                // Empty id and name open the dialog in add mode, because showAddGroupDialog picks
                // its mode from whether id is empty.
                showAddGroupDialog("","");
                break;
        }
    }

    /**
     * 查看分组列表
     */
    private void queryFriendGroup() {
        // Every failure path shows "获取失败" in tvNoData and hides the list; only status 0 with a
        // non-empty data array shows the RecyclerView.
        SendRequest.queryFriendGroup(passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String netResult) {
                Log.e("wkSuccess", netResult);

                // A reply containing "html>" is treated as an error page rather than JSON, and an
                // empty reply as no data; both are rejected before parsing.
                if (netResult.contains("html>") || TextUtils.isEmpty(netResult)) {
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("获取失败");
                    rvGroup.setVisibility(View.GONE);
                    return;
                }

                JSONObject jsonResult = JSON.parseObject(netResult);
                int status = jsonResult.getIntValue("status");
                if (status == 0) {
                    // The server's array replaces the whole local list, so any order left from an
                    // earlier drag is dropped in favour of the server's.
                    jsonArrayGroup = jsonResult.getJSONArray("data");
                    // An empty array shows "暂无分组" instead of the list.
                    if (jsonArrayGroup.size() > 0) {
                        groupManagementAdapter = new GroupManagementAdapter(GroupManagementActivity.this, jsonArrayGroup);
                        rvGroup.setAdapter(groupManagementAdapter);

                        // Uses the callback field below; because isLongPressDragEnabled returns
                        // false, a drag starts only through the adapter's OnStartDragListener.
                        itemTouchHelper = new ItemTouchHelper(callback); //创建ItemTouchHelper
                        itemTouchHelper.attachToRecyclerView(rvGroup); //将ItemTouchHelper绑定到ReclyclerView

                        tvNoData.setVisibility(View.GONE);
                        rvGroup.setVisibility(View.VISIBLE);

                        groupManagementAdapter.setOnDeleteListener(new GroupManagementAdapter.OnDeleteListener() {
                            @Override
                            public void onDeleteClick(View view, final int position) {
                                // position is captured when the delete icon is tapped, and the
                                // name and id are both read from jsonArrayGroup at that position.
                                final CustomDialog dialog = new CustomDialog(GroupManagementActivity.this);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setTitle("提示");
                                dialog.setMessage("是否删除分组'" + jsonArrayGroup.getJSONObject(position).getString("name") + "'?");
                                dialog.setCancel("取消", new CustomDialog.IOnCancelListener() {
                                    @Override
                                    public void onCancel(CustomDialog dialog) {
                                    }
                                });
                                dialog.setConfirm("确认", new CustomDialog.IOnConfirmListener() {
                                    @Override
                                    public void onConfirm(final CustomDialog dialog) {
                                        // Only sends the request; the list changes after
                                        // deleteGroup's success triggers a new query.
                                        deleteGroup(jsonArrayGroup.getJSONObject(position).getString("id"));
                                    }
                                });
                                dialog.show();
                            }
                        });

                        groupManagementAdapter.setOnEditListener(new GroupManagementAdapter.OnEditListener() {
                            @Override
                            public void onEditClick(View view, int position) {
                                // A non-empty id opens the dialog in edit mode with the current
                                // name filled in.
                                showAddGroupDialog(jsonArrayGroup.getJSONObject(position).getString("id"),jsonArrayGroup.getJSONObject(position).getString("name"));
                            }
                        });

                        groupManagementAdapter.setOnDragStartListener(new GroupManagementAdapter.OnStartDragListener() {
                            @Override
                            public void onStartDrag(GroupManagementAdapter.MyViewHolder vh) {
                                // Drag is started by hand here, since long-press dragging is
                                // turned off in the callback.
                                itemTouchHelper.startDrag(vh);
                            }
                        });

                        tvNoData.setVisibility(View.GONE);
                        rvGroup.setVisibility(View.VISIBLE);
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无分组");
                        rvGroup.setVisibility(View.GONE);
                    }
                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("获取失败");
                    rvGroup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                // A network failure leaves the same "获取失败" state as a bad reply.
                Log.e("wkFailure", arg0.toString());

                tvNoData.setVisibility(View.VISIBLE);
                tvNoData.setText("获取失败");
                rvGroup.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 添加/编辑分组弹窗
     */
    private void showAddGroupDialog(final String id,String nameStr) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Inflated with a null parent and then set as the dialog's whole content view.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.item_add_group, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_item_add_group_title);
        final EditText etName = (EditText) dialogView.findViewById(R.id.et_item_add_group_name);
        ImageView ivDel = (ImageView) dialogView.findViewById(R.id.iv_item_add_group_delete_edit);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_item_add_group_cancel);
        TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tv_item_add_group_confirm);

        // Mode follows id: an empty id gives the title "添加分组" and a blank field; otherwise the
        // title is "编辑分组" and nameStr is put in the field.
        if (TextUtils.isEmpty(id)) {
            tvTitle.setText("添加分组");
        } else {
            tvTitle.setText("编辑分组");
            etName.setText(nameStr);
        }

        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear icon empties the field but keeps the dialog open.
                etName.setText("");
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WKUtils.isFastClick()) {
                    return;
                }

                // Input is trimmed, so "  " becomes "" and the tap does nothing, leaving the
                // dialog open.
                String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }

                // A name that fails WKUtils.isLegal gets a toast, and the dialog stays open so the
                // user can correct it.
                if (!WKUtils.isLegal(name)) {
                    Toast.makeText(GroupManagementActivity.this, "仅支持使用中文、英文、数字自由组合", Toast.LENGTH_LONG).show();
                    return;
                }

                // The dialog closes only after both checks pass; the request's result is reported
                // later by a toast or by a refresh.
                dialog.cancel();
                // Same id test as above: empty means create, otherwise rename the group with that
                // id.
                if (TextUtils.isEmpty(id)){
                    addGroup(name);
                }else {
                    editGroup(id,name);
                }
            }
        });
    }

    /**
     * 添加分组
     */
    private void addGroup(String name) {
        // On status 0 the list is reloaded with queryFriendGroup; any other status shows the
        // server's msg in a toast.
        SendRequest.addFriendGroup(passCode, name, new MOkCallBack() {
            @Override
            public void onSuccess(String netResult) {
                Log.e("wkSuccess", netResult);

                if (netResult.contains("html>") || TextUtils.isEmpty(netResult)) {
                    Toast.makeText(GroupManagementActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject jsonResult = JSON.parseObject(netResult);
                int status = jsonResult.getIntValue("status");
                if (status == 0) {
                    // Switches to the waiting state before the new query, so the old list is
                    // hidden until the fresh one arrives.
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("请稍候...");
                    rvGroup.setVisibility(View.GONE);

                    queryFriendGroup();
                } else {
                    Toast.makeText(GroupManagementActivity.this, "" + jsonResult.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                Log.e("wkFailure", arg0.toString());

                Toast.makeText(GroupManagementActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 编辑（修改）分组
     */
    private void editGroup(String id, String name) {
        // Follows the same pattern as addGroup, sending the group's id together with its new name.
        SendRequest.updateFriendGroup(passCode, id, name, new MOkCallBack() {
            @Override
            public void onSuccess(String netResult) {
                Log.e("wkSuccess", netResult);

                if (netResult.contains("html>") || TextUtils.isEmpty(netResult)) {
                    Toast.makeText(GroupManagementActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject jsonResult = JSON.parseObject(netResult);
                int status = jsonResult.getIntValue("status");
                if (status == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("请稍候...");
                    rvGroup.setVisibility(View.GONE);

                    queryFriendGroup();
                } else {
                    Toast.makeText(GroupManagementActivity.this, "" + jsonResult.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                Log.e("wkFailure", arg0.toString());

                Toast.makeText(GroupManagementActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 删除分组
     */
    private void deleteGroup(String id) {
        // Follows the same pattern as addGroup; the list is refreshed only after the server
        // confirms the delete.
        SendRequest.deleteFriendGroup(passCode, id, new MOkCallBack() {
            @Override
            public void onSuccess(String netResult) {
                Log.e("wkSuccess", netResult);

                if (netResult.contains("html>") || TextUtils.isEmpty(netResult)) {
                    Toast.makeText(GroupManagementActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject jsonResult = JSON.parseObject(netResult);
                int status = jsonResult.getIntValue("status");
                if (status == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText("请稍候...");
                    rvGroup.setVisibility(View.GONE);

                    queryFriendGroup();
                } else {
                    Toast.makeText(GroupManagementActivity.this, "" + jsonResult.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                Log.e("wkFailure", arg0.toString());

                Toast.makeText(GroupManagementActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Allows only vertical dragging and no swiping, with long-press drag turned off, so rows move
     * only after the adapter reports a drag start.
     */
    private ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            //左右滑动的时候执行的回调（如果设置了可以左右滑动的话）
        }

        /**
         * 是否开启长按拖动
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        /**
         * 设置拖动方向
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // Swipe flags are 0, so onSwiped is not reached for this list.
            return makeMovementFlags(dragFlags, 0);
        }

        /**
         * 拖动方和被拖动方
         * @param viewHolder  拖动方的ViewHolder（主动方）
         * @param target      被拖动方（主动方切换到被动方的位置）
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            //获取主动方和被动方所在位置
            int fromPosition = viewHolder.getAdapterPosition();
            // Adapter positions of the dragged row and the row it is over; when the target is the
            // next row, repeated swaps keep the array in display order, e.g. dragging A down past
            // B and C in [A,B,C] swaps (0,1) then (1,2), giving [B,C,A].
            int toPosition = target.getAdapterPosition();

            groupManagementAdapter.notifyItemMoved(fromPosition, toPosition);
            // The array is swapped together with the visible move so that orderGroup later sends
            // ids in the order the user sees.
            Collections.swap(jsonArrayGroup, fromPosition, toPosition);

            return true;
        }

        /**
         * 拖动后抬手执行的方法
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // Runs whenever a drag ends, even if nothing moved; with fewer than two groups there
            // is no order to send, so nothing happens.
            if (jsonArrayGroup.size() > 1) {
                showMyDialog();
                // Rebinds every row so each holder's position matches the swapped array before the
                // next drag.
                groupManagementAdapter.notifyDataSetChanged();

                // orderGroup is posted 500 ms later on this thread's looper instead of being
                // called directly from clearView.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        orderGroup();
                    }
                }, 500);
            }
        }
    };

    /**
     * 分组排序
     */
    private void orderGroup() {
        // Joins the ids in current order with commas and no trailing comma, e.g. ids 7, 3, 9 give
        // "7,3,9".
        StringBuilder sbOrder = new StringBuilder();
        for (int i = 0; i < jsonArrayGroup.size(); i++) {
            if (i == jsonArrayGroup.size() - 1){
                sbOrder.append(jsonArrayGroup.getJSONObject(i).getString("id"));
            }else {
                sbOrder.append(jsonArrayGroup.getJSONObject(i).getString("id"));
                sbOrder.append(",");
            }
        }

        // Both callbacks first hide the progress dialog that clearView showed, so it does not stay
        // open whatever the outcome.
        SendRequest.orderFriendGroup(passCode, sbOrder.toString(), new MOkCallBack() {
            @Override
            public void onSuccess(String netResult) {
                hideMyDialog();
                Log.e("wkSuccess", netResult);

                if (netResult.contains("html>") || TextUtils.isEmpty(netResult)) {
                    Toast.makeText(GroupManagementActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject jsonResult = JSON.parseObject(netResult);
                int status = jsonResult.getIntValue("status");
                // No reload on success, since the local list already holds the new order; only a
                // non-zero status is reported to the user.
                if (status != 0) {
                    Toast.makeText(GroupManagementActivity.this, "" + jsonResult.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                hideMyDialog();
                Log.e("wkFailure", arg0.toString());

                Toast.makeText(GroupManagementActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }
}

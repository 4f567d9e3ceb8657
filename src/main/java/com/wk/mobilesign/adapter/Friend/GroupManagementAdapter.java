/*
 * Lists friend groups in a RecyclerView for management: a delete icon, a name that can be tapped
 * to edit, and a drag handle. The adapter does no deleting, editing or moving itself. Each action
 * is passed to a listener with the bound position, or with the holder for a drag, and the caller
 * changes the JSONArray and refreshes the list. The row content of a group whose id is "-1" is
 * hidden, but that group still takes a position in the list.
 */
package com.wk.mobilesign.adapter.Friend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.wk.mobilesign.R;
import com.wk.mobilesign.utils.WKUtils;

/**
 * description:好友分组管理Adapter
 */
public class GroupManagementAdapter extends RecyclerView.Adapter<GroupManagementAdapter.MyViewHolder> {
    private Context context;
    private JSONArray jsonArrayGroup;

    private OnDeleteListener onDeleteListener;
    private OnEditListener onEditListener;
    private OnStartDragListener onStartDragListener;

    public GroupManagementAdapter(Context context, JSONArray jsonArrayGroup) {
        this.context = context;
        this.jsonArrayGroup = jsonArrayGroup;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_management, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Every group needs a non-null "id", because equals is called on it.
        String id = jsonArrayGroup.getJSONObject(position).getString("id");
        if (id.equals("-1")) {
            // Only the inner layout is hidden and the item stays in the adapter, so positions of
            // later groups do not shift.
            holder.llItem.setVisibility(View.GONE);
        } else {
            holder.llItem.setVisibility(View.VISIBLE);
        }
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is dropped when WKUtils.isFastClick() returns true, so quick repeated
                // taps do not report a delete more than once.
                if (WKUtils.isFastClick()) {
                    return;
                }
                // The position is the one captured at bind time; after items move, the list must
                // be bound again for it to match the data.
                onDeleteListener.onDeleteClick(view, position);
            }
        });
        holder.tvName.setText(jsonArrayGroup.getJSONObject(position).getString("name"));
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WKUtils.isFastClick()) {
                    return;
                }
                // A listener must be set before any tap, because neither this call nor the delete
                // call has a null check.
                onEditListener.onEditClick(view, position);
            }
        });
        holder.ivDrag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The drag starts as soon as the finger touches the handle, with no long press
                // needed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onStartDragListener.onStartDrag(holder);
                }
                // Returning true consumes every touch on the handle, so it never also acts as a
                // click.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list instead of an exception.
        return jsonArrayGroup == null ? 0 : jsonArrayGroup.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llItem;
        private ImageView ivDelete;
        private TextView tvName;
        private ImageView ivDrag;

        MyViewHolder(View itemView) {
            super(itemView);
            llItem = (LinearLayout) itemView.findViewById(R.id.ll_item_group_management);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_item_group_management_delete);
            tvName = (TextView) itemView.findViewById(R.id.tv_item_group_management_name);
            ivDrag = (ImageView) itemView.findViewById(R.id.iv_item_group_management_drag);
        }
    }

    /**
     * interface：删除点击
     */
    public interface OnDeleteListener {
        void onDeleteClick(View view, int position);
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * interface：编辑点击
     */
    public interface OnEditListener {
        void onEditClick(View view, int position);
    }

    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    /**
     * interface：开始拖拽
     */
    public interface OnStartDragListener {
        void onStartDrag(MyViewHolder viewHolder);
    }

    /**
     * A drag listener must be set before the handle is touched, because onTouch calls it without a
     * null check.
     */
    public void setOnDragStartListener(OnStartDragListener onStartDragListener) {
        this.onStartDragListener = onStartDragListener;
    }
}

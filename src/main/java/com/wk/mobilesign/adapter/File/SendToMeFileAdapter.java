/*
 * Binds files sent to the user to item_send_to_me_file rows, reusing each row's ViewHolder through
 * the view tag. getView fills the row from the entry at the position. That covers the selection
 * look driven by isLongClick, the sender's name and phone, and bold text for unread entries. It
 * then applies per-row overrides from fromUserList when that list lines up with the entries. Each
 * row's add-friend icon reports its position to the listener set through setOnAddFriendListener,
 * so the caller decides what a tap does.
 */
package com.wk.mobilesign.adapter.File;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesign.R;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.FileBankListBean;

import java.util.List;

public class SendToMeFileAdapter extends BaseAdapter {
    private Context context;
    private List<FileBankListBean.DataBean> list;
    private boolean isLongClick;
    /**
     * Parallel to list: entry i here holds the isShowAddFriend flag and fromUserName used for row
     * i, and it is ignored unless the sizes match.
     */
    private List<JSONObject> fromUserList;

    public SendToMeFileAdapter(Context context, List<FileBankListBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setLongClick(boolean isLongClick) {
        this.isLongClick = isLongClick;
    }

    /**
     * Only stores the reference; rows pick up the new values when they are next bound.
     */
    public void setFromUserList(List<JSONObject> fromUserList) {
        this.fromUserList = fromUserList;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row inflates the layout and caches its child views; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_send_to_me_file, null);
            holder = new ViewHolder();
            holder.ivIsSelect = convertView.findViewById(R.id.iv_item_send_to_me_file_is_select);
            holder.ivIsRead = convertView.findViewById(R.id.iv_item_send_to_me_file_is_read);
            holder.ivAddFriend = convertView.findViewById(R.id.iv_item_send_to_me_file_add_friend);
            holder.tvName = convertView.findViewById(R.id.tv_item_send_to_me_file_name);
            holder.tvPersonName = convertView.findViewById(R.id.tv_item_send_to_me_file_person_name);
            holder.tvPersonPhone = convertView.findViewById(R.id.tv_item_send_to_me_file_person_phone);
            holder.tvTime = convertView.findViewById(R.id.tv_item_send_to_me_file_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the icon and the background, so a recycled row cannot keep a stale
        // selection look.
        if (isLongClick) {
            holder.ivIsSelect.setVisibility(View.VISIBLE);
            if (list.get(position).isSelect()) {
                holder.ivIsSelect.setImageResource(R.mipmap.img_item_file_list_select);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.color_EBEBEB));
            } else {
                holder.ivIsSelect.setImageResource(R.mipmap.img_item_file_list_unselect);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        } else {
            holder.ivIsSelect.setVisibility(View.GONE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        holder.tvName.setText(list.get(position).getFileShowName());
        // An iscompany value of 1 labels the sender with the company name, and anything else uses
        // the person's name. The fromUserList check below can still replace this text.
        if (list.get(position).getFromUser().getIscompany()==1){
            holder.tvPersonName.setText("发送人：" + list.get(position).getFromUser().getCompanyName());
        }else {
            holder.tvPersonName.setText("发送人：" + list.get(position).getFromUser().getName());
        }
        // A number containing "_" is cut to its first 11 characters, for example "12345678901_a"
        // becomes "12345678901". Numbers without "_" are shown unchanged.
        String phoneNumber=list.get(position).getFromUser().getPhoneNumber();
        if (phoneNumber.contains("_")){
            phoneNumber=phoneNumber.substring(0,11);
        }
        holder.tvPersonPhone.setText("发送人手机号：" + phoneNumber);


        holder.tvTime.setText(WKUtils.isToday(list.get(position).getCreateDate()));
        // A read entry hides the unread marker with INVISIBLE, which keeps its space so the layout
        // does not shift, and all four texts turn normal. An unread entry shows the marker and all
        // four texts turn bold.
        if (list.get(position).isRead()) {
            holder.ivIsRead.setVisibility(View.INVISIBLE);
            holder.tvName.setTypeface(null,Typeface.NORMAL);
            holder.tvPersonName.setTypeface(null,Typeface.NORMAL);
            holder.tvPersonPhone.setTypeface(null,Typeface.NORMAL);
            holder.tvTime.setTypeface(null,Typeface.NORMAL);

        } else {
            holder.ivIsRead.setVisibility(View.VISIBLE);
            holder.tvName.setTypeface(null,Typeface.BOLD);
            holder.tvPersonName.setTypeface(null,Typeface.BOLD);
            holder.tvPersonPhone.setTypeface(null,Typeface.BOLD);
            holder.tvTime.setTypeface(null,Typeface.BOLD);
        }
        // Overrides run only when fromUserList is set and has exactly one element per entry, so
        // index position is valid in both lists.
        if (fromUserList!=null&&fromUserList.size()==list.size()){
            if (fromUserList.get(position).getBoolean("isShowAddFriend")){
                holder.ivAddFriend.setVisibility(View.VISIBLE);
            }else {
                holder.ivAddFriend.setVisibility(View.INVISIBLE);
                // When the add-friend icon is hidden, the sender label is rewritten from
                // fromUserName, replacing the iscompany-based text set above.
                holder.tvPersonName.setText("发送人：" + fromUserList.get(position).getString("fromUserName"));
            }

        }
        // A fresh listener is attached on every bind so it captures this row's current position
        // rather than the one from before recycling. The field must be set before any tap, because
        // the click calls it directly.
        holder.ivAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddFriendListener.onAddFriendClick(position);
            }
        });
        return convertView;
    }


    /**
     * Shared by all rows and set by the owning screen; it receives the tapped row's position.
     */
    private onAddFriendListener onAddFriendListener;
    public void setOnAddFriendListener(SendToMeFileAdapter.onAddFriendListener onAddFriendListener) {
        this.onAddFriendListener = onAddFriendListener;
    }
    /**
     * Callback for the add-friend icon. The position it receives indexes both list and
     * fromUserList.
     */
    public interface onAddFriendListener {
        public void onAddFriendClick(int position);
    }
    final static class ViewHolder {
        ImageView ivIsSelect;
        ImageView ivIsRead;
        ImageView ivAddFriend;
        TextView tvName;
        TextView tvPersonName;
        TextView tvPersonPhone;
        TextView tvTime;
    }
}

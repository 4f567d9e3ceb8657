/*
 * Binds files sent to the user to item_send_to_me_file_new rows, reusing each row's ViewHolder
 * through the view tag. On each bind, getView fills the row from the entry at the position. That
 * covers size, selection look, sender name and phone, auth tag, and a file icon chosen from the
 * locked, shared and read flags. It then applies the same fromUserList overrides as the older
 * send-to-me adapter. The add-friend callback is typed by SendToMeFileAdapter's listener
 * interface, so the same listener object can serve both adapters.
 */
package com.wk.mobilesign.adapter.File;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wk.mobilesign.R;
import com.wk.mobilesign.bean.FileListBean;
import com.wk.mobilesign.utils.WKUtils;

import java.util.List;

public class SendToMeFileAdapterNew extends BaseAdapter {
    private Context context;
    private List<FileListBean.DataBean.ContentBean> list;
    private boolean isLongClick;
    /**
     * Parallel to list and ignored unless both have the same size; row i reads isShowAddFriend and
     * fromUserName from element i.
     */
    private List<JSONObject> fromUserList;

    public SendToMeFileAdapterNew(Context context, List<FileListBean.DataBean.ContentBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setLongClick(boolean isLongClick) {
        this.isLongClick = isLongClick;
    }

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
        if (convertView == null) {
            // A different layout from the older adapter, adding the auth tag, the file icon and
            // the size text, all looked up once per new row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_send_to_me_file_new, null);
            holder = new ViewHolder();
            holder.ivIsSelect = convertView.findViewById(R.id.iv_item_send_to_me_file_is_select);
            holder.ivIsRead = convertView.findViewById(R.id.iv_item_send_to_me_file_is_read);
            holder.ivAddFriend = convertView.findViewById(R.id.iv_item_send_to_me_file_add_friend);
            holder.tvName = convertView.findViewById(R.id.tv_item_send_to_me_file_name);
            holder.tvPersonName = convertView.findViewById(R.id.tv_item_send_to_me_file_person_name);
            holder.tvPersonPhone = convertView.findViewById(R.id.tv_item_send_to_me_file_person_phone);
            holder.tvTime = convertView.findViewById(R.id.tv_item_send_to_me_file_time);
            holder.tvIsAuth = convertView.findViewById(R.id.tv_is_auth);
            holder.ivFile = convertView.findViewById(R.id.iv_item_send_to_me_file_image);
            holder.tvSize = convertView.findViewById(R.id.tv_item_file_size);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The size row appears only when getFileSize is non-empty; a null or empty size hides it.
        if (!TextUtils.isEmpty(list.get(position).getFileSize())) {
            holder.tvSize.setText(list.get(position).getFileSize());
            holder.tvSize.setVisibility(View.VISIBLE);
        } else {
            holder.tvSize.setVisibility(View.GONE);
        }
        // Both branches reset the icon and the background, so recycled rows do not keep another
        // entry's selection.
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
        // the person's name. The fromUserList override below may replace it.
        if (list.get(position).getFromUser().getIscompany() == 1) {
            holder.tvPersonName.setText("发送人：" + list.get(position).getFromUser().getCompanyName());
        } else {
            holder.tvPersonName.setText("发送人：" + list.get(position).getFromUser().getName());
        }
        // A number containing "_" is cut to its first 11 characters, for example "12345678901_a"
        // becomes "12345678901".
        String phoneNumber = list.get(position).getFromUser().getPhoneNumber();
        if (phoneNumber.contains("_")) {
            phoneNumber = phoneNumber.substring(0, 11);
        }
        holder.tvPersonPhone.setText("发送人手机号：" + phoneNumber);

        holder.tvTime.setText(WKUtils.isToday(list.get(position).getCreateDate()));
        // The unread marker is hidden on every row; read state is shown instead by the file icon
        // and bold text below.
        holder.ivIsRead.setVisibility(View.GONE);
        // Only isLocked == 1 shows the auth tag; both branches set the same name text.
        if (list.get(position).getIsLocked() == 1) {
            holder.tvIsAuth.setVisibility(View.VISIBLE);
            holder.tvName.setText(list.get(position).getFileShowName());
        } else {
            holder.tvIsAuth.setVisibility(View.GONE);
            holder.tvName.setText(list.get(position).getFileShowName());
        }
        // Locked entries always use the file_jiami icon whether read or not. Their read flag only
        // switches the name and time between bold and normal.
        if (list.get(position).getIsLocked() == 1) {

            if (!list.get(position).isRead()) {
                holder.ivFile.setImageResource(R.mipmap.file_jiami);
                holder.tvTime.setTypeface(null, Typeface.BOLD);
                holder.tvName.setTypeface(null, Typeface.BOLD);

            } else {
                holder.ivFile.setImageResource(R.mipmap.file_jiami);
                holder.tvTime.setTypeface(null, Typeface.NORMAL);
                holder.tvName.setTypeface(null, Typeface.NORMAL);
            }
        } else {

            // Unlocked entries pick one of four icons. Shared and unread gives file_share_unread
            // in bold, and shared and read gives file_share_read in normal text. Not shared and
            // unread gives file_unread in bold, and not shared and read gives file_read in normal.
            // Because the read flag is true or false, one branch always runs. For example,
            // isShared 1 with isRead false lands in the first branch.
            if (!list.get(position).isRead() && 1 == list.get(position).getIsShared()) {
                holder.ivFile.setImageResource(R.mipmap.file_share_unread);
                holder.tvName.setTypeface(null, Typeface.BOLD);
                holder.tvTime.setTypeface(null, Typeface.BOLD);
            } else if (list.get(position).isRead() && 1 == list.get(position).getIsShared()) {
                holder.ivFile.setImageResource(R.mipmap.file_share_read);
                holder.tvName.setTypeface(null, Typeface.NORMAL);
                holder.tvTime.setTypeface(null, Typeface.NORMAL);
            } else if (!list.get(position).isRead()) {
                holder.ivFile.setImageResource(R.mipmap.file_unread);
                holder.tvName.setTypeface(null, Typeface.BOLD);
                holder.tvTime.setTypeface(null, Typeface.BOLD);
            } else if (list.get(position).isRead()) {
                holder.ivFile.setImageResource(R.mipmap.file_read);
                holder.tvName.setTypeface(null, Typeface.NORMAL);
                holder.tvTime.setTypeface(null, Typeface.NORMAL);
            }
        }
        // Applied only when fromUserList is set and has one element per entry. A hidden add-friend
        // icon also rewrites the sender label from fromUserName.
        if (fromUserList != null && fromUserList.size() == list.size()) {
            if (fromUserList.get(position).getBoolean("isShowAddFriend")) {
                holder.ivAddFriend.setVisibility(View.VISIBLE);
            } else {
                holder.ivAddFriend.setVisibility(View.INVISIBLE);
                holder.tvPersonName.setText("发送人：" + fromUserList.get(position).getString("fromUserName"));
            }

        }
        // Re-attached on every bind so the captured position matches this row. The listener must
        // be set before any tap, since the click calls it directly.
        holder.ivAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddFriendListener.onAddFriendClick(position);
            }
        });
        return convertView;
    }


    /**
     * Typed by SendToMeFileAdapter's interface, not the nested one below, so callers pass a
     * SendToMeFileAdapter.onAddFriendListener here.
     */
    private SendToMeFileAdapter.onAddFriendListener onAddFriendListener;

    public void setOnAddFriendListener(SendToMeFileAdapter.onAddFriendListener onAddFriendListener) {
        this.onAddFriendListener = onAddFriendListener;
    }

    /**
     * Has the same single method as SendToMeFileAdapter's interface, but the setter and field
     * above take the other type.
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
        TextView tvIsAuth;
        ImageView ivFile;
        TextView tvSize;
    }
}

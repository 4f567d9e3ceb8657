/*
 * Shows friend groups with a count of their members and, beneath each group, its friends with
 * avatar, name and phone number. Group data comes from a JSONArray of group objects, and each
 * group's friends come from entry i of a parallel list of arrays. The group count is read from the
 * group's own "friends" array, not from that list. The only interaction is a long press on a
 * friend row, which is reported with its group and child positions.
 */
package com.wk.mobilesign.adapter.Friend;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.wk.mobilesign.R;
import com.wk.mobilesign.utils.view.CircleImageView;

import java.util.List;

/**
 * description:好友Adapter
 */
public class FriendAdapter extends BaseExpandableListAdapter {
    private Context context;
    private JSONArray jsonArrayGroup;
    /**
     * Friend arrays in the same order as jsonArrayGroup; one entry is needed for every group.
     */
    private List<JSONArray> listChild;
    private final LayoutInflater layoutInflater;

    private OnLongClickListener onLongClickListener;

    public FriendAdapter(Context context, JSONArray jsonArrayGroup, List<JSONArray> listChild) {
        this.context = context;
        this.jsonArrayGroup = jsonArrayGroup;
        this.listChild = listChild;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return jsonArrayGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listChild.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return jsonArrayGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listChild.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is unique only within one group, which works only because hasStableIds is false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused, so each field below is set again on every bind.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_friend_group, parent, false);
        }

        ImageView item_friend_group_state = (ImageView) convertView.findViewById(R.id.iv_item_friend_group_state);
        TextView item_friend_group_name = (TextView) convertView.findViewById(R.id.tv_item_friend_group_name);
        TextView item_friend_group_number = (TextView) convertView.findViewById(R.id.tv_item_friend_group_number);
        String name = jsonArrayGroup.getJSONObject(groupPosition).getString("name");
        // For example, a group whose "friends" array has 3 entries shows 3, and a group with no
        // "friends" key shows 0.
        int number = jsonArrayGroup.getJSONObject(groupPosition).getJSONArray("friends") != null ? jsonArrayGroup.getJSONObject(groupPosition).getJSONArray("friends").size() : 0;

        // Visibility is set again on each bind, so a reused row never keeps a hidden arrow or
        // count.
        item_friend_group_state.setVisibility(View.VISIBLE);
        if (isExpanded) {
            item_friend_group_state.setImageResource(R.mipmap.img_triangle_down);
        } else {
            item_friend_group_state.setImageResource(R.mipmap.img_triangle_right);
        }
        item_friend_group_name.setText(name);
        item_friend_group_number.setVisibility(View.VISIBLE);
        // The count is turned into a String first, because setText(int) would treat the number as
        // a string resource id.
        item_friend_group_number.setText("" + number);

        return convertView;
    }

    /**
     * interface：长按事件
     */
    public interface OnLongClickListener {
        void onLongClick(View view, int groupPosition, int childPosition);
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_friend_child, parent, false);
        }

        LinearLayout llItemFriendChild = (LinearLayout) convertView.findViewById(R.id.ll_item_friend_child);
        CircleImageView ivItemFriendChildHead = (CircleImageView) convertView.findViewById(R.id.iv_item_friend_child_head);
        TextView tvItemFriendChildName = (TextView) convertView.findViewById(R.id.tv_item_friend_child_name);
        TextView tvItemFriendChildPhone = (TextView) convertView.findViewById(R.id.tv_item_friend_child_phone);

        String localHeaderImg = listChild.get(groupPosition).getJSONObject(childPosition).getString("localHeaderImg");
        // Uses icon_1 unless a non-empty "localHeaderImg" names a mipmap that exists;
        // getIdentifier returns 0 for an unknown name.
        int imgId = R.mipmap.icon_1;
        if (localHeaderImg != null && !TextUtils.isEmpty(localHeaderImg)) {
            int id = context.getResources().getIdentifier(localHeaderImg, "mipmap", context.getPackageName());
            if (id != 0) {
                imgId = id;
            }
        }
        String name = listChild.get(groupPosition).getJSONObject(childPosition).getString("name");
        String phoneNum = listChild.get(groupPosition).getJSONObject(childPosition).getString("phoneNum");

        // Attached to the row layout again on each bind, so a recycled row reports its current
        // positions.
        llItemFriendChild.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A listener must be set first, because this call has no null check.
                onLongClickListener.onLongClick(view, groupPosition, childPosition);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
        ivItemFriendChildHead.setImageResource(imgId);
        tvItemFriendChildName.setText(name);
        tvItemFriendChildPhone.setText(phoneNum);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True lets the list deliver child click events for every friend row.
        return true;
    }
}

/*
 * Shows friend groups and the friends in each group as an expandable list with check boxes, built
 * from a JSONArray of group objects and a parallel list of friend arrays, where entry i of the
 * list holds the friends of group i. Both check boxes show the "isChecked" flag stored in the
 * JSON, and this adapter never writes that flag. A group check box tap and a group name tap are
 * passed to the two listeners with the group position. Any change in check state or expansion
 * appears only after the caller updates the JSON or the list and the views are bound again.
 */
package com.wk.mobilesign.adapter.Friend;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.wk.mobilesign.R;
import com.wk.mobilesign.utils.view.CircleImageView;

import java.util.List;

/**
 * description:选择好友Adapter
 */
public class ChooseFriendAdapter extends BaseExpandableListAdapter {
    private Context context;
    private JSONArray jsonArrayGroup;
    /**
     * One friend array per group, in the same order as jsonArrayGroup; it must have at least as
     * many entries as there are groups.
     */
    private List<JSONArray> listChild;
    private final LayoutInflater layoutInflater;

    private OnGroupCheckBoxClickListener onGroupCheckBoxClickListener;
    private OnGroupExpandListener onGroupExpandListener;

    public ChooseFriendAdapter(Context context, JSONArray jsonArrayGroup, List<JSONArray> listChild) {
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
        // Indexes listChild directly, so a group with no matching entry throws
        // IndexOutOfBoundsException instead of reporting zero children.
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
        // The id is only the index within its group, so children in different groups share ids;
        // this is acceptable only because hasStableIds is false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // The ids come from positions, which change whenever groups or friends are reordered, so
        // the list cannot treat them as stable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused, so every view in it must be set again below, including its
        // listeners.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_choose_friend_group, parent, false);
        }

        CheckBox cbItemChooseFriendGroup = (CheckBox) convertView.findViewById(R.id.cb_item_choose_friend_group);
        TextView tvItemChooseFriendGroupName = (TextView) convertView.findViewById(R.id.tv_item_choose_friend_group_name);
        // getBoolean gives a boxed value that is unboxed here, so each group object needs an
        // "isChecked" entry or binding fails.
        boolean isChecked = jsonArrayGroup.getJSONObject(groupPosition).getBoolean("isChecked");
        if (isChecked) {
            cbItemChooseFriendGroup.setChecked(true);
        } else {
            cbItemChooseFriendGroup.setChecked(false);
        }
        // The listener is attached again on every bind so that a recycled row reports its current
        // groupPosition; a listener must be set before the first tap, because the call has no null
        // check.
        cbItemChooseFriendGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGroupCheckBoxClickListener.onGroupCheckBoxClick(groupPosition);
            }
        });
        tvItemChooseFriendGroupName.setText(jsonArrayGroup.getJSONObject(groupPosition).getString("name"));
        // A tap on the name does not expand the group here; it only reports the position, and the
        // listener must also be set before any tap.
        tvItemChooseFriendGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGroupExpandListener.onGroupExpand(groupPosition);
            }
        });

        // The arrow follows isExpanded as the list passes it in: down while expanded, right while
        // collapsed.
        if (isExpanded) {
            tvItemChooseFriendGroupName.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.img_triangle_down), null);
        } else {
            tvItemChooseFriendGroupName.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.img_triangle_right), null);
        }

        return convertView;
    }

    public void setGroupCheckBoxClickListener(OnGroupCheckBoxClickListener onGroupCheckBoxClickListener) {
        this.onGroupCheckBoxClickListener = onGroupCheckBoxClickListener;
    }

    public void setGroupExpandListener(OnGroupExpandListener onGroupExpandListener) {
        this.onGroupExpandListener = onGroupExpandListener;
    }

    /**
     * interface：分组复选框点击事件
     */
    public interface OnGroupCheckBoxClickListener {
        void onGroupCheckBoxClick(int groupPosition);
    }

    /**
     * interface：分组展开事件
     */
    public interface OnGroupExpandListener {
        void onGroupExpand(int groupPosition);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_choose_friend_child, parent, false);
        }

        CheckBox cbItemChooseFriendGroup = (CheckBox) convertView.findViewById(R.id.cb_item_choose_friend_child);
        CircleImageView ivItemChooseFriendChildHead = (CircleImageView) convertView.findViewById(R.id.iv_item_choose_friend_child_head);
        TextView tvItemChooseFriendChildName = (TextView) convertView.findViewById(R.id.tv_item_choose_friend_child_name);
        TextView tvItemChooseFriendChildPhone = (TextView) convertView.findViewById(R.id.tv_item_choose_friend_child_phone);

        // The child object must carry "isChecked" for the same unboxing reason as the group flag.
        boolean isChecked = listChild.get(groupPosition).getJSONObject(childPosition).getBoolean("isChecked");
        String localHeaderImg = listChild.get(groupPosition).getJSONObject(childPosition).getString("localHeaderImg");
        // Falls back to icon_1 when no name is stored or when getIdentifier returns 0 because no
        // mipmap has that name.
        int imgId = R.mipmap.icon_1;
        if (localHeaderImg != null && !TextUtils.isEmpty(localHeaderImg)) {
            int id = context.getResources().getIdentifier(localHeaderImg, "mipmap", context.getPackageName());
            if (id != 0) {
                imgId = id;
            }
        }
        String name = listChild.get(groupPosition).getJSONObject(childPosition).getString("name");
        String phoneNum = listChild.get(groupPosition).getJSONObject(childPosition).getString("phoneNum");

        // The child check box only shows the stored flag; no listener is attached to it here.
        cbItemChooseFriendGroup.setChecked(isChecked);
        ivItemChooseFriendChildHead.setImageResource(imgId);
        tvItemChooseFriendChildName.setText(name);
        tvItemChooseFriendChildPhone.setText(phoneNum);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child click events for every friend row.
        return true;
    }
}

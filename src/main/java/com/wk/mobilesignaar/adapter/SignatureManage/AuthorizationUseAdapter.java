/*
 * Lists records of authorized seal use. Each AuthorizationUseBean.DataBean row shows the sealed
 * file name, the sealing time after the "盖章时间" label and the sealer's name after the "盖章人" label.
 * The name line is hidden when the record has no name. Rows are recycled with a ViewHolder held in
 * each view's tag.
 */
package com.wk.mobilesignaar.adapter.SignatureManage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.bean.AuthorizationUseBean;

import java.util.List;

/**
 * 授权使用记录
 */
public class AuthorizationUseAdapter extends BaseAdapter {

    private Context context;
    private List<AuthorizationUseBean.DataBean> list;

    public AuthorizationUseAdapter(Context context, List<AuthorizationUseBean.DataBean> list) {
        this.context = context;
        this.list = list;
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflation and findViewById run only for a new row; a reused row takes its holder from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_authorization_use, null);
            holder = new ViewHolder();

            holder.tvFileName = (TextView) convertView.findViewById(R.id.tv_item_authorization_use_file_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_authorization_use_time);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_authorization_use_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvFileName.setText(list.get(position).getSealFileName());
        // The date is joined to the label as the bean returns it, so its format comes from the
        // data.
        holder.tvTime.setText("盖章时间 " + list.get(position).getSealDate());

        holder.tvName.setText("盖章人 " + list.get(position).getName());
        // TextUtils.isEmpty treats both null and "" as empty, and the VISIBLE branch is needed so
        // a recycled row that was hidden for an earlier record shows again.
        if (TextUtils.isEmpty(list.get(position).getName())){
            holder.tvName.setVisibility(View.GONE);
        }else {
            holder.tvName.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
    /**
     * Static, so holders keep no reference to the adapter.
     */
    static final class ViewHolder {
        TextView tvFileName;
        TextView tvTime;
        TextView tvName;
    }
}

/*
 * Supplies rows for a line-width picker from a list of LineSelBean, each row showing a name, a
 * preview bitmap and width text. One row at a time can be marked through setSelectedPosition.
 * getView tints that row's background and leaves the others transparent.
 */
package com.pelverix.pdf.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.beans.LineSelBean;

import java.util.List;

/***
 *线条宽度选择器的适配器
 */
public class LineSelAdapter extends BaseAdapter {

    private List<LineSelBean> lineList;
    private Context mContext;
    /**
     * -1 matches no position, so no row is highlighted until a selection is set.
     */
    private int selectedPosition = -1;

    public LineSelAdapter(Context mContext, List<LineSelBean> lineList) {
        this.lineList = lineList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return lineList.size();
    }

    @Override
    public Object getItem(int position) {
        return lineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only stores the index; the highlight appears once the list redraws, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_line_sel_adapter, null, false);
        LinearLayout ll_line_shape = (LinearLayout) convertView.findViewById(R.id.ll_line_shape);
        TextView tvname = (TextView) convertView.findViewById(R.id.tv_line_name);
        ImageView ivpic = (ImageView) convertView.findViewById(R.id.iv_line_pic);
        TextView tvwidth = (TextView) convertView.findViewById(R.id.tv_line_width);
        LineSelBean bean = lineList.get(position);
        tvname.setText(bean.getName());
        ivpic.setImageBitmap(bean.getBitmap());
        tvwidth.setText(bean.getWidth());

        if (selectedPosition == position) {
            // Alpha 10 of 255 gives a faint dark tint behind the selected row.
            ll_line_shape.setBackgroundColor(Color.argb(10, 10, 10, 10));
        } else {
            ll_line_shape.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

}

/*
 * Adapts a caller-owned list of FontSelectBean to ListView rows built in code. A row's name is
 * highlighted when its checked value is 0, and only fonts whose isDownFont() is false get a
 * ProgressButton. The adapter is itself the click handler of every button and passes the clicked
 * view on to the single inner-item listener.
 */
package com.pelverix.pdf.reader.ui.dialog;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.beans.FontSelectBean;

import java.util.ArrayList;

/**
 * The font list of the settings: each row shows the font's name (checked = 0 marks the chosen
 * one) and, for a font not yet on the device, a download button (id pb_dialog, tagged with the
 * row's position) that goes to the inner-item listener.
 */
public class FontDownAdapter extends BaseAdapter implements View.OnClickListener {
    private final ArrayList<FontSelectBean> mList;
    private InnerItemOnclickListener mListener;

    public interface InnerItemOnclickListener {
        void itemClick(View v);
    }

    public FontDownAdapter(ArrayList<FontSelectBean> list) {
        // Keeps the caller's list itself, so later changes to it show once the list view is
        // refreshed.
        mList = list;
    }

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: every call builds a fresh row, so progress drawn on a button
        // does not carry over into the row rebuilt for that position.
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(30, 20, 30, 20);
        FontSelectBean bean = mList.get(position);
        TextView name = new TextView(parent.getContext());
        name.setText(bean.getFontName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        name.setTextColor(bean.getChecked() == 0 ? Color.rgb(0x4E, 0xBB, 0x7F) : Color.DKGRAY);
        // Zero width with weight 1 lets the name take all remaining space, which pushes the button
        // to the row's end.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (!bean.isDownFont()) {
            ProgressButton button = new ProgressButton(parent.getContext());
            button.setId(R.id.pb_dialog);
            // The listener reads this tag to tell which font was tapped, e.g. 3 for the fourth
            // row.
            button.setTag(position);
            button.setText("下载");
            button.setPadding(20, 10, 20, 10);
            // A focusable child would stop the ListView's item click from firing for the row, so
            // the button gives up focus.
            button.setFocusable(false);
            button.setOnClickListener(this);
            row.addView(button);
        }
        return row;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.itemClick(v);
        }
    }
}

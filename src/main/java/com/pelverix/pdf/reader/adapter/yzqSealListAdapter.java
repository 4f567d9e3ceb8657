/*
 * Supplies list rows that each show a seal's name and its picture, decoded from stored bytes,
 * optionally followed by one extra row for adding a seal. The row count, item lookup and row
 * building all read the same list passed in by the caller, so changes to that list show up on the
 * next redraw.
 */
package com.pelverix.pdf.reader.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasadex.pdf.seal.IPDFSeal;
import com.pelverix.pdf.reader.R;

import java.util.List;

public class yzqSealListAdapter extends BaseAdapter {
    private List<IPDFSeal> mSealList = null;
    private Context mContext = null;
    private boolean isadd = false;

    public yzqSealListAdapter(Context ct, List<IPDFSeal> editList, boolean addEntry) {
        this.mSealList = editList;
        this.mContext = ct;
        isadd = addEntry;
    }

    public int getCount() {
        // One extra row for the "add seal" entry
        if (this.isadd)
            return this.mSealList.size() + 1;
        return this.mSealList.size();
    }

    /**
     * Indexes straight into the seal list, so it covers seal rows only, not the add row.
     */
    public Object getItem(int position) {
        return this.mSealList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        // A new row is inflated on every call rather than reusing the recycled view.
        convertView = inflater.inflate(R.layout.list_cell_quick_option, null, false);
        convertView.findViewById(R.id.ly_quick_option_text);
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.iv_quick_option_image);
        TextView textView = (TextView) convertView
                .findViewById(R.id.tv_quick_option_text);
        if (position < this.mSealList.size()) {
            IPDFSeal item = this.mSealList.get(position);
            String nm = item.getName();
            byte[] bt = item.getPictureData();
            textView.setText(nm);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bt, 0,
                    bt.length));
        }
        // With three seals and the add entry enabled, the count is four and position three gets
        // the fixed icon and label.
        if (this.isadd && position == this.mSealList.size()) {
            imageView.setImageResource(R.drawable.btn_quickoption_pressed);
            textView.setText("新办印章");
        }
        return convertView;
    }
}

/*
 * Lists the seals and certificates the user holds, one PDFSealOrCert per row, and marks validity
 * problems in red. getView labels each row by kind and compares the current time with the item's
 * validity window. For seals it also checks the bound certificate's window and shows the seal
 * picture; certificates get a fixed icon. Rows are added through add, which refreshes the list,
 * and the menu icon forwards taps to onMenuClick with the row position.
 */
package com.pelverix.pdf.reader.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasadex.pdf.seal.global.PDFSealOrCert;
import com.pelverix.pdf.reader.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * 印章管理列表适配器
 */
public class SealManageListAdapter extends BaseAdapter {

    private final LinkedList<PDFSealOrCert> mItems;
    private final LayoutInflater mInflater;

    public SealManageListAdapter(LayoutInflater inflater) {
        mInflater = inflater;
        mItems = new LinkedList<>();
    }

    public void clear() {
        mItems.clear();
    }

    public void add(PDFSealOrCert item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.list_cell_sealmanage, null);
        PDFSealOrCert pdfsealorcert;
        pdfsealorcert = mItems.get(position);

        final TextView tvTitle = v.findViewById(R.id.tv_seal_manage_item_title);
        final ImageView imageView = v.findViewById(R.id.iv_seal_manage_item_image);
        final TextView tvholder = v.findViewById(R.id.tv_seal_manage_item_holder);
        final TextView tvvalidDate = v.findViewById(R.id.tv_seal_manage_item_validdate);
        final TextView tvcertName = v.findViewById(R.id.tv_seal_manage_item_certname);

        // New params on each row replace whatever the layout gave the holder line; only the top
        // margin differs between the two kinds.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (pdfsealorcert.isSeal()) {
            tvTitle.setText("印章：" + pdfsealorcert.getName());
            lp.setMargins(0, 0, 0, 0);
            tvholder.setLayoutParams(lp);
            tvholder.setText("持有人: " + pdfsealorcert.getHolder());

        } else {
            tvTitle.setText("证书：" + pdfsealorcert.getName());
            // Certificates get a top margin of 3, in pixels, since setMargins takes pixel values.
            lp.setMargins(0, 3, 0, 0);
            tvholder.setLayoutParams(lp);
            tvholder.setText("组织单位(OU): " + pdfsealorcert.getHolder());
        }
        // Validity is judged against the time the row is drawn, so a row drawn again later can
        // show a different status with the same data.
        Date date = new Date(System.currentTimeMillis());
        String strExpired = "";
        if (date.getTime() < pdfsealorcert.getValidDataBegin().getTime()) {
            strExpired = "未生效";
            tvvalidDate.setTextColor(Color.RED);
        }
        // The two checks are independent; if both held, the expired label would overwrite the
        // not-yet-valid one. Inside the window the label stays empty and the colour stays as the
        // layout set it.
        if (date.getTime() > pdfsealorcert.getValidDataEnd().getTime()) {
            strExpired = "已过期";
            tvvalidDate.setTextColor(Color.RED);
        }
        tvvalidDate.setText("有效期: " + pdfsealorcert.getValidDateSimply() + "  " + strExpired);

        if (pdfsealorcert.isSeal()) {
            tvcertName.setVisibility(View.VISIBLE);
            tvcertName.setText("证书用户 : " + pdfsealorcert.getCommonName());

            Date dtimenow = new Date();
            SimpleDateFormat simpledate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   //DateFormat
            // The bound certificate's dates come back as strings in the same pattern the formatter
            // parses, so the round trip gives comparable millisecond values.
            String dtimebegin = pdfsealorcert.getBindingCert().getValidDateBegin("yyyy-MM-dd HH:mm:ss");
            String dtimeend = pdfsealorcert.getBindingCert().getValidDateEnd("yyyy-MM-dd HH:mm:ss");
            // A parse failure is logged and the certificate name keeps no status suffix; the
            // picture below is still set.
            try {
                // Before the start the text gains the not-yet-valid suffix, and after the end the
                // expired suffix; both comparisons use the same moment.
                if (dtimenow.getTime() < simpledate.parse(dtimebegin).getTime()) {
                    tvcertName.setText(tvcertName.getText() + " 未生效");
                    tvcertName.setTextColor(Color.RED);
                }
                if (dtimenow.getTime() > simpledate.parse(dtimeend).getTime()) {
                    tvcertName.setText(tvcertName.getText() + " 已过期");
                    tvcertName.setTextColor(Color.RED);
                }
            } catch (Exception e) {
                Log.e("签批管理，时间验证", Log.getStackTraceString(e));
            }
            // Picture bytes decode to null if they are not an image, which leaves the ImageView
            // empty.
            byte[] b = pdfsealorcert.getPictureData();
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            imageView.setImageBitmap(bitmap);
        } else {
            tvcertName.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ic_cert_login);
        }
        final ImageView ivm = v.findViewById(R.id.iv_seal_manage_item_menu);
        // The tag and click listener pair the menu icon with its row and pass that position to
        // onMenuClick.
        ivm.setTag(position);
        ivm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SealManageListAdapter.this.onMenuClick(v, (int) ivm.getTag());
            }
        });
        return v;
    }

    /**
     * Empty here; override it to act on the menu of the row at position, for example by reading
     * getItem(position).
     */
    public void onMenuClick(View v, int position) {

    }
}

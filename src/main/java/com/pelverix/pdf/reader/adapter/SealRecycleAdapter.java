/*
 * Feeds a seal-selection RecyclerView from IPDFSeal objects, showing each seal's name and picture.
 * With isadd set, one extra row after the seals shows a new-seal button. The registered
 * OnItemClickListener receives the tapped position, so a value equal to the seal count means the
 * button was chosen. Binding decodes each seal's raw picture bytes straight into a bitmap.
 */
package com.pelverix.pdf.reader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasadex.pdf.seal.IPDFSeal;
import com.pelverix.pdf.reader.R;

import java.util.List;

/**
 * 印章选择列表的适配器
 */
public class SealRecycleAdapter extends RecyclerView.Adapter<SealRecycleAdapter.MyViewHolder> {
    /**
     * Read in onBindViewHolder; a listener set after binding reaches only rows bound later.
     */
    OnItemClickListener itemClickListener;
    private List<IPDFSeal> mSealList;
    private Context mContext;
    /**
     * The flag is stored; when set, getItemCount adds one position after the list for the
     * "new seal" button.
     */
    private boolean isadd;//是否需要新增印章按钮

    public SealRecycleAdapter(Context context, List<IPDFSeal> sealList, boolean isadd) {
        this.mSealList = sealList;
        this.mContext = context;
        this.isadd = isadd;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_cell_quick_option, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        if (mSealList != null) {
            if (position < mSealList.size()) {
                IPDFSeal bean = mSealList.get(position);
                String name = bean.getName();
                // Raw image bytes, not Base64; BitmapFactory returns null if they do not form an
                // image, which leaves the view empty.
                byte[] b = bean.getPictureData();
                // Text and image are both set on every seal row, so a recycled holder that last
                // showed the button row is fully overwritten.
                holder.textView.setText(name);
                Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                holder.imageView.setImageBitmap(bitmap);
            }
            if (isadd) {
                // With 3 seals and isadd set, getItemCount is 4 and position 3 becomes the button
                // row.
                if (position == mSealList.size()) {
                    holder.imageView.setImageResource(R.drawable.btn_quickoption_pressed);
                    holder.textView.setText("新办印章");
                }
            }
            if (itemClickListener != null) {

                // A new listener on each bind replaces any earlier one on the recycled view.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(position);
                    }
                });
            }

        }
    }


    @Override
    public int getItemCount() {
        return mSealList.size() + (isadd ? 1 : 0);
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        View layout;
        ImageView imageView;
        TextView textView;

        public MyViewHolder(View holder) {
            super(holder);
            textView = holder.findViewById(R.id.tv_quick_option_text);
            layout = holder.findViewById(R.id.ly_quick_option_text);
            imageView = holder.findViewById(R.id.iv_quick_option_image);
        }
    }

    /**
     * The position is an adapter index: below the seal count for a seal, equal to it for the
     * button row.
     */
    public interface OnItemClickListener {

        void onItemClick(int position);
    }

}

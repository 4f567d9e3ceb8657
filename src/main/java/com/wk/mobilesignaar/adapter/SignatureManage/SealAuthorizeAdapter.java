/*
 * Drives a RecyclerView of seal authorizations the user has granted, with a loading footer after
 * the last item. getItemViewType marks the final position as the footer, and onCreateViewHolder
 * and onBindViewHolder build and fill either an authorization card or the footer. Cards load the
 * seal picture with Glide and derive their state from the authorization end time and status.
 * Clicks on a card's on/off switch and on its usage-record area go to listeners the caller
 * registers. Callers switch the footer between loading and complete with setLoadState, which
 * rebinds every row.
 */
package com.wk.mobilesignaar.adapter.SignatureManage;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.bean.MyAuthorizationBean;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.WKUtils;

import java.util.Date;
import java.util.List;

/**
 * 所有授权
 */
public class SealAuthorizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;

    // 上拉加载状态：LOADING 为正在加载中，LOADING_COMPLETE 为加载完毕
    private int loadState = 2;
    /**
     * Public so callers can pass them to setLoadState; the footer reacts only to these two values.
     */
    public final int LOADING = 1;
    public final int LOADING_COMPLETE = 2;

    private Context context;
    private List<MyAuthorizationBean.DataBean> list;

    public SealAuthorizeAdapter(Context context, List<MyAuthorizationBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * notifyDataSetChanged rebinds all rows, not just the footer, so the new state shows at once.
     */
    public void setLoadState(int state) {
        this.loadState = state;
        notifyDataSetChanged();
    }

    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnSwitchClickListener onSwitchClickListener;
    public void setOnSwitchClickListener(OnSwitchClickListener onSwitchClickListener) {
        this.onSwitchClickListener = onSwitchClickListener;
    }
    public interface OnSwitchClickListener {
        void onSwitchClick(View view, int position);
    }

    // 重写父类方法，判断item type，为了加入FootView
    @Override
    public int getItemViewType(int position) {

        // The footer always takes the last position because getItemCount adds one slot; with 10
        // items, positions 0 to 9 are cards and 10 is the footer, and with an empty list position
        // 0 is the footer alone.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_seal_authorize_card, parent, false);
            return new RecyclerViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_loading_footer, parent, false);
            return new FootViewHolder(view);
        }
        // Not reached through getItemViewType, which returns only the two types handled above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // instanceof separates the two holder kinds built in onCreateViewHolder; only card holders
        // index the list, so the footer position never reads past its end.
        if (holder instanceof RecyclerViewHolder) {
            RecyclerViewHolder recyclerHolder = (RecyclerViewHolder) holder;

            // Glide loads the picture from its path asynchronously and shows the background color
            // until the image arrives.
            Glide.with(context).load(list.get(position).getSeal().getPicPath())
                    .placeholder(new ColorDrawable(context.getResources().getColor(R.color.background_main)))
                    .into(recyclerHolder.ivSeal);

            // Three states come from here: an end time at or after now with status 1 gives "生效中"
            // (green, switch on), any other status before expiry gives "已失效" (gray, switch off),
            // and a passed end time gives "已过期" (expired, black) with the switch hidden.
            Date currentTime = WKUtils.GetDateString(list.get(position).getAuthEnd());
            if (currentTime.getTime() >= System.currentTimeMillis()) {
                if (list.get(position).getStatus() == 1){
                    recyclerHolder.tvState.setText("生效中");
                    recyclerHolder.tvState.setBackgroundResource(R.mipmap.img_bg_green);

                    // Visibility is set in both unexpired branches because a recycled holder may
                    // have had the switch hidden by an expired card.
                    recyclerHolder.ivSwitch.setVisibility(View.VISIBLE);
                    recyclerHolder.ivSwitch.setImageResource(R.mipmap.img_seal_authorize_on);
                } else {
                    recyclerHolder.tvState.setText("已失效");
                    recyclerHolder.tvState.setBackgroundResource(R.mipmap.img_bg_gray);

                    recyclerHolder.ivSwitch.setVisibility(View.VISIBLE);
                    recyclerHolder.ivSwitch.setImageResource(R.mipmap.img_seal_authorize_off);
                }
            } else {
                recyclerHolder.tvState.setText("已过期");
                recyclerHolder.tvState.setBackgroundResource(R.mipmap.img_bg_black);

                recyclerHolder.ivSwitch.setVisibility(View.GONE);
            }
            // The seal name comes from the companyName stored through SPUtils, with "" as the
            // default, so every card shows the same company.
            recyclerHolder.tvSealName.setText(SPUtils.getString("companyName", "") + "用章");
            recyclerHolder.tvToUser.setText("授权给 " + list.get(position).getToUser().getName());
            // Keeps the first ten characters of authEnd; a shorter string throws
            // StringIndexOutOfBoundsException.
            recyclerHolder.tvEndTime.setText("有效期至 " + list.get(position).getAuthEnd().substring(0, 10));
            // Appending "" turns the count into text; an int passed to setText would be looked up
            // as a string resource id.
            recyclerHolder.tvFileNumber.setText(list.get(position).getTSealDetail().getUseCount() + "");

            // 开关按钮
            recyclerHolder.ivSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clicks are dropped without notice when no listener is registered.
                    if (onSwitchClickListener != null) {
                        onSwitchClickListener.onSwitchClick(v, position);
                    }
                }
            });

            // 使用记录
            recyclerHolder.llToUsage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });

        } else if (holder instanceof FootViewHolder) {

            FootViewHolder footHolder = (FootViewHolder) holder;
            // Any loadState other than the two constants leaves the footer views as they were.
            if (loadState == LOADING) {         // 正在加载
                footHolder.pbLoading.setVisibility(View.VISIBLE);
                footHolder.tvLoading.setVisibility(View.VISIBLE);
            } else if (loadState == LOADING_COMPLETE) {         // 加载完毕

                footHolder.pbLoading.setVisibility(View.GONE);
                footHolder.tvLoading.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {

        return list.size() + 1;
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView ivSeal;
        ImageView ivSwitch;
        TextView tvState;
        TextView tvSealName;
        TextView tvToUser;
        TextView tvEndTime;
        TextView tvFileNumber;
        LinearLayout llToUsage;

        RecyclerViewHolder(View itemView) {
            super(itemView);

            ivSeal = (ImageView) itemView.findViewById(R.id.iv_item_seal_authorize_img);
            ivSwitch = (ImageView) itemView.findViewById(R.id.iv_item_seal_authorize_switch);
            tvState = (TextView) itemView.findViewById(R.id.tv_item_seal_authorize_state);
            tvSealName = (TextView) itemView.findViewById(R.id.tv_item_seal_authorize_seal_name);
            tvToUser = (TextView) itemView.findViewById(R.id.tv_item_seal_authorize_to_user);
            tvEndTime = (TextView) itemView.findViewById(R.id.tv_item_seal_authorize_end_time);
            tvFileNumber = (TextView) itemView.findViewById(R.id.tv_item_seal_authorize_file_number);
            llToUsage = (LinearLayout) itemView.findViewById(R.id.ll_item_seal_authorize_to_usage);
        }
    }

    private class FootViewHolder extends RecyclerView.ViewHolder {

        ProgressBar pbLoading;
        TextView tvLoading;

        FootViewHolder(View itemView) {
            super(itemView);

            pbLoading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading);
        }
    }
}

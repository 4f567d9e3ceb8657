/*
 * RecyclerView adapter built on BaseQuickAdapter that binds shared-file entries to the
 * fragment_yzq_item layout: user name, file name, unread badge and a rounded icon. The base class
 * inflates the layout and calls convert once for each bound item.
 */
package com.wk.mobilesign.adapter.File;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.wk.mobilesign.R;
import com.wk.mobilesign.bean.FileIndexBean;
import com.wk.mobilesign.utils.view.GlideRoundTransform;

public class FileNewAdapter extends BaseQuickAdapter<FileIndexBean.DataBean.ShareFileListBean, BaseViewHolder> {

    public FileNewAdapter() {
        super(R.layout.fragment_yzq_item);

    }

    @Override
    protected void convert(BaseViewHolder helper, FileIndexBean.DataBean.ShareFileListBean fileListBean) {
        helper.setText(R.id.tv_item_fg_yzq_name, fileListBean.getUserName());
        // The user's own entry falls back to a fixed prompt when it has no file name; other
        // entries show the name as given.
        if (fileListBean.isMyFile()) {
            if (!TextUtils.isEmpty(fileListBean.getFileShowName())) {
                helper.setText(R.id.tv_item_fg_yzq_file, fileListBean.getFileShowName());
            } else {
                helper.setText(R.id.tv_item_fg_yzq_file, "点击查看我的文件");
            }
        } else {
            helper.setText(R.id.tv_item_fg_yzq_file, fileListBean.getFileShowName());
        }
        helper.setText(R.id.tv_num_news, fileListBean.getNotReadCount() + "");
        // The count text is always written, but the badge is shown only when the count is not
        // zero.
        if (fileListBean.getNotReadCount() != 0) {
            helper.setVisible(R.id.tv_num_news, true);
        } else {
            helper.setVisible(R.id.tv_num_news, false);
        }
        //从icon字段拿到图标赋值
        int serId = R.mipmap.icon_1;
        if (fileListBean.getIcon() != null && !TextUtils.isEmpty(fileListBean.getIcon())) {
            // getIdentifier looks up a mipmap by resource name in this package and returns 0 when
            // none exists, so an unknown or empty icon name keeps icon_1.
            int serId2 = mContext.getResources().getIdentifier(fileListBean.getIcon(), "mipmap", mContext.getPackageName());
            if (serId2 != 0) {
                serId = serId2;
            }
        }
        Glide.with(mContext)
                .load(serId)
                .transform(new BitmapTransformation[]{new GlideRoundTransform(mContext)})
                .into((ImageView) helper.getView(R.id.iv_item_fg_yzq_name));
    }
}

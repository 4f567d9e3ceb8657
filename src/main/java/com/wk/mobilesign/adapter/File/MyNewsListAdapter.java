/*
 * RecyclerView adapter for the message list that binds title, sender, time and a status marker for
 * each NewListBean.ContentBean, showing unread messages with the marker and in bold.
 */
package com.wk.mobilesign.adapter.File;

import android.graphics.Typeface;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.wk.mobilesign.R;
import com.wk.mobilesign.bean.NewListBean;

public class MyNewsListAdapter extends BaseQuickAdapter<NewListBean.ContentBean, BaseViewHolder> {

    public MyNewsListAdapter() {
        super(R.layout.item_my_news_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewListBean.ContentBean newsListBean) {
        helper.setText(R.id.tv_new_title_news_list, newsListBean.getTitle());
        // The sender name is shown after a fixed "from" label.
        helper.setText(R.id.tv_new_from_news_list, "来自:" + newsListBean.getUserName());
        helper.setText(R.id.tv_new_time_news_list, newsListBean.getCreateTime());
        //0未读 1已读
        if ("0".equals(newsListBean.getIsRead())) {
            helper.setVisible(R.id.tv_new_status_news_list, true);

            helper.setTypeface(R.id.tv_new_status_news_list, Typeface.DEFAULT_BOLD);
            helper.setTypeface(R.id.tv_new_title_news_list, Typeface.DEFAULT_BOLD);
            helper.setTypeface(R.id.tv_new_from_news_list, Typeface.DEFAULT_BOLD);
            helper.setTypeface(R.id.tv_new_time_news_list, Typeface.DEFAULT_BOLD);
        } else if ("1".equals(newsListBean.getIsRead())) {
            helper.setTypeface(R.id.tv_new_status_news_list, Typeface.DEFAULT);
            helper.setVisible(R.id.tv_new_status_news_list, false);

            helper.setTypeface(R.id.tv_new_title_news_list, Typeface.DEFAULT);
            helper.setTypeface(R.id.tv_new_from_news_list, Typeface.DEFAULT);
            helper.setTypeface(R.id.tv_new_time_news_list, Typeface.DEFAULT);
        }
    }
}

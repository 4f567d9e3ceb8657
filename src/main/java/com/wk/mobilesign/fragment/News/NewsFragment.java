/*
 * Hosts four filter tabs and a scan icon, and shows one of four message-list child fragments in
 * R.id.fl_news. initData puts WholeFragment, ThisWeekFragment, ThisYearFragment and
 * EarlierFragment at indexes 0 to 3 and shows index 0. onClick restyles the tapped tab and passes
 * its index to changeFragment, which records the shown index in position.
 */
package com.wk.mobilesign.fragment.News;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wk.mobilesign.R;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesignaar.utils.AppUtils;

public class NewsFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivScan;
    private TextView tvWhole, tvWeek, tvYear, tvEarlier;

    /**
     * Starts at -1, an index no tab uses, so the first changeFragment(0) from initData passes the
     * equality check.
     */
    private int position = -1;
    /**
     * Held per instance; initData refills all four slots with new
     * fragments each time it runs.
     */
    private Fragment[] fragmentArr = new Fragment[4];

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ivScan = (ImageView) view.findViewById(R.id.iv_news_scan);
        tvWhole = (TextView) view.findViewById(R.id.tv_news_whole);
        tvWeek = (TextView) view.findViewById(R.id.tv_news_week);
        tvYear = (TextView) view.findViewById(R.id.tv_news_year);
        tvEarlier = (TextView) view.findViewById(R.id.tv_news_earlier);

        ivScan.setOnClickListener(this);
        tvWhole.setOnClickListener(this);
        tvWeek.setOnClickListener(this);
        tvYear.setOnClickListener(this);
        tvEarlier.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        fragmentArr[0] = new WholeFragment();
        fragmentArr[1] = new ThisWeekFragment();
        fragmentArr[2] = new ThisYearFragment();
        fragmentArr[3] = new EarlierFragment();
        //默认显示全部消息
        changeFragment(0);
    }

    /**
     * Puts every tab back to color_333 text on white before onClick paints the tapped tab white on
     * yellow_main, so exactly one tab looks selected after any tab tap.
     */
    private void setAllUnselect() {
        tvWhole.setTextColor(getResources().getColor(R.color.color_333));
        tvWeek.setTextColor(getResources().getColor(R.color.color_333));
        tvYear.setTextColor(getResources().getColor(R.color.color_333));
        tvEarlier.setTextColor(getResources().getColor(R.color.color_333));

        tvWhole.setBackgroundColor(getResources().getColor(R.color.white));
        tvWeek.setBackgroundColor(getResources().getColor(R.color.white));
        tvYear.setBackgroundColor(getResources().getColor(R.color.white));
        tvEarlier.setBackgroundColor(getResources().getColor(R.color.white));

    }

    /**
     * 切换显示的消息页面
     *
     * @param i 页面下标
     */
    private void changeFragment(int i) {
        // Tapping the tab already on screen returns here, so that child is not replaced and its
        // list is not reloaded.
        if (i == position) {
            return;
        } else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // replace removes whatever child is in fl_news. Re-selecting a tab later adds the same
            // instance from fragmentArr again, and its onResume then fetches the list anew.
            transaction.replace(R.id.fl_news, fragmentArr[i]);
            // Unlike commit(), this does not throw when the host has already saved its state, but
            // the switch may then be missing after a restore.
            transaction.commitAllowingStateLoss();
            // Set only after the transaction is queued; it is never read back from the child
            // fragment manager.
            position = i;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The scan icon changes neither tab styling nor position.
            case R.id.iv_news_scan:
                AppUtils.toScan(getActivity(), "");
                break;
            case R.id.tv_news_whole:
                setAllUnselect();
                tvWhole.setTextColor(getResources().getColor(R.color.white));
                tvWhole.setBackgroundColor(getResources().getColor(R.color.yellow_main));
                changeFragment(0);
                break;
            case R.id.tv_news_week:
                setAllUnselect();
                tvWeek.setTextColor(getResources().getColor(R.color.white));
                tvWeek.setBackgroundColor(getResources().getColor(R.color.yellow_main));
                changeFragment(1);
                break;
            case R.id.tv_news_year:
                setAllUnselect();
                tvYear.setTextColor(getResources().getColor(R.color.white));
                tvYear.setBackgroundColor(getResources().getColor(R.color.yellow_main));
                changeFragment(2);
                break;
            case R.id.tv_news_earlier:
                setAllUnselect();
                tvEarlier.setTextColor(getResources().getColor(R.color.white));
                tvEarlier.setBackgroundColor(getResources().getColor(R.color.yellow_main));
                changeFragment(3);
                break;
        }
    }
}

/*
 * Shows the open document's outline, taken from PDFApplication.getDocOutline, as a list and
 * returns the tapped entry's page to the caller. initView either shows a no-data message for an
 * empty outline or fills a ListView through OutLineAdapter. The adapter indents each title by its
 * outline level and shows the page number beside it. Leaving through the back button still yields
 * RESULT_OK, but without a page extra.
 */
package com.pelverix.pdf.reader.ui;

import android.content.Intent;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFOutline;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.base.BaseActivity;

import java.util.List;

public class PDFOutlineActivity extends BaseActivity {

    EmptyLayout mLoadingLayout;
    OutLineAdapter mListAdapter;

    @Override
    protected int getLayoutId() {

        return R.layout.activity_outline_list;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
    }

    @Override
    public void initView() {
        setTitle("目录");
        // This default result means a caller gets RESULT_OK with no data when the user backs out
        // without picking an entry.
        setResult(RESULT_OK);
        mLoadingLayout = (EmptyLayout) this.findViewById(R.id.loading_layout_pdf_outline);
        // For an empty outline the no-data text is set and error type 3 is applied. The ListView
        // is never made visible in that case.
        if (0 == PDFApplication.getDocOutline().size()) {
            mLoadingLayout.setNoDataContent("该文档没有目录信息");
            mLoadingLayout.setErrorType(3);
            return;
        }


        ListView lvList = (ListView) findViewById(R.id.lv_pdf_outline_list);
        // Error type 4 is applied just before the list is shown, but only when there are outline
        // entries.
        mLoadingLayout.setErrorType(4);
        lvList.setVisibility(View.VISIBLE);

        mListAdapter = new OutLineAdapter(this, PDFApplication.getDocOutline());
        lvList.setAdapter(mListAdapter);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as the index into the outline list held by
                // the adapter.
                PDFOutline item = (PDFOutline) mListAdapter.getItem(position);
                // The page goes back in the extra "page" (0-based).
                setResult(RESULT_OK, new Intent().putExtra("page", item.getPage()));
                finish();
            }
        });
    }

    private class OutLineAdapter extends BaseAdapter {

        private final Context mContext;
        private final List<PDFOutline> mItems;

        public OutLineAdapter(Context context, List<PDFOutline> items) {
            mContext = context;
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler relies on position rather than id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh and filled from the item at position.
            View layout = LayoutInflater.from(mContext).inflate(R.layout.list_cell_outline, null);
            TextView title = (TextView) layout.findViewById(R.id.tv_outline_title);
            TextView page = (TextView) layout.findViewById(R.id.tv_outline_page);

            // The level is capped at 8 and indented with four spaces per level. Level 2 gives 8
            // spaces, and level 12 is capped to 8, giving 32 spaces.
            int level = mItems.get(position).getLevel();

            if (level > 8) {
                level = 8;
            }

            String prefix = "";
            for (int i = 0; i < level; i++) {
                prefix += "    ";
            }

            title.setText(prefix + mItems.get(position).getTitle());
            // The page number is shown as the raw int stored in the outline entry, turned into
            // text by concatenation with "".
            page.setText("" + mItems.get(position).getPage());

            return layout;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }


    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {

    }


}

package com.pelverix.pdf.reader.ui;

import android.widget.FrameLayout;

import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.base.BaseActivity;
import com.pelverix.pdf.reader.fragment.FileDetailFragment;

/**
 * Shows the details of one file (extra FILE_PATH) in FileDetailFragment.
 */
public class FileDetailActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        setTitle("文件信息");
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fl_fragments);
        setContentView(container);
        getSupportFragmentManager().beginTransaction().replace(container.getId(), new FileDetailFragment()).commitNow();
    }

    @Override
    public void initData() {
    }
}

/*
 * Setup contract for fragments: initView is handed a root View, and initData takes no arguments.
 */
package com.pelverix.pdf.reader.interf;

import android.view.View;

public interface BaseFragmentInterface {
    /**
     * 初始化View
     */
    void initView(View view);

    /**
     * 初始化数据
     */
    void initData();
}

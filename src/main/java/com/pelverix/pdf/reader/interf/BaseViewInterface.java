/*
 * The same two-method setup contract as the fragment one, except that initView takes no view.
 */
package com.pelverix.pdf.reader.interf;

public interface BaseViewInterface {
    /**
     * 初始化View
     */
    void initView();

    /**
     * 初始化数据
     */
    void initData();
}

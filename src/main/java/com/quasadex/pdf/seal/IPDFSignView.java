package com.quasadex.pdf.seal;

/**
 * PDF签名删除View
 */
public interface IPDFSignView
{

    /**
     * 设置删除按钮可视标记
     * 
     * @param visible
     *            可视标记
     */
    void setVisible(boolean visible);
}

package com.quasadex.pdf.seal;

/**
 * PDF视图监听器接口
 */
public interface IPDFViewListener
{
    /**
     * 点击文档主显示区域
     */
    void onPDFTapDocMainArea();

    /**
     * 页面滚动
     */
    void onPDFDocMotion();

    /**
     * 页面移动过程
     *
     * @param currentPageIndex 当前显示页面索引
     * @param sumPageTotal 页面总数
     */
    void onPDFDocPageMoveProgress(int currentPageIndex, int sumPageTotal);

    /**
     * 文档长按
     *
     * @param px 长按X坐标
     * @param py 长按y坐标
     */
    void onPDFDocLongPress(int px, int py);

    /**
     * 手写签章回调
     */
    void onPDFWriteon();

    /**
     * 删除签名回调
     */
    void onPDFMenuClickDeleteSignature(IPDFSignature signature);

    /**
     * 验证签名回调
     */
    void onPDFMenuClickVerifySignature(IPDFSignature signature);

    /**
     * 单击签名区域
     */
    void onPDFTapSignatureArea();

    /**
     * 单击签名区域
     */
    void onPDFTapSignatureArea(IPDFSignature signature, float x, float y);
}

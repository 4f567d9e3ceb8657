package com.quasadex.pdf.seal;

/**
 * PDF签章监听器,用于接收签名完成通知
 */
public interface IPDFSignListener
{
    /**
     * 准备签名
     */
    void onSignPre();

    /**
     * 签名成功
     */
    void onSignSuccess();

    /**
     * 签名失败
     * 
     * @param e
     *            签名异常
     */
    void onSignFailed(PDFException e);

    /**
     * 取消签名
     */
    void onSignCancle();
}

package com.quasadex.pdf.seal;

/**
 * PDF验证监听器,用于接收签名验证完成通知
 */
public interface IPDFVerifyListener
{

    /**
     * 开始验证
     */
    void onVerifyPre();

    /**
     * 验证完成
     */
    void onVerifyFinish();

    /**
     * 验证失败
     * 
     * @param e
     *            验证异常
     */
    void onVerifyFailed(PDFException e);
}

package com.quasadex.pdf.seal;

/**
 * PDF删除监听器,用于接收签名删除完成通知
 */
public interface  IPDFDeleteListener {

    /**
     * 准备删除签名
     *
     */
    void onDeletePre();

    /**
     * 删除签名成功
     *
     */
    void onDeleteSuccess();

    /**
     * 删除签名失败
     *
     * @param e 删除异常
     */
    void onDeleteFailed(PDFException e);

    /**
     * 取消删除签名
     *
     */
    void onDeleteCancel();

}

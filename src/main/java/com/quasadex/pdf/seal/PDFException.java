/*
 * Checked exception for the seal module that pairs a message with an integer category code, by
 * convention one of the EXCEPTION_ constants below, though any int is accepted.
 */
package com.quasadex.pdf.seal;

import com.quasadex.pdf.seal.util.FLog;

public class PDFException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * 普通异常
     */
    public static final int EXCEPTION_GENERAL = 1;

    /**
     * 文件异常
     */
    public static final int EXCEPTION_FILE = 2;

    /**
     * 网络异常
     */
    public static final int EXCEPTION_NETWORK = 3;

    /**
     * JNI库异常
     */
    public static final int EXCEPTION_JNI = 4;

    /**
     * 用户取消登陆
     */
    public static final int EXCEPTION_LOGIN_CANCEL = 5;

    // 错误代码
    private int errorCode;
    // 错误信息
    private String errorMessage;

    /**
     * 获取异常错误代码
     *
     * @return 异常错误代码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 获取异常错误信息
     *
     * @return 异常错误信息
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Logs the message through FLog as soon as the object is built, so an exception that is
     * created but never thrown is still logged.
     */
    public PDFException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        FLog.exception(errorMessage);
    }
}

/*
 * Holds app-wide mutable settings and flags as public static fields shared by every class that
 * uses them; isCheckCert starts false and CertLoginDialog sets it true after a successful
 * typed-password login.
 */
package com.quasadex.pdf.seal.util;

public class PDFConstant {

    public static double x = 0.0D;
    public static double y = 0.0D;
    // 屏幕宽度
    public static int screenWidth = 0;
    // 屏幕高度
    public static int screenHeight = 0;
    // 页数
    public static int pageNum = 0;
    // 是否SOCKET服务选中
    public static boolean isSocket = false;
    // 开启画笔
    public static boolean isStartPen = false;
    // 判断是否有橡皮擦
    public static boolean isEraser = false;
    // 判断是否写字
    public static boolean onPenWrite = false;
    // 判断是否支持电子画笔
    public static boolean isSupportPen = false;
    // 判断是否登录证书
    public static boolean isCheckCert = false;
    // 判断是否验证证书
    public static boolean isVerify = false;

    // 失败字体颜色
    public static final String TEXT_COLOR_FAILED = "#d74a3c";

    // 成功字体颜色
    public static final String TEXT_COLOR_SUCCESS = "#0099FE";

    public static boolean isInter = false;
    public static boolean isAar = false;

}

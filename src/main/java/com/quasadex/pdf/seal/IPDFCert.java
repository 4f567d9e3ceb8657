package com.quasadex.pdf.seal;

import android.content.Context;

import com.tellafen.crypto.DN;

/**
 * PDF证书接口
 */
public interface IPDFCert
{
    /**
     * 获取证书的Base64编码
     * 
     * @return 证书的Base64编码
     */
    String getCertBase64();

    /**
     * 获取证书持有者公用名
     * 
     * @return 证书持有者公用名
     */
    String getCertCommonName();

    /**
     * 获取证书持有者昵称
     * 
     * @return 证书持有者昵称
     */
    String getCertGivenName();

    /**
     * 获取证书签发者名称
     * 
     * @return 证书签发者名称
     */
    DN getIssuerDN();

    /**
     * 获取证书序列号
     * 
     * @return 证书序列号
     */
    String getSerialNumber();

    /**
     * 获取签名算法名称
     * 
     * @return 签名算法名称
     */
    String getSignAlgName();

    /**
     * 获取证书持有者名称
     * 
     * @return 证书持有者名称
     */
    DN getSubjectDN();

    /**
     * 获取证书用途描述
     * 
     * @return 证书用途描述
     */
    String getUsageDescription();

    /**
     * 获取证书有效起始日期
     * 
     * @param fmt
     *            日期格式
     * @return 证书有效起始日期
     */
    String getValidDateBegin(String fmt);

    /**
     * 获取证书有效截至日期
     * 
     * @param fmt
     *            日期格式
     * @return 证书有效截至日期
     */
    String getValidDateEnd(String fmt);

    /**
     * 获取简洁格式的证书有效起始日期和截至日期
     * 
     * @return 证书有效起止日期
     */
    String getValidDateSimply();

    /**
     * 登录状态判断
     * 
     * @return 是否登录状态
     */
    boolean isLogin();

    /**
     * 登录
     * 
     * @param password
     *            登录密码
     * @throws PDFException
     *             登录失败
     */
    void login(String password) throws PDFException;

    /**
     * 登出
     */
    void logout();

    /**
     * 修改密码
     * 
     * @param oldPassword
     *            旧密码
     * @param newPassword
     *            新密码
     * @throws PDFException
     *             修改失败
     */
    void setPassword(String oldPassword, String newPassword) throws PDFException;

    /**
     * 显示登录对话框（默认）
     * 
     * @param context
     *            应用上下文
     * @param secret
     *            登录物理密钥
     * @param hscUI
     *            是否使用原生界面（异步登录）
     * @param bRequest
     *            是否表格单设密码授权
     * @return 是否显示登录对话框
     */
    boolean showLoginDialog(Context context, String secret, boolean hscUI, boolean bRequest) throws PDFException;

    /**
     * 显示登录对话框（自定义显示内容）
     * 
     * @param context
     *            上下文
     * @param secret
     *            登录物理密钥
     * @param hscUI
     *            是否使用原生界面（异步登录）
     * @param isShowCancel
     *            是否显示对话框取消按钮
     * @param isSetPwdAuthOnly
     *            是否表格单设密码授权
     * @param content
     *            显示的内容
     * @return 是否显示登录对话框
     * @throws PDFException
     */
    boolean showLoginDialog(Context context, String secret, boolean hscUI, boolean isShowCancel,
            boolean isSetPwdAuthOnly,
            String content) throws PDFException;
}

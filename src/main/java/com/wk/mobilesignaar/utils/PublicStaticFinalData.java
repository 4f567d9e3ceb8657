/*
 * Groups string constants shared by the program. Almost every one holds a value spelled exactly
 * like its own name, which lets it serve as a key. SPName, WX_APP_ID, decryptFileNamePrefix and
 * devicePassword are the exceptions.
 */
package com.wk.mobilesignaar.utils;

public class PublicStaticFinalData {
    public static final String SPName = "MobileSign_APP";
    /**
     * These values are compared as exact, case-sensitive strings. Changing the text of any key
     * here means anything stored under the old text is no longer found by that constant.
     */
    public static final String isFirstLogin = "isFirstLogin";
    public static final String isFirstSeal = "isFirstSeal";
    public static final String Email = "Email";
    public static final String phoneNumber = "phoneNumber";
    public static final String passCode = "passCode";
    public static final String deviceId = "deviceId";
    public static final String userId = "userId";
    /**
     * The value is lower-case like the name. Any code using a literal "projectId" would not match
     * it.
     */
    public static final String projectid = "projectid";
    public static final String writingRec = "writingRec";
    public static final String isAutoLogin = "isAutoLogin";
    public static final String appmark = "appmark"; //扩展字段
    public static final String authSealResponse = "authSealResponse";
    public static final String onlinePayInfo = "onlinePayInfo";
    public static final String loginType = "loginType";
    public static final String isCompany = "isCompany";
    public static final String userIdentity = "userIdentity";
    public static final String companyName = "companyName";
    public static final String idCardName = "idCardName";
    public static final String idCardNumber = "idCardNumber";
    public static final String yizhengqian = "yizhengqian";
    public static final String showWX = "showWX"; //首页微信签章
    public static final String showIdentity = "showIdentity";//身份验证
    public static final String showReg = "showReg";//注册控制
    public static final String showAuthSeal = "showAuthSeal";//添加授权章
    public static final String commonCert = "commonCert";//通用证书
    public static final String seal = "seal"; //选择印章跳转
    public static final String template = "template"; //模板创建控制
    public static final String allowRealName = "allowRealName";//实名注册
    public static final String authSealSN = "authSealSN";              //授权印章 序列号
    public static final String enableManageSeal = "enableManageSeal";// 数字印章管理

    //file in/out
    public static final String fileType = "fileType";
    /**
     * Keys for file data, following the same convention of value equals name as the settings keys
     * above.
     */
    public static final String fileJsonArray = "fileJsonArray";
    public static final String d2pUrl = "d2pUrl";
    public static final String WX_APP_ID = "<WX_APP_ID>";

    // const string
    public static final String decryptFileNamePrefix = "解密明文_";

    public static final String devicePassword = "<DEVICE_PASSWORD>";

}

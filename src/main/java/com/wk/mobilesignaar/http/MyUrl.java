/*
 * Builds the endpoint addresses the app calls by joining one of three base addresses with fixed
 * paths. A single shared instance resolves those bases once, on the first getInstance call. After
 * that, each getter concatenates a base and a path when it is called. API-base getters put the
 * interface/v1/ prefix between base and path, except the settings getter, which adds its own
 * leading slash. Online-service getters append action paths to the online base, and cloud getters
 * append token and seal paths to the cloud base.
 */
package com.wk.mobilesignaar.http;

import android.content.Context;
import android.text.TextUtils;

import com.wk.mobilesignaar.R;

public class MyUrl {

    /**
     * Stays null until the first getInstance call and is never replaced, so the addresses read
     * then stay fixed for the rest of the process.
     */
    private static MyUrl MYURL = null;

    public static MyUrl getInstance(Context context) {
        // Only the context passed on the first call is used to read the bases; contexts passed on
        // later calls are ignored.
        if(MYURL==null){
            MYURL = new MyUrl(context);
        }
        return MYURL;
    }



    //------------接口版本V1----------//
    private static final String INTERFACE = "interface/v1/";


    private String onlineUrl; //在线服务
    private String baseIp;//=接口的公网地址
    private String d2pUrl; //API服务地址
    private String baseIpCloud; //=接口的公网地址

    /**
     * Base addresses are read once here, so each must already carry its trailing separator,
     * because every getter appends paths directly. The system properties api.url, online.url,
     * d2p.url and cloud.url, when set, take the place of the resource addresses.
     */
    private MyUrl(Context context){
        // The resource string is read even when the property is set, because Java evaluates it as
        // the default argument before getProperty runs.
        onlineUrl = System.getProperty("online.url", context.getString(R.string.ms_onlineUrl));
        baseIp = System.getProperty("api.url", context.getString(R.string.ms_baseIp));
        d2pUrl = System.getProperty("d2p.url", context.getString(R.string.ms_d2pUrl));

        String url=System.getProperty("cloud.url", context.getString(R.string.baseIpCloud));
        // Unlike the other three bases, the cloud base is assigned only when the resolved value is
        // non-empty; otherwise the field keeps its default of null.
        if (!TextUtils.isEmpty(url)) baseIpCloud=url;
    }

    public String getOnlineUrl() {
        return onlineUrl;
    }

    public String getBaseIp() {
        return baseIp;
    }

    public String getD2pUrl() {
        return d2pUrl;
    }

    //------------接口地址----------//
    //获取结果,扫码
    public String getSignResult() {
        // Each versioned endpoint is base, then interface/v1/, then the path; a base ending in
        // api/ yields api/interface/v1/getSignResult.
        return baseIp+INTERFACE+"getSignResult";
    }

    //扫码登陆web
    public String qrCodeSign() { return baseIp+INTERFACE+"qrCodeSign"; }
    //扫码上传
    public String qrCodeSeal() { return baseIp+INTERFACE+"qrCodeSeal"; }
    //获取签章使用的图片
    public String getSealAuth1() {return baseIp+INTERFACE+"mseal/getSealAuth1";}
    //更新hash字典
    public String saveSealHash() {return baseIp+INTERFACE+"saveSealHash"; }
    //获取hash字典
    public String getSealHash() {return baseIp+INTERFACE+"getSealHash"; }
    //保存签章日志
    public String saveSealAuthLog() {return baseIp+INTERFACE+"mseal/saveSealAuthLog"; }
    //图片制作成印章
    public String imgToSeal() { return baseIp+INTERFACE+"cvt/seal"; }

    public String login() {
        return baseIp+INTERFACE+"login";
    }

    public String autologin() {
        return baseIp+INTERFACE+"autologin";
    }

    public String updateUser() {
        return baseIp+INTERFACE+"updateUser";
    }

    public String getUserInfo() {
        return baseIp+INTERFACE+"user/getUserInfo";
    }

    public String bindingCertCn() {
        return baseIp+INTERFACE+"bindingCertCn";
    }

    /*通过账号和口令绑定证书*/
    public String bindingCertCnByPassCode(){ return  baseIp+INTERFACE+"bindingCertCnByPassCode"; }


    public String getSealDetailList() {
        return baseIp+INTERFACE+"mseal/getSealDetailList";
    }

    public String getSealDetailByUser() {
        return baseIp+INTERFACE+"mseal/getSealDetailByUser";
    }

    public String getSealDetailByCertCn() {
        return baseIp+INTERFACE+"mseal/getSealDetailByCertCn";
    }
    /**
     * Several mseal/ paths below end in .do and are returned exactly as written, next to others
     * without that suffix.
     */
    public String sealAuth() { return baseIp+INTERFACE+"mseal/sealAuth"; }
    //通过手机号，获取联系人
    public String getContextPerson() { return baseIp+INTERFACE+"mseal/getContextPerson"; }
    //保存印章
    public String saveSeal() { return baseIp+INTERFACE+"mseal/saveSeal.do"; }
    //查询授权用章
    public String getMySealAuth() { return baseIp+INTERFACE+"mseal/getMySealAuth.do"; }
    //查询授权用章日志
    public String getSealAuthLog() { return baseIp+INTERFACE+"mseal/getSealAuthLog.do"; }
    //统计用印次数
    public String getSealCountBySn() { return baseIp+INTERFACE+"mseal/getSealCountBySn"; }
    //更新授权用印状态
    public String updateSealAuthStatus() { return baseIp+INTERFACE+"mseal/updateSealAuthStatus"; }
    //手机号 获取证书
    public String getCertCNByPhone() { return baseIp+INTERFACE+"mseal/getCertCNByPhone"; }
    //登录窗口
    public String getLoginCertCN() { return baseIp+INTERFACE+"mseal/getLoginCertCN"; }
    //更新证书b64
    public String updateCertb64() { return baseIp+INTERFACE+"updateCertb64"; }
    //获取私有云系统设置
    public String getSettings() { return baseIp+"/sys/settings/getSettings"; }
    public String downloadLogfile() { return baseIp+INTERFACE+"filebank/downloadLogfile"; }

    // 文件中心接口
    public String qryFileBanklist() { return baseIp+INTERFACE+"filebank/qryFileBanklist"; }
    public String uploadFileBank() { return baseIp+INTERFACE+"filebank/uploadFileBank"; }
    public String delBankfile() { return baseIp+INTERFACE+"filebank/delBankfile"; }
    public String downloadfile() { return baseIp+INTERFACE+"filebank/downloadfile"; }
    public String renameFile() { return baseIp+INTERFACE+"filebank/renameFile"; }

    // 上传印章接口
    public String addImage() { return baseIp+INTERFACE+"sealImage/addImage"; }
    // 查询印章图片列表接口
    public String queryImage() { return baseIp+INTERFACE+"sealImage/query"; }
    // 删除印章图片接口
    public String deleteImage() { return baseIp+INTERFACE+"sealImage/delete"; }
    // 保存签署结果
    public String saveSealResult() { return baseIp+INTERFACE+"saveSealResult"; }
    //上传本地文件至服务器
    public String fayuanUploadPDF() {return baseIp+INTERFACE+"uploadPDF"; }
   public String getNeedDeleteSealSN() {return baseIp+INTERFACE+"mseal/getNeedDeleteSealSN"; }
    //删除印章
    public String deleteSeal() {return baseIp+INTERFACE+"mseal/deleteSeal"; }
    // 判断能否处理文件
    public String handlerService() {return baseIp+INTERFACE+"handlerService"; }
    //检查证书密码会不会被锁，或被挂起
    public String checkCert() {return baseIp+INTERFACE+"cert/checkCert"; }
    //通过新证书替换老证书 b64 type passcode
    public String bindingRecoverCertCnByPassCode() {return baseIp+INTERFACE+"bindingRecoverCertCnByPassCode"; }

    //检查口令是否可用
    public String checkPassCode() {return baseIp+INTERFACE+"checkPassCode"; }


    //获取购买服务列表
    public String getCertListQuery() {return onlineUrl+"certListQuery.action"; }
    //根据appid获取收费方案
    public String getChargePlanByAppid() {return onlineUrl+"getChargePlanByAppid.action"; }
    //申请软证书
    public String softCertApply() {return onlineUrl+"softCertApply.action"; }
    //微信支付预支付
    public String wxPrePayApp() {return onlineUrl+"wxPayApp/wxPrePayApp.action"; }
    //获取地市列表
    public String ajaxAreaCode_area(){
        String url = onlineUrl;
        // Removes every occurrence of interface/ from the online base, so this action sits one
        // level above the other online actions. For example, a base ending in app/interface/ gives
        // app/certbussconduct/ajaxAreaCode_area.action.
        if (url.contains("interface/")){
            url = url.replace("interface/","");
        }
        return url+"certbussconduct/ajaxAreaCode_area.action";
    }
    //查询订单支付状态
    public String getPayState() {return onlineUrl+"getPayState.action"; }


    public String getAccessToken(){
        // Token endpoint that OkHttpUtils posts client credentials to. Cloud addresses carry no
        // version prefix.
        return baseIpCloud+"auth/oauth/token";
    }

    public String addCert(){
        return baseIpCloud+"seal/api/add";
    }

    public String disposeCert() {
        return baseIpCloud+"seal/api/dispose";
    }

    public String listCert() {
        return baseIpCloud+"seal/apist";
    }

    public String getCertInfo() {
        return baseIpCloud+"seal/apial/";
    }

    //------------公共接口，获取接口地址 方便日志查看----------//
    public String ADDLOG(){
        // Unlike the base addresses, applog.url is read on every call, so a later change to it
        // takes effect at once. When it is unset, a fixed default address is used.
        return System.getProperty("applog.url", "http://applogs.example:88/appsLogsController/public/add.do");
    }
}

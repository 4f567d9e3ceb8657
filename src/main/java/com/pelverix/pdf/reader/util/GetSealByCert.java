/*
 * Creates a seal from a JSON request by one of three paths and reports the outcome to an
 * ISealCreateListener, either as a JSON string with "code" ("0" success, "1" failure) or as a
 * plain message. CreateSeal copies the request into the instance fields that the later steps read.
 * An empty sealB64 hands the request to CreateSealAndPicActivity, and a missing certB64 uploads
 * the image to upPicUrl. A certificate sends the request either to the cloud addSeal.do or along
 * getRandom, interLogin and addSeal(cookie), which carry a session cookie from step to step. A
 * returned seal is parsed as a TX seal or else a GM seal, and its fields are copied into the
 * result.
 */
package com.pelverix.pdf.reader.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.exception.CertException;
import com.quasadex.base.ConfigManager;
import com.quasadex.seseal.AesUtils;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.gm.seal.GMSealUtil;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.beans.SealRandomBean;
import com.pelverix.pdf.reader.http.HttpPostCookieUtil;
import com.pelverix.pdf.reader.interf.ISealCreateListener;
import com.pelverix.pdf.reader.ui.CreateSealAndPicActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class GetSealByCert {

    /**
     * This Activity supplies resources and toasts, starts the picture activity and is passed to
     * the HTTP helper; worker threads use it too.
     */
    Activity context;

    public GetSealByCert(Activity context) {
        this.context = context;
    }

    /**
     * These fields hold the request state. CreateSeal fills them and the later steps read them, so
     * values from one call stay until the next call overwrites them.
     */
    String certB64="";
    int userType=0;//个人默认
    String sealName="";
    String sealB64 ="";
    String userName="";
    String sealOwner="";
    /**
     * width and height stay null unless the certificate branch reads them, and addSeal(cookie)
     * sends them only when both are non-null.
     */
    String width;
    String height;
    String signtype="";
    String verifyName="";
    String isVerify="";
    String passCode="";
    String upPicUrl="";
    String sealStart="";
    String sealExprie="";

    /**
     * msg must contain sealB64, because the equals check below needs a non-null value. Failures
     * from JSON parsing or certificate creation are reported to the listener with code "1".
     */
    public void CreateSeal(String msg,ISealCreateListener listener) {
        Cert cert = null;
        try {
            JSONObject json = JSON.parseObject(msg);
            sealB64 = json.getString("sealB64");
            certB64 = json.getString("certB64");
            upPicUrl = json.getString("upPicUrl");
            passCode = json.getString("passCode");
            sealStart = json.getString("sealStart");
            sealExprie = json.getString("sealExprie");
            // With no image, the original JSON goes to CreateSealAndPicActivity under request code
            // 101, and this listener is not called on this path.
            if (sealB64.equals("")) {
                Intent intent = new Intent(context, CreateSealAndPicActivity.class);
                intent.putExtra("json",msg);
                context.startActivityForResult(intent, 101);
            } else {
                try {
                    // The name is read before the certificate check so that the upload path
                    // without a certificate also sends it; the certificate branch reads it again.
                    sealName = json.getString("sealName");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                if (certB64!=null&&!certB64.isEmpty()) {
                    // A bad certB64 throws CertException here, which the second catch turns into a
                    // code "1" failure.
                    cert = Cert.Creator.create(context,certB64);
                    // userType must be present here, because the Integer that getInteger returns
                    // is unboxed into an int.
                    userType = json.getInteger("userType");
                    sealName = json.getString("sealName");
                    // Subject items are read by index from the certificate and stored as the user
                    // name and seal owner that addSeal(cookie) sends.
                    userName = cert.getSubjectItem(7, 0);
                    sealOwner = cert.getSubjectItem(0, 0);
                    width = json.getString("sealWidth");
                    height = json.getString("sealHeight");
                    // The cloud path posts on the caller's thread; the other path starts the
                    // threaded getRandom chain and returns at once.
                    if (ConfigManager.getSealHscCloudEnable()){
                        addHscSeal(listener);
                    } else {
                        getRandom(listener);
                    }
                } else {
                    addSeal(listener);
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code","1");
            // Concatenating with "" turns a null exception message into the text "null" instead of
            // failing.
            jsonObject.put("msg", ""+e.getMessage());
            listener.onSealCreateFailed(jsonObject.toString());
        } catch (CertException e){
            e.printStackTrace();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code","1");
            jsonObject.put("msg", ""+e.getMessage());
            listener.onSealCreateFailed(jsonObject.toString());
        }
    }

    //HscCloud 新办印章
    private void addHscSeal(ISealCreateListener listener) {
        // The Cert is rebuilt from certB64 to fill the form's subject items. The form is posted on
        // the calling thread, and the result is reported either through the listener or through a
        // toast on context.
        try {
            Cert cert = Cert.Creator.create(context,certB64);
            Map<String, String> param = new HashMap();
            param.put("certB64", certB64);
            param.put("userName", cert.getSubjectItem(7, 0));
            param.put("userTypes", "" + userType);
            param.put("sealName", sealName);
            param.put("sealOwner", cert.getSubjectItem(0, 0));
            param.put("sealStart", sealStart);
            param.put("sealExprie", sealExprie);
            param.put("sealB64", sealB64);
            param.put("sealWidth", "40");//印章宽度（HscCloud固定传40）
            param.put("sealHeight", "40");//印章高度（HscCloud固定传40）
            param.put("sealPicId", "1110000");//印章大图库ID（HscCloud固定传1110000）
            param.put("sealUnitCode", "001236");//单位代码（HscCloud固定传001236）
            // "/addSeal.do" is appended to the cloud URL here, whereas the base-URL requests
            // append names with no slash, so the two URLs are expected to differ in their trailing
            // "/".
            String s= HttpPostCookieUtil.getHttp().HcspostRequset(context,System.getProperty("seal.hsc.url", context.getResources().getString(R.string. HscCloudURL))+"/addSeal.do", param);
            Log.e("wkresp", s);
            JSONObject jsonObject = new JSONObject();
            // An empty response means failure with a JSON message, plus a toast.
            if (s.isEmpty()) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("code","1");
                jsonObject1.put("msg", "\u7b7e\u7ae0\u6570\u636e\u4e3a\u7a7a");
                listener.onSealCreateFailed(jsonObject1.toString());
                MyToast.shortToast(context, "\u65b0\u529e\u5931\u8d25");
            } else {
                // The response must be JSON; a non-empty "sealB64" in it decides between the
                // success branch and the failure branch.
                String respSealB64 = JSON.parseObject(s).getString("sealB64");
                if (respSealB64 != null && !respSealB64.equals("")) {
                    try {
                        SealInfo sealInfo=null;
                        // A non-null result picks the format, with TX tried first and then GM. If
                        // neither parses, the thrown exception's message reaches the listener
                        // through the generic catch below.
                        if (new TXSealUtil().parseSeal(respSealB64)!=null){
                            sealInfo=new TXSealUtil().parseSeal(respSealB64);
                        }
                        else if (new GMSealUtil().parseSeal(respSealB64)!=null){
                            sealInfo=new GMSealUtil().parseSeal(respSealB64);
                        }
                        else {
                            throw new Exception("\u7b7e\u7ae0\u89e3\u6790\u5931\u8d25\uff0c\u672a\u77e5\u7684\u7b7e\u7ae0\u683c\u5f0f");
                        }
                        jsonObject.put("code","0");
                        jsonObject.put("msg", "\u65b0\u529e\u6210\u529f");
                        jsonObject.put("version",sealInfo.getVersion());
                        jsonObject.put("sealSerialNumber",  ""+sealInfo.getSealSerialNumber());//印章制作厂商申请签章生成时生成的印章唯一编号
                        jsonObject.put("algorithmIdentifier",  ""+sealInfo.getAlgorithmIdentifier());//数字签名算法
                        jsonObject.put("sealVersion",  ""+sealInfo.getSealVersion());//印章类型版本
                        jsonObject.put("sealType",sealInfo.getSealType());//SESeal标准版型基本信息中定义的印章类型，标识印章是哪一类印章，具体印章类型编码规则如后表1.3.1-1所示。
                        jsonObject.put("sealIdentifier",sealInfo.getSealIdentifier());//印章制作厂商印章名称号，由印章制作厂商生成，唯一标识一个印章制作厂商的印章。非必选，用于维护印章名称，如:深圳市XX公章
                        jsonObject.put("sealName",  ""+sealInfo.getSealName());//制作厂商印章名称号，用于对印章问题进行技术维护的依据，唯一标识一个发放范围内的某个印章。
                        jsonObject.put("sealIssuer",  ""+sealInfo.getSealIssuer());//印章制作厂商或授权用户(即申请签章生成工具的)名称
                        jsonObject.put("sealUser",  ""+sealInfo.getSealUser());//印章按主题分类-用章人名称，表示该印章发放给哪一个用户使用。组织向CA申请签名证书时，使用的申请单位名称应该与印章制作厂商印章中的用章人名称保持一致
                        jsonObject.put("sealHolder",  ""+sealInfo.getSealHolder());//印章按主题分类-用章人
                        jsonObject.put("sealHolderPhone",  ""+sealInfo.getSealHolderPhone());//印章按主题分类 - 电话
                        jsonObject.put("sealHolderId",  ""+sealInfo.getSealHolderId());//印章按主题分类 – 用章人身份标识
                        jsonObject.put("certBindingType",sealInfo.getCertBindingType());//用于绑定该印章的数字证书类型
                        jsonObject.put("certBindingName",  ""+sealInfo.getCertBindingName());//用于绑定该印章的数字证书中的主题项名称，如：组织证书为OU或O，个人证书为CN
                        jsonObject.put("certBindingValue",  ""+sealInfo.getCertBindingValue());//用于绑定该印章的组织数字证书或个人数字证书中的主题项名称所对应的内容
                        jsonObject.put("issuerTime",  ""+sealInfo.getIssuerTime().getTime());//印章制作时间，印章唯一发放时间，非印章的生效截止日期
                        jsonObject.put("width",sealInfo.getWidth());//印章图片的宽度，以像素为单位映射为数字
                        jsonObject.put("height",sealInfo.getHeight());//印章图片的高度，以像素为单位映射为数字
                        jsonObject.put("pictureType",  ""+sealInfo.getPictureType());//印章图片格式
                        // "picture" carries the image from the request, while the seal the server
                        // returned goes into "sealBase64" below.
                        jsonObject.put("picture",  ""+sealB64);//印章图片数据
                        jsonObject.put("beginDate",  ""+sealInfo.getBeginDate().getTime());//印章生效开始日期
                        jsonObject.put("endDate",  ""+sealInfo.getEndDate().getTime());//印章生效截止日期，如“29991231120000Z”表示为长期有效印章
                        jsonObject.put("sealIssuerCertInfoDN",sealInfo.getSealIssuerCertInfoDN());//印章制作证书主体
                        jsonObject.put("sealIssuerCertInfoSN",  ""+sealInfo.getSealIssuerCertInfoSN());//印章制作证书序列号
                        jsonObject.put("sealIssuerCertInfoNotAfter",  ""+sealInfo.getSealIssuerCertInfoNotAfter().getTime());//印章制作证书有效期截止日期
                        jsonObject.put("cert",  ""+sealInfo.getCert());//印章制作厂商申请签章生成证书
                        jsonObject.put("sealMakerCert",  ""+sealInfo.getSealMakerCert());//印章制作证书用做申请签章的公私钥生成印章时生成，与cert相对应
                        jsonObject.put("tbSign",sealInfo.getTbSign());//厂商数字签名
                        jsonObject.put("signedData",sealInfo.getSignedData());//印章制作厂商用签章生成证书对印章信息的数字签名
                        jsonObject.put("sealBase64",  ""+sealInfo.getSealBase64());//印章原始base64字符串
                        listener.onSealCreateSuccess(jsonObject.toString());
                        MyToast.shortToast(context, "\u65b0\u529e\u6210\u529f");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onSealCreateFailed("JSON\u6570\u636e\u89e3\u6790\u5931\u8d25");
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onSealCreateFailed("" + e.getMessage());
                    }
                } else {
                    jsonObject.put("code", "1");
                    jsonObject.put("msg", "\u65b0\u529e\u5931\u8d25");
                    // The server's "errorMessage", when present, is copied into "reason" so the
                    // caller can see why the server refused.
                    if (JSON.parseObject(s).getString("errorMessage") != null) {
                        jsonObject.put("reason", JSON.parseObject(s).getString("errorMessage"));
                    }
                    listener.onSealCreateFailed(jsonObject.toString());
                    MyToast.shortToast(context, "\u65b0\u529e\u5931\u8d25");
                }
            }
        } catch (CertException e){
            // A certificate failure gives code "1" with no exception message.
            e.printStackTrace();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "1");
            jsonObject.put("msg", "\u65b0\u529e\u5931\u8d25");
            listener.onSealCreateFailed(jsonObject.toString());
        }
    }

    /**
     * Header keys are scanned from index 1 because index 0 of an HttpURLConnection is the status
     * line, whose key is null and would end the loop at once. Only the last Set-Cookie is kept,
     * cut at the first ';'. For example, "SID=abc; Path=/" yields "SID=abc", and a value without
     * ';' makes substring throw. The result is "" when no Set-Cookie header appears.
     */
    private static String getCookies(HttpURLConnection conn) {
        String cookie = "";
        String key = "";
        for (int i = 1; (key = conn.getHeaderFieldKey(i)) != null; i++) {
            if (key.equalsIgnoreCase("set-cookie")) {
                cookie = conn.getHeaderField(i);
                cookie = cookie.substring(0, cookie.indexOf(";"));
            }
        }
        return cookie;
    }

    private void getRandom(ISealCreateListener listener) {
        // This is the first of three chained steps, each on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives the worker thread a message queue for Handler-based calls
                // made from it. Looper.loop at the end keeps the thread processing that queue
                // after the request has finished.
                Looper.prepare();
                try {
                    //请求随机数接口
                    String path = System.getProperty("seal.base.url", context.getString(R.string.BaseSEALURL)) + "getRandom.do";
                    URL url = new URL(path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    //如果请求响应码是200，则请求成功
                    if (connection.getResponseCode() == 200) {
                        // The session cookie is taken from this response before the body is read,
                        // and it is sent with the login request so that both requests belong to
                        // one server session.
                        String cookie = getCookies(connection);
                        StringBuffer buffer = new StringBuffer();
                        //读取服务器数据
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        String temp = null;
                        while ((temp = reader.readLine()) != null) {
                            buffer.append(temp);
                        }
                        Log.e("wkBuffer", buffer.toString());
                        reader.close();
                        connection.disconnect();
                        SealRandomBean getRandombean = JSON.parseObject(buffer.toString(),SealRandomBean.class);
                        // The ticket joins the certG string resource and the server's random
                        // string with "_". AesUtils then encrypts it with the key given here, and
                        // interLogin sends the result in its query string.
                        String loginTicket = context.getString(R.string.certG) + "_" + getRandombean.getRandomString();
                        String encryptedLoginTicket = AesUtils.encrypttoStr(loginTicket, "YOUR_AES_KEY_16B");

                        // interLogin starts another thread, so this thread goes straight on to
                        // Looper.loop.
                        interLogin(encryptedLoginTicket,cookie,listener);

                    } else {
                        listener.onSealCreateFailed("\u8fde\u63a5\u670d\u52a1\u5668\u5f02\u5e38");
                    }
                }catch(Exception e) {
                    // Any exception, including a failure to parse the random, reports the same
                    // message as a non-200 response.
                    listener.onSealCreateFailed("\u8fde\u63a5\u670d\u52a1\u5668\u5f02\u5e38");
                    Log.e("wkGetRandomException",e.toString());
                }
                Looper.loop();
            }
        }).start();
    }

    /**
     * Logs in with the encrypted ticket and the cookie from getRandom. A 200 response whose
     * Result-Code header is "0" counts as success and leads to addSeal(cookie) on this thread.
     */
    private void interLogin(String encryptedLoginTicket ,String cookie,ISealCreateListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    String path = System.getProperty("seal.base.url", context.getString(R.string.BaseSEALURL)) + "interLogin.do" + "?encryptedLoginTicket="+encryptedLoginTicket;
                    URL url = new URL(path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Cookie", cookie);
                    //如果请求响应码是200，则请求成功
                    if (connection.getResponseCode() == 200) {
                        // This local cookie shadows the parameter: addSeal receives the cookie set
                        // by the login response, or "" if that response sets none.
                        String cookie = getCookies(connection);

                        // A missing Result-Code header gives null, and the equals call then
                        // throws; the catch below reports that as a login failure.
                        String LoginCode = connection.getHeaderField("Result-Code");
                        Log.e("wkResultCode", "=="+LoginCode);
                        if (!LoginCode.equals("0")){
                            // On a refused login the body is read only to be logged, and the
                            // listener gets a plain failure message.
                            StringBuffer buffer = new StringBuffer();
                            //读取服务器数据
                            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                            String temp = null;
                            while ((temp = reader.readLine()) != null){
                                buffer.append(temp);
                            }
                            Log.e("wkBuffer", buffer.toString());
                            reader.close();
                            listener.onSealCreateFailed("\u767b\u5f55\u5370\u7ae0\u670d\u52a1\u5668\u5f02\u5e38");
                        } else {
                            // addSeal(cookie) runs synchronously on this thread before disconnect.
                            addSeal(cookie,listener);//请求新办印章接口
                        }
                        connection.disconnect();
                    } else {
                        listener.onSealCreateFailed("\u8fde\u63a5\u670d\u52a1\u5668\u5f02\u5e38");
                    }
                }catch(Exception e){
                    // Exceptions thrown by addSeal(cookie), apart from the JSONException it
                    // handles itself, also land here and are reported with the login failure
                    // message.
                    listener.onSealCreateFailed("\u767b\u5f55\u5370\u7ae0\u670d\u52a1\u5668\u5f02\u5e38");
                    Log.e("wkInterLoginException",e.toString());
                }
                Looper.loop();
            }
        }).start();
    }

    /**
     * Takes the upload path for requests without a certificate. It posts passCode, the name and
     * the image to upPicUrl on the calling thread, and the success payload carries only code and
     * msg.
     */
    private void addSeal(ISealCreateListener listener) throws JSONException {
        Map<String, String> param = new HashMap();
        param.put("passCode", passCode);
        param.put("sealName", toUtf8(sealName));
        // Each '+' in the Base64 text is written as %2B, which form decoding turns back into '+',
        // whereas a bare '+' would decode as a space.
        param.put("b64Image", sealB64.replace("+", "%2B"));
        Log.e("sealB64",""+sealB64.replace("+", "%2B"));
        String s= HttpPostCookieUtil.getHttp().postRequset(context,upPicUrl,param);
        Log.e("wkresp", s);
        /**
         * status: 状态码，'0'为正常, 非'0'为不正常
         * */
        JSONObject jsonObject = new JSONObject();
        // An empty response is reported as code "1".
        if (s.isEmpty()){
            try {
                jsonObject.put("code", "1");
                jsonObject.put("msg", "\u65b0\u529e\u5931\u8d25");
                listener.onSealCreateFailed(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject.put("code", "2");
                jsonObject.put("msg", "JSON\u6570\u636e\u89e3\u6790\u5931\u8d25");
                listener.onSealCreateFailed(jsonObject.toString());
            }
        } else {
            // The response must contain "status", since a null value would make the equals call
            // throw to the caller; any value other than "0" is a failure.
            String status = JSON.parseObject(s).getString("status");
            if (status.equals("0")) {
                jsonObject.put("code", "0");
                jsonObject.put("msg", "\u65b0\u529e\u6210\u529f");
                listener.onSealCreateSuccess(jsonObject.toString());
            } else {
                jsonObject.put("code", "1");
                jsonObject.put("msg", "\u65b0\u529e\u5931\u8d25");
                listener.onSealCreateFailed(jsonObject.toString());
            }
        }
    }

    /**
     * 转为utf-8格式字符串，编码不支持时返回null
     */
    public static String toUtf8(String str) {
        String result = null;
        try {
            // Encoding to UTF-8 bytes and decoding them back yields the same text for any string
            // without unpaired surrogates.
            result = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the certificate, the subject items and the request's seal data to addSeal.do with the
     * login cookie, then turns the returned seal into the detailed success JSON.
     */
    private void addSeal(String cookie,ISealCreateListener listener) {
        Map<String, String> param = new HashMap();
        param.put("certB64", certB64);//印章所属用户证书
        param.put("userName", userName);//用户的主题名称
        param.put("userType", "" + userType);//证书对应的用户类型,0表示个人，1表示对公
        param.put("sealName", sealName);//印章名称
        param.put("sealOwner", sealOwner);//用章人
        param.put("sealStart", sealStart);//印章开始时间 "yyyyMMddHHmmss"
        param.put("sealExprie", sealExprie);//印章到期时间 "yyyyMMddHHmmss"
        param.put("sealB64", sealB64);//印章base64
        // The size is left out when either dimension is missing, rather than sending one dimension
        // alone.
        if (width != null && height != null) {
            param.put("sealWidth", width);//印章宽度 不可超出效验服务配置参数 如：40
            param.put("sealHeight", height);//印章高度 不可超出效验服务配置参数 如：40
        }
        // The request travels with the cookie from interLogin, which ties it to the logged-in
        // session.
        String s= HttpPostCookieUtil.getHttp().postRequset(context,System.getProperty("seal.base.url", context.getString(R.string.BaseSEALURL))+"addSeal.do", param,cookie);
        Log.e("wkresp", s);
        // Success is decided by the raw response containing the text "sealB64", without checking
        // its value.
        if (s.contains("sealB64")){
            JSONObject jsonObject = new JSONObject();
            try {
                // TX parsing comes first, then GM. If both return null, the next getter throws a
                // NullPointerException that is not caught here and ends in interLogin's catch.
                SealInfo sealInfo=new TXSealUtil().parseSeal(JSON.parseObject(s).getString("sealB64"));
                if (sealInfo==null){
                    sealInfo=new GMSealUtil().parseSeal(JSON.parseObject(s).getString("sealB64"));
                }
                jsonObject.put("code","0");
                jsonObject.put("msg", "\u65b0\u529e\u6210\u529f");
                jsonObject.put("version",sealInfo.getVersion());
                jsonObject.put("sealSerialNumber",  ""+sealInfo.getSealSerialNumber());//印章制作厂商申请签章生成时生成的印章唯一编号
                jsonObject.put("algorithmIdentifier",  ""+sealInfo.getAlgorithmIdentifier());//数字签名算法
                jsonObject.put("sealVersion",  ""+sealInfo.getSealVersion());//印章类型版本
                jsonObject.put("sealType",sealInfo.getSealType());//SESeal标准版型基本信息中定义的印章类型，标识印章是哪一类印章，具体印章类型编码规则如后表1.3.1-1所示。
                jsonObject.put("sealIdentifier",sealInfo.getSealIdentifier());//印章制作厂商印章名称号，由印章制作厂商生成，唯一标识一个印章制作厂商的印章。非必选，用于维护印章名称，如:深圳市XX公章
                jsonObject.put("sealName",  ""+sealInfo.getSealName());//制作厂商印章名称号，用于对印章问题进行技术维护的依据，唯一标识一个发放范围内的某个印章。
                jsonObject.put("sealIssuer",  ""+sealInfo.getSealIssuer());//印章制作厂商或授权用户(即申请签章生成工具的)名称
                jsonObject.put("sealUser",  ""+sealInfo.getSealUser());//印章按主题分类-用章人名称，表示该印章发放给哪一个用户使用。组织向CA申请签名证书时，使用的申请单位名称应该与印章制作厂商印章中的用章人名称保持一致
                jsonObject.put("sealHolder",  ""+sealInfo.getSealHolder());//印章按主题分类-用章人
                jsonObject.put("sealHolderPhone",  ""+sealInfo.getSealHolderPhone());//印章按主题分类 - 电话
                jsonObject.put("sealHolderId",  ""+sealInfo.getSealHolderId());//印章按主题分类 – 用章人身份标识
                jsonObject.put("certBindingType",sealInfo.getCertBindingType());//用于绑定该印章的数字证书类型
                jsonObject.put("certBindingName",  ""+sealInfo.getCertBindingName());//用于绑定该印章的数字证书中的主题项名称，如：组织证书为OU或O，个人证书为CN
                jsonObject.put("certBindingValue",  ""+sealInfo.getCertBindingValue());//用于绑定该印章的组织数字证书或个人数字证书中的主题项名称所对应的内容
                jsonObject.put("issuerTime",  ""+sealInfo.getIssuerTime().getTime());//印章制作时间，印章唯一发放时间，非印章的生效截止日期
                jsonObject.put("width",sealInfo.getWidth());//印章图片的宽度，以像素为单位映射为数字
                jsonObject.put("height",sealInfo.getHeight());//印章图片的高度，以像素为单位映射为数字
                jsonObject.put("pictureType",  ""+sealInfo.getPictureType());//印章图片格式
                // As in the cloud path, "picture" holds the submitted image, not the returned
                // seal.
                jsonObject.put("picture",  ""+sealB64);//印章图片数据
                jsonObject.put("beginDate",  ""+sealInfo.getBeginDate().getTime());//印章生效开始日期
                jsonObject.put("endDate",  ""+sealInfo.getEndDate().getTime());//印章生效截止日期，如“29991231120000Z”表示为长期有效印章
                jsonObject.put("sealIssuerCertInfoDN",sealInfo.getSealIssuerCertInfoDN());//印章制作证书主体
                jsonObject.put("sealIssuerCertInfoSN",  ""+sealInfo.getSealIssuerCertInfoSN());//印章制作证书序列号
                jsonObject.put("sealIssuerCertInfoNotAfter",  ""+sealInfo.getSealIssuerCertInfoNotAfter().getTime());//印章制作证书有效期截止日期
                jsonObject.put("cert",  ""+sealInfo.getCert());//印章制作厂商申请签章生成证书
                jsonObject.put("sealMakerCert",  ""+sealInfo.getSealMakerCert());//印章制作证书用做申请签章的公私钥生成印章时生成，与cert相对应
                jsonObject.put("tbSign",sealInfo.getTbSign());//厂商数字签名
                jsonObject.put("signedData",sealInfo.getSignedData());//印章制作厂商用签章生成证书对印章信息的数字签名
                jsonObject.put("sealBase64",  ""+sealInfo.getSealBase64());//印章原始base64字符串
                listener.onSealCreateSuccess(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onSealCreateFailed("JSON\u6570\u636e\u89e3\u6790\u5931\u8d25");
            }
        } else {
            // Responses without a seal are reported with a plain message string, not a JSON
            // object.
            listener.onSealCreateFailed("\u65b0\u529e\u5931\u8d25");
        }
    }
}

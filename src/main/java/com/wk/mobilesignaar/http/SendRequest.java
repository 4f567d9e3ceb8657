/*
 * Sends the app's requests to its backend. Each static method copies its String arguments into an
 * OkHttp form body, or into a multipart body when a file goes along, under the field names the
 * server reads. It then resolves the endpoint through MyUrl.getInstance(context) and passes body,
 * URL and the caller's MOkCallBack to OkHttpUtils. The methods return void, so any reply can come
 * back only through that callback. Several URLs are shared: the three qrCodeSign overloads use one
 * endpoint, six methods post to handlerService(), and downloadLogfile and downloadfile only build
 * a URL string.
 */
package com.wk.mobilesignaar.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Has no fields and only static methods, so calls share nothing in this class. Each call builds a
 * new body and looks up its URL again.
 */
public class SendRequest {

    //==================================================================================================
    /**
     * 远程扫码签字认证预处理
     *
     * @param context
     * @param passCode
     * @param dataB64  作为 serviceNo 上传
     * @param callBack
     */
    public static void getSignResult(Context context, String passCode, String dataB64, MOkCallBack callBack) {
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("serviceNo", dataB64)
                .build();
        // The endpoint is fetched from MyUrl on every call and not cached here, so whatever MyUrl
        // returns at call time is used. The only two fields sent are passCode and serviceNo.
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getSignResult(), callBack);
    }

    /**
     * 远程扫码签字认证
     *
     * @param context
     * @param serviceNo
     * @param passCode
     * @param certCn
     * @param callBack
     */
    public static void qrCodeSign(Context context, String serviceNo, String passCode,
                                  String certCn, String signature, String bakkey,
                                  String encryptCertB64,
                                  MOkCallBack callBack) {
        // Overloads are picked by argument count alone because every parameter is a String. Six
        // strings select this one, seven select the name/iscompany overload and four select the
        // error-report overload. All three post to the same qrCodeSign URL.
        RequestBody requestBody = new FormBody.Builder()
                .add("serviceNo", serviceNo)
                .add("passCode", passCode)
                .add("certCn", certCn)
                .add("signature", signature)
                .add("bakkey", bakkey)
                .add("encryptCertB64", encryptCertB64)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).qrCodeSign(), callBack);
    }

    /**
     * Sends the first four fields the qrCodeSign overloads also send: serviceNo, passCode, certCn
     * and signature. It adds no bakkey or certificate data and posts to the separate qrCodeSeal
     * endpoint.
     */
    public static void qrCodeSeal(Context context, String serviceNo, String passCode,
                                  String certCn, String signature,
                                  MOkCallBack callBack) {
        RequestBody requestBody = new FormBody.Builder()
                .add("serviceNo", serviceNo)
                .add("passCode", passCode)
                .add("certCn", certCn)
                .add("signature", signature)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).qrCodeSeal(), callBack);
    }

    /**
     * 查询某个印章的签章记录
     *
     * @param url
     * @param mOkCallBack .
     */
    public static void getSealUseRecord(String url, MOkCallBack mOkCallBack) {
        // Unlike the other senders, this issues a GET with the caller's full url as given and does
        // not go through MyUrl. Any query parameters must already be built into the string.
        OkHttpUtils.MyGet(url, mOkCallBack);
    }

    /**
     * 通过 urlBase64编码公用创建印章
     *
     * @param context
     * @param passCode
     * @param sealB64
     * @param sealhash
     * @param mOkCallBack
     */
    public static void saveSealHash(Context context,
                                    String passCode,
                                    String sealB64,
                                    String sealhash,
                                    String signatureCertB64,
                                    MOkCallBack mOkCallBack) {
        // The passCode argument is sent under the field name serviceNo, not passCode, as in
        // getSealHash. Both seal-hash calls therefore carry that value under the same key.
        RequestBody requestBody = new FormBody.Builder()
                .add("serviceNo", passCode)
                .add("sealB64", sealB64)
                .add("sealhash", sealhash)
                .add("signatureCertB64", signatureCertB64)
                .build();
        // Posts to saveSealHash(); reading the hash back is a separate request through
        // getSealHash.
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).saveSealHash(), mOkCallBack);
    }

    /**
     * 获取印章摘要
     *
     * @param context
     * @param passCode
     * @param callBack
     */
    public static void getSealHash(Context context,
                                   String passCode,
                                   MOkCallBack callBack) {
        // As in saveSealHash, passCode travels as serviceNo and is the only field. It is the only
        // value this request gives for finding the hash.
        RequestBody requestBody = new FormBody.Builder()
                .add("serviceNo", passCode)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getSealHash(), callBack);
    }

    /**
     * 新增印章授权日志记录
     *
     * @param context
     * @param passCode
     * @param userId
     * @param sealSN
     * @param sealFileName
     * @param mOkCallBack
     */
    public static void saveSealAuthLog(Context context,
                                       String passCode,
                                       String userId,
                                       String sealSN,
                                       String sealFileName,
                                       MOkCallBack mOkCallBack) {
        // The user id goes under the dotted key user.id. The dot is part of the field name as
        // sent, like seal.id and toUser.name in sealAuth.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("user.id", userId)
                .add("sealSN", sealSN)
                .add("sealFileName", sealFileName)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).saveSealAuthLog(), mOkCallBack);
    }

    /**
     * 图片制章
     *
     * @param context
     * @param file
     * @param color
     * @param cut
     */
    public static void uploadImgFile2template(Context context, File file, String color, String cut,
                                              String size_flag, MOkCallBack mOkCallBack) {
        // A multipart form is used because the image file travels together with the text options.
        // Each addFormDataPart call becomes one part, in call order.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The file is sent as generic binary with application/octet-stream. The name from
        // file.getName() becomes the part's filename.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        builder.addFormDataPart("file", file.getName(), fileBody);
        builder.addFormDataPart("color", color);
        builder.addFormDataPart("cut", cut);
        // size_flag is dereferenced with equals, so it must not be null. With "1", three more
        // parts are added: sealWidth 630, sealHeight 630 and limitSize 30. With "0" or any other
        // value, only file, color and cut are sent.
        if (size_flag.equals("1")) {
            builder.addFormDataPart("sealWidth", "630");
            builder.addFormDataPart("sealHeight", "630");
            builder.addFormDataPart("limitSize", "30");
        }
        OkHttpUtils.MyPost(builder.build(), MyUrl.getInstance(context).imgToSeal(), mOkCallBack);
    }

    /**
     * 修改用户信息
     *
     * @param context
     * @param passCode
     * @param phoneNumber
     * @param idCard
     * @param name
     * @param userIdentity2 2法人 3代理人 4委托人
     * @param checkRealId   1需要☑，其他不需要
     * @param mOkCallBack
     */
    public static void updateUser(Context context,
                                  String passCode,
                                  String phoneNumber,
                                  String idCard,
                                  String name,
                                  String userIdentity2,
                                  String checkRealId,
                                  String companyMail,
                                  String iscompany,//是否是企业用户
                                  String appid,
                                  MOkCallBack mOkCallBack) {
        // userIdentity2 is sent under userIdentity and companyMail under the lower-case key
        // companymail. The other fields keep their parameter names as keys.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("phoneNumber", phoneNumber)
                .add("idCard", idCard)
                .add("name", name)
                .add("userIdentity", userIdentity2)
                .add("checkRealId", checkRealId)
                .add("companymail", companyMail)
                .add("iscompany", iscompany)
                .add("appid", appid)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).updateUser(), mOkCallBack);
    }

    /**
     * 绑定证书序列号
     *
     * @param context
     * @param phoneNumber
     * @param email
     * @param signCertB64
     * @param phoneDeviceSN
     * @param mOkCallBack
     */
    public static void bindingCertCn(Context context,
                                     String phoneNumber,
                                     String email,
                                     String signCertB64,
                                     String deviceType,
                                     String authSeal,
                                     String phoneDeviceSN,
                                     MOkCallBack mOkCallBack) {
        // The user is given here by phoneNumber and email. bindingCertCnByPassCode sends passCode
        // instead and adds jiamicert and pfxBase64 to the same certificate and device fields.
        RequestBody requestBody = new FormBody.Builder()
                .add("phoneNumber", phoneNumber)
                .add("email", email)
                .add("signCertB64", signCertB64)
                .add("deviceType", deviceType)
                .add("authSeal", authSeal)
                .add("phoneDeviceSN", phoneDeviceSN)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).bindingCertCn(), mOkCallBack);
    }

    /**
     * 绑定证书
     *
     * @param context
     * @param passCode
     * @param signCertB64
     * @param phoneDeviceSN
     * @param jiamicert
     * @param pfxBase64
     */
    public static void bindingCertCnByPassCode(Context context,
                                               String passCode,
                                               String signCertB64,
                                               String deviceType,
                                               String authSeal,
                                               String phoneDeviceSN,
                                               String jiamicert,
                                               String pfxBase64,
                                               MOkCallBack mOkCallBack) {
        // Same certificate and device fields as bindingCertCn, except that passCode replaces
        // phoneNumber and email, and jiamicert and pfxBase64 are added.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("signCertB64", signCertB64)
                .add("deviceType", deviceType)
                .add("authSeal", authSeal)
                .add("phoneDeviceSN", phoneDeviceSN)
                .add("jiamicert", jiamicert)
                .add("pfxBase64", pfxBase64)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).bindingCertCnByPassCode(), mOkCallBack);
    }

    /**
     * 制章保存
     *
     * @param context
     * @param passCode
     * @param sealName
     * @param picPath
     * @param sealTypeId
     * @param sealSN
     * @param sealBase64
     * @param deviceSN
     * @param CertCN
     * @param sealAuthId
     * @param mOkCallBack
     */
    public static void saveSeal(Context context,
                                String passCode,
                                String sealName,
                                String picPath,
                                String sealTypeId,
                                String sealSN,
                                String sealBase64,
                                String deviceSN,
                                String CertCN,
                                String sealAuthId,
                                MOkCallBack mOkCallBack) {
        // sealTypeId goes under the dotted key sealType.id and CertCN under the key certCN. Every
        // argument is sent, whether or not it is empty.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("sealName", sealName)
                .add("picPath", picPath)//图片路径
                .add("sealType.id", sealTypeId)//	印章类型：1默认公章 2私章 3合同专用章 4发票专用章
                .add("sealSN", sealSN)//印章编号：保存时保存自定义的序列号
                .add("sealBase64", sealBase64)//印章base64：保存时保存印章图片base64
                .add("deviceSN", deviceSN)//序列号
                .add("certCN", CertCN)//绑定证书CN：保存时保存证书CN
                .add("sealAuthId", sealAuthId)//sealAuthId绑定授权id：保存时绑定授权id实用于印章授权书
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).saveSeal(), mOkCallBack);
    }

    /**
     * 印章授权-我的印章授权记录
     *
     * @param context
     * @param callBack
     */
    public static void getMySealAuth(Context context, String PassCode, String pageNum, String pageSize, MOkCallBack callBack) {
        // Paging values are passed through as strings and are not parsed or checked here. Their
        // range and first-page number are whatever the server accepts.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", PassCode)
                .add("pageNum", pageNum)
                .add("pageSize", pageSize)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getMySealAuth(), callBack);
    }

    /**
     * 查询印章使用记录
     *
     * @param context
     * @param passCode
     * @param sealSN
     * @param sealId
     * @param toUserId
     * @param sealAuthId
     * @param mOkCallBack
     */
    public static void getSealAuthLog(Context context,
                                      String passCode,
                                      String sealSN,
                                      String sealId,
                                      String toUserId,
                                      String sealAuthId,
                                      String sealImageId,
                                      MOkCallBack mOkCallBack) {
        // Every lookup key is added on each call. Unlike the id field in uploadFileBank, empty
        // values are not skipped, so all six fields always appear in the body.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("sealSN", sealSN)
                .add("sealId", sealId)
                .add("toUserId", toUserId)
                .add("sealAuthId", sealAuthId)
                .add("sealImageId", sealImageId)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getSealAuthLog(), mOkCallBack);
    }

    /**
     * 印章授权申请(一次性授权)
     *
     * @param context
     * @param sealDetailId
     * @param passCode
     * @param sealId
     * @param toUserName
     * @param toUserPhoneNumber
     * @param authCode
     * @param authStart
     * @param authEnd
     * @param callBack
     */
    public static void sealAuth(Context context, String sealDetailId, String passCode,
                                String sealId, String toUserName, String toUserPhoneNumber, String authCode,
                                String authStart, String authEnd,
                                MOkCallBack callBack) {
        // Field order differs from parameter order. sealDetailId is the first String parameter but
        // is added last, as tSealDetail.id, so callers must pass it before passCode.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("seal.id", sealId)//印章id
                .add("toUser.name", toUserName)//被授权人姓名
                .add("toUser.phoneNumber", toUserPhoneNumber)
                .add("authCode", authCode)  //授权码
                .add("authStart", authStart) //有效期开始
                .add("authEnd", authEnd) // 有效期结束
                .add("tSealDetail.id", sealDetailId) //印章详情id
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).sealAuth(), callBack);
    }

    //根据印章snbh查询印章的总数量
    public static void getSealCountBySn(Context context, String passCode, String sealSN, MOkCallBack callBack) {
        // Sends passCode and the seal number under sealSN. The count comes back only in the
        // response handed to callBack.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("sealSN", sealSN)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getSealCountBySn(), callBack);
    }

    //合同中心
    //判断印章是否丢失，关联的合同中心印章 根据用户查询印章详情列表
    public static void getSealDetailByUser(Context context, String passCode, String certCn, MOkCallBack callBack) {
        // Only passCode and certCn are sent. The details list arrives through callBack.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("certCn", certCn)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getSealDetailByUser(), callBack);
    }

    //印章授权：印章授权
    public static void updateSealAuthStatus(Context context, String passCode, String status, String id, MOkCallBack callBack) {
        // The record to change is chosen by id and gets the new value status. Both are plain
        // strings, and no allowed status values are checked here.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("status", status)
                .add("id", id)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).updateSealAuthStatus(), callBack);
    }


    /**
     * 远程扫码签字认证
     *
     * @param context .
     * @param serviceNo
     * @param passCode
     * @param certCn
     * @param signature
     * @param bakkey
     * @param name
     * @param iscompany   是否是企业用户
     * @param mOkCallBack .
     */
    public static void qrCodeSign(Context context,
                                  String serviceNo,
                                  String passCode,
                                  String certCn,
                                  String signature,
                                  String bakkey,
                                  String name,
                                  String iscompany,
                                  MOkCallBack mOkCallBack) {
        // This seven-string overload sends name and iscompany where the six-string one sends
        // encryptCertB64. It posts to the same qrCodeSign URL.
        RequestBody requestBody = new FormBody.Builder()
                .add("serviceNo", serviceNo)
                .add("passCode", passCode)
                .add("certCn", certCn)
                .add("signature", signature)
                .add("bakkey", bakkey)
                .add("name", name)
                .add("iscompany", iscompany)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).qrCodeSign(), mOkCallBack);
    }

    /**
     * 远程扫码签字认证（上报错误）
     *
     * @param serviceNo
     * @param passCode
     * @param errorCode
     * @param errorMsg
     * @param mOkCallBack
     */
    public static void qrCodeSign(Context context,
                                  String serviceNo,
                                  String passCode,
                                  String errorCode,
                                  String errorMsg,
                                  MOkCallBack mOkCallBack) {
        // The error-report overload shares its endpoint with the signing overloads. Its request
        // differs from theirs by carrying errorCode and errorMsg instead of certCn, signature and
        // bakkey.
        RequestBody requestBody = new FormBody.Builder()
                .add("serviceNo", serviceNo)
                .add("passCode", passCode)
                .add("errorCode", errorCode)
                .add("errorMsg", errorMsg)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).qrCodeSign(), mOkCallBack);
    }

    /**
     * 获取设置项
     *
     * @param context     .
     * @param appid
     * @param mOkCallBack .
     */
    public static void getSettings(Context context,
                                   String appid,
                                   String setchildname,
                                   MOkCallBack mOkCallBack) {
        // setchildname is sent under the key keys, next to appid.
        RequestBody requestBody = new FormBody.Builder()
                .add("appid", appid)
                .add("keys", setchildname)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getSettings(), mOkCallBack);
    }

    /**
     * 下载实名认证日志
     *
     * @param context     .
     * @param passCode    用户编号
     * @param id
     */
    public static String downloadLogfile(Context context,
                                         String passCode,
                                         String id) {
        // No request is sent. The URL is built by plain concatenation with no encoding, so
        // passCode and id must already be URL-safe. With passCode "A1" and id "7", the result is
        // the downloadLogfile base followed by ?passCode=A1&id=7, and a null value becomes the
        // text null.
        return MyUrl.getInstance(context).downloadLogfile() + "?passCode=" + passCode + "&id=" + id;
    }

    /**
     * 网银函件日志
     *
     * @param context     .
     * @param passCode    用户编号
     * @param mOkCallBack .
     */
    public static void qryFileBanklist(Context context,
                                       String passCode,
                                       String currentPageNo,
                                       String pageSize,
                                       MOkCallBack mOkCallBack) {
        // The caller's currentPageNo is sent under pageNum, the same key getMySealAuth uses.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("pageNum", currentPageNo)
                .add("pageSize", pageSize)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).qryFileBanklist(), mOkCallBack);
    }

    /**
     * 保存网银函件记录
     *
     * @param context       .
     * @param passCode      用户编号
     * @param fileHash      哈希值
     * @param fileSignPath  文件上传路径
     * @param id            修改的id
     * @param fileBankLogId
     * @param mOkCallBack   .
     */
    public static void uploadFileBank(Context context,
                                      String passCode,
                                      String fileHash,
                                      String fileSignPath,
                                      String id,
                                      String fileBankLogId,
                                      String fileSignName,
                                      MOkCallBack mOkCallBack) {

        // passCode, fileHash and fileBankLogId are always sent. The file part and the id part
        // below are added only when given, so the same call works with or without a file and with
        // or without an id.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("passCode", passCode)
                .addFormDataPart("fileHash", fileHash)
                .addFormDataPart("fileBankLogId", fileBankLogId);
        // TextUtils.isEmpty is true for both null and "", so neither case adds a file part.
        if (!TextUtils.isEmpty(fileSignPath)) {
            File f = new File(fileSignPath);
            String fileName = f.getName();
            // A non-empty fileSignName replaces the path's own name as the part filename. For path
            // /a/b/sign.pdf with fileSignName "", the part is named sign.pdf; with fileSignName
            // "letter.pdf", it is named letter.pdf. The content always comes from the path.
            if (fileSignName != null && !TextUtils.isEmpty(fileSignName)) {
                fileName = fileSignName;
            }
            // The file is attached by reference, and OkHttp reads it when the body is written. It
            // must still exist at that time, not only when this method runs.
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), f);
            builder.addFormDataPart("fileBankFile", fileName, fileBody);
        }
        // A null or empty id leaves the id part out entirely rather than sending an empty value.
        if (!TextUtils.isEmpty(id)) {
            builder.addFormDataPart("id", id);
        }
        OkHttpUtils.MyPost(builder.build(), MyUrl.getInstance(context).uploadFileBank(), mOkCallBack);
    }

    /**
     * 网银函件日志删除
     *
     * @param context     .
     * @param passCode    用户编号
     * @param id          修改的id
     * @param mOkCallBack .
     */
    public static void delBankfile(Context context,
                                   String passCode,
                                   String id,
                                   MOkCallBack mOkCallBack) {
        // Deletion is requested by id together with passCode; nothing local is removed here.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("id", id)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).delBankfile(), mOkCallBack);
    }

    /**
     * Like downloadLogfile, this only builds a URL, here against the downloadfile base. It uses
     * the same unencoded passCode and id query and sends nothing.
     */
    public static String downloadfile(Context context,
                                      String passCode,
                                      String id) {
        return MyUrl.getInstance(context).downloadfile() + "?passCode=" + passCode + "&id=" + id;
    }

    /**
     * 新增印章图像
     *
     * @param context     .
     * @param passCode
     * @param b64Image
     * @param sealName
     * @param mOkCallBack .
     */
    public static void addImage(Context context, String passCode, String b64Image, String sealName,
                                MOkCallBack mOkCallBack) {
        // The image travels as base64 text in a form field, not as a multipart file as in
        // uploadImgFile2template.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("b64Image", b64Image)
                .add("sealName", sealName)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).addImage(), mOkCallBack);
    }

    /**
     * 查询印章图像列表
     *
     * @param context     .
     * @param passCode
     * @param mOkCallBack .
     */
    public static void queryImage(Context context, String passCode, MOkCallBack mOkCallBack) {
        // passCode is the only field sent, and the list arrives through mOkCallBack.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).queryImage(), mOkCallBack);
    }

    /**
     * Removes one image by id. It uses the same passCode key as addImage and queryImage.
     */
    public static void deleteImage(Context context, String passCode, String id, MOkCallBack mOkCallBack) {
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("id", id)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).deleteImage(), mOkCallBack);
    }

    /**
     * sealpdf is a String sent in a form body, not a File in a multipart part as in
     * fayuanUploadPDF.
     */
    public static void saveSealResult(Context context, String serviceNo, String sealpdf, MOkCallBack mOkCallBack) {
        // serviceNo is sent as serviceNo and sealpdf as sealResult.
        RequestBody requestBody = new FormBody.Builder()
                .add("serviceNo", serviceNo)
                .add("sealResult", sealpdf)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).saveSealResult(), mOkCallBack);
    }

    /**
     * The part filename is fixed as fayuanpdf, so the local name of pdf is never sent.
     */
    public static void fayuanUploadPDF(Context context, String passCode, String serviceNo, File pdf, final MOkCallBack mOkCallBack) {
        // passCode and serviceNo must not be null; a multipart text part cannot hold a null value.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("passCode", passCode)
                .addFormDataPart("serviceNo", serviceNo);
        // The PDF goes as application/octet-stream like every file part here, so no content type
        // marks it as a PDF.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), pdf);
        builder.addFormDataPart("pdf", "fayuanpdf", fileBody);
        OkHttpUtils.MyPost(builder.build(), MyUrl.getInstance(context).fayuanUploadPDF(), mOkCallBack);
    }

    /**
     * 保存日志路径
     *
     * @param context
     * @param appid
     * @param ver
     * @param username
     * @param logs
     * @param errorCode
     * @param callBack
     */
    public static void addlog(Context context, String appid, String ver, String username, String logs, String errorCode, MOkCallBack callBack) {
        // All five values are sent as given. Nothing is trimmed or shortened here, so a long logs
        // string goes up whole.
        RequestBody requestBody = new FormBody.Builder()
                .add("appid", appid)
                .add("ver", ver)
                .add("username", username)
                .add("logs", logs)
                .add("errorCode", errorCode)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).ADDLOG(), callBack);
    }

    /**
     * 查询待删除的印章序列号
     *
     * @param context
     * @param passCode
     * @param sn
     */
    public static void getNeedDeleteSealSN(Context context, String passCode, String sn, MOkCallBack callBack) {
        // Sends the same passCode and sn pair as yzqDeleteSeal but to getNeedDeleteSealSN(). It
        // only asks which serial numbers are due; the deletion itself is a separate call.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("sn", sn)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getNeedDeleteSealSN(), callBack);
    }

    /**
     * 云证签删除印章
     *
     * @param context
     * @param passCode
     * @param sn
     */
    public static void yzqDeleteSeal(Context context, String passCode, String sn, MOkCallBack callBack) {
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .add("sn", sn)
                .build();
        // The method name and the MyUrl getter differ: yzqDeleteSeal posts to deleteSeal().
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).deleteSeal(), callBack);
    }

    /**
     * 配对方式获取body
     *
     * @param passcode
     * @param serviceno
     * @param pushid       华为推送id
     * @param signCertB64  签名证书base64
     * @param encryptCertB64 加密证书base64
     */
    public static void peidui(Context context, String passcode, String serviceno, String pushid,
                              String signCertB64, String encryptCertB64, String deviceType, MOkCallBack callBack) {
        // One of six methods that post to handlerService(). Nothing else in the request marks the
        // operation, so the calls differ only in their fields; here that means pushId, both
        // certificates and deviceType.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passcode)
                .add("serviceNo", serviceno)
                .add("pushId", pushid)
                .add("signCertB64", signCertB64)
                .add("encryptCertB64", encryptCertB64)
                .add("deviceType", deviceType)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).handlerService(), callBack);
    }

    /**
     * 校园云 配对  /  授权
     */
    public static void identityWithPeiDui(Context context, String appid, String blueToothServicerNo,
                                          String xiaoyuanyun,
                                          String signHandledBase64, String encryptHandledBase64, String deviceType,
                                          String name, String idnumber, String iscompany, String phone, String pfxBase64,
                                          MOkCallBack callBack) {
        // Parameters map to keys that do not match their names: appid as passCode,
        // blueToothServicerNo as serviceNo, xiaoyuanyun as pushId, name as certCn, idnumber as
        // name and phone as authSeal. Keep this mapping when changing callers or the argument
        // order.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", appid)
                .add("serviceNo", blueToothServicerNo)
                .add("pushId", xiaoyuanyun)
                .add("signCertB64", signHandledBase64)
                .add("encryptCertB64", encryptHandledBase64)
                .add("deviceType", deviceType)
                .add("certCn", name)
                .add("name", idnumber)
                .add("iscompany", iscompany)
                .add("authSeal", phone)
                .add("pfxBase64", pfxBase64)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).handlerService(), callBack);
    }

    /**
     * 查询证书是否过期
     */
    public static void getCert(Context context, String appid, String blueToothServicerNo,
                               String xiaoyuanyun, String pfxBase64FromCBD,
                               MOkCallBack callBack) {
        // xiaoyuanyun is sent as signCertB64 and pfxBase64FromCBD as encryptCertB64. The keys
        // match peidui's certificate fields, but pushId and deviceType are left out.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", appid)
                .add("serviceNo", blueToothServicerNo)
                .add("signCertB64", xiaoyuanyun)
                .add("encryptCertB64", pfxBase64FromCBD)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).handlerService(), callBack);
    }

    /**
     * 客户用户  签名
     *
     * @param appid               绑定id
     * @param blueToothServicerNo 蓝牙传过来的信息
     * @param xiaoyuanyun         签名数据
     */
    public static void signGongGongZiYuan(Context context, String appid, String blueToothServicerNo,
                                          String xiaoyuanyun, MOkCallBack callBack) {
        // Among the handlerService calls, only this one sends signDataB64, next to the passCode
        // and serviceNo pair all six share.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", appid)
                .add("serviceNo", blueToothServicerNo)
                .add("signDataB64", xiaoyuanyun)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).handlerService(), callBack);
    }

    /**
     * 客户用户  解密
     *
     * @param appid               绑定id
     * @param blueToothServicerNo 蓝牙传过来的信息
     * @param xiaoyuanyun         数据
     */
    public static void decryptGongGongZiYuan(Context context, String appid, String blueToothServicerNo,
                                             String xiaoyuanyun, MOkCallBack callBack) {
        // Carries the data under plainTextB64. Like the signing call, it sends just three fields.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", appid)
                .add("serviceNo", blueToothServicerNo)
                .add("plainTextB64", xiaoyuanyun)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).handlerService(), callBack);
    }

    /**
     * 修改pdf文档的密码
     *
     * @param context
     * @param appid
     * @param blueToothServicerNo
     * @param callBack
     */
    public static void modifyPwdOfSeal(Context context, String appid, String blueToothServicerNo, MOkCallBack callBack) {
        // Sends only the passCode and serviceNo pair common to all handlerService calls, with no
        // field of its own.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", appid)
                .add("serviceNo", blueToothServicerNo)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).handlerService(), callBack);
    }

    /**
     * CA 证书列表
     *
     * @param context
     * @param username
     * @param callBack
     */
    public static void certListQuery(Context context, String username, MOkCallBack callBack) {
        // isEncode is fixed at "1", as in softCertApplyNew, and username is the only value the
        // caller supplies.
        RequestBody requestBody = new FormBody.Builder()
                .add("isEncode", "1")
                .add("username", username)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getCertListQuery(), callBack);
    }

    /**
     * 查询申请产品套餐信息
     *
     * @param context
     * @param appid
     * @param onlinetype
     * @param callBack
     */
    public static void getChargePlanByAppid(Context context, String appid, String onlinetype, MOkCallBack callBack) {
        RequestBody requestBody = new FormBody.Builder()
                .add("appid", appid)
                .add("onlinetype", onlinetype)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getChargePlanByAppid(), callBack);
    }

    /**
     * CA在线申请证书
     */
    public static void softCertApplyNew(Context context, String projectid, String appids, String appcode,
                                        String username, String ghfmc, String ghfnsrsbh, String KEYPAYMONEY,
                                        String BUSINESSPAYMONEY, String SIGNMONEY, String planid, String postponeyears,
                                        String areaCode, MOkCallBack callBack) {
        // Fixed values come first, then the caller's values. Fields added as "" are still sent,
        // present but empty. username is sent twice, as username and as operatorname, and areaCode
        // goes under the upper-case key AREACODE. The divid value is passed through the
        // one-argument URLEncoder.encode, which uses the platform default charset, before FormBody
        // adds it.
        RequestBody requestBody = new FormBody.Builder()
                .add("isEncode", "1")
                .add("TOKENTYPE", "5")
                .add("timeunit", "Y")
                .add("haskey", "0")//0 新开户  1老用户第二次申请
                .add("paytype", "6")
                .add("targetaccount", "101")
                .add("certtypeid", "0")
                .add("divid", URLEncoder.encode("\u4e2a\u4eba"))
                .add("handstatus", "0")
                .add("businesstype", "04")
                .add("projectType", "")
                .add("rechargetele", "")
                .add("requireinvoice", "1")//1需要
                .add("PAYED", "0")
                .add("ghfqylx", "01")//购货方企业类型  01国有企业  02 集体所有制企业 03其他企业
                .add("idcardpath", "")
                .add("unitsignpath", "")
                .add("useremail", "")
                .add("jyptlinkmanpath", "")
                .add("invoicetype", "1")//发票类型0纸质发票1简易电子发票
                .add("ghrdz", "")
                .add("ghfsj", "")
                .add("kaihuhang", "")
                .add("youjitype", "")
                .add("mailtype", "")
                .add("postaddr", "")
                .add("postaddress", "")
                .add("receivename", "")
                .add("receivetel", "")
                .add("usertel", "")
                .add("jgdm", "")
                .add("operatorphone", "")
                .add("identitycard", "")
                .add("signhandledbase64", "")
                .add("projectid", projectid)
                .add("appids", appids)
                .add("appcode", appcode)
                .add("username", username)
                .add("operatorname", username)
                .add("ghfmc", ghfmc)//购货方名称
                .add("ghfnsrsbh", ghfnsrsbh)//购货方纳税人识别号
                .add("KEYPAYMONEY", KEYPAYMONEY)//证书保护费
                .add("BUSINESSPAYMONEY", BUSINESSPAYMONEY)//政务费
                .add("SIGNMONEY", SIGNMONEY)
                .add("planid", planid)//推广方案
                .add("postponeyears", postponeyears)//年限
                .add("AREACODE", areaCode)//所属地区code
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).softCertApply(), callBack);
    }

    /**
     * 微信预支付
     */
    public static void wxPrePayApp(Context context, String acceptno, MOkCallBack callBack) {
        // acceptno is the only field. getPayState sends the same single field to a different
        // endpoint.
        RequestBody requestBody = new FormBody.Builder()
                .add("acceptno", acceptno)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).wxPrePayApp(), callBack);
    }
    /**
     * 获取区域列表
     * @param context
     * @param callBack
     */
    public static void ajaxAreaCode_area(Context context,  MOkCallBack callBack) {
        // fathercode is fixed at "10" and the method takes no value of its own, so every call
        // sends the same body.
        RequestBody requestBody = new FormBody.Builder()
                .add("fathercode", "10")
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).ajaxAreaCode_area(), callBack);
    }
    //获取支付状态
    public static void getPayState(Context context, String acceptno, MOkCallBack callBack) {
        RequestBody requestBody = new FormBody.Builder()
                .add("acceptno", acceptno)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).getPayState(), callBack);
    }

    /**企业处置证书
     *
     * @param context
     * @param sealSn
     * @param callBack
     */
    public static void disposeCert(Context context ,String sealSn, MOkCallBack callBack) {
        RequestBody requestBody = new FormBody.Builder()
                .add("sealSn", sealSn)
                .build();
        // The only method here that goes through MyPostCloud and passes context on to OkHttpUtils
        // as well as to MyUrl. The seal is chosen by the key sealSn, spelled with a lower-case n
        // unlike sealSN elsewhere.
        OkHttpUtils.MyPostCloud(context, requestBody, MyUrl.getInstance(context).disposeCert(), callBack);
    }
    //权限判断
    public static void checkPassCode(Context context,String passCode, MOkCallBack callBack) {
        // passCode is the only field sent, and the result of the check reaches the caller only
        // through callBack.
        RequestBody requestBody = new FormBody.Builder()
                .add("passCode", passCode)
                .build();
        OkHttpUtils.MyPost(requestBody, MyUrl.getInstance(context).checkPassCode(), callBack);
    }
}

/*
 * Wraps server calls as static methods that turn string arguments into an OkHttp request body and
 * hand it, with an endpoint constant from MyUrl and the caller's MOkCallBack, to
 * OkHttpUtils.MyPost. Most bodies are URL-encoded forms built with FormBody. The upload methods
 * build multipart forms that stream local files as application/octet-stream, and a few methods
 * pass a caller-built address to OkHttpUtils.MyGet instead. The class has no fields, so calls
 * share no state and need no fixed order, though most of them send a passCode that the caller must
 * already hold. Every method except downloadfile returns void and leaves the response to the
 * callback; downloadfile only builds a query address.
 */
package com.wk.mobilesign.http;

import android.content.Context;
import android.text.TextUtils;

import com.wk.mobilesignaar.session.Setting;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SendRequest {

    /**
     * 发送验证码
     *
     * @param phoneNumber 手机号
     * @param deviceCode  设备号
     * @param appid       应用ID
     * @param validate    人机验证
     * @param back
     */
    public static void CODES(String phoneNumber, String deviceCode, String appid, String validate, MOkCallBack back) {
        // Posts four form fields to MyUrl.CODES, and the outcome reaches the caller only through
        // back. The validate argument is sent under its own key beside the phone number, device
        // code and appid.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("phoneNumber", phoneNumber)
                .add("deviceCode", deviceCode)
                .add("appid", appid)
                .add("validate", validate)
                .build(), MyUrl.CODES, back);
    }

    /**
     * 获取邮件验证码
     *
     * @param email
     * @param deviceCode
     * @param back
     */
    public static void getMailCodes(String email, String deviceCode, MOkCallBack back) {
        // Follows the same pattern as CODES but is keyed by email, and sends no appid or validate
        // field.
        OkHttpUtils.MyPost(new FormBody.Builder()
                        .add("email", email)
                        .add("deviceCode", deviceCode)
                        .build()
                , MyUrl.GETMAILCODES, back);
    }

    /**
     * 用户注册接口
     *
     * @param phoneNumber
     * @param verifyCode
     * @param userPwd
     * @param back
     */
    public static void Register(String phoneNumber, String verifyCode, String userPwd, MOkCallBack back) {
        // The password goes out as the userPwd form value exactly as passed. Apart from the form
        // encoding that FormBody applies, no hashing or other transformation happens in this
        // method.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("phoneNumber", phoneNumber)
                .add("verifyCode", verifyCode)
                .add("userPwd", userPwd)
                .build(), MyUrl.REGUSER, back);
    }

    /**
     * 企业用户注册接口
     *
     * @param email
     * @param emailVerifyCode
     * @param userPwd
     * @param companyName
     * @param back
     */
    public static void regCompany(String email, String emailVerifyCode, String userPwd, String companyName, MOkCallBack back) {
        // Company registration is keyed by email rather than phone, and its code travels under
        // emailVerifyCode instead of verifyCode. The two registration calls are therefore not
        // interchangeable.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("email", email)
                .add("emailVerifyCode", emailVerifyCode)
                .add("userPwd", userPwd)
                .add("companyName", companyName)
                .build(), MyUrl.REGCOMPANY, back);
    }

    /**
     * 登录接口
     *
     * @param account
     * @param userPwd
     * @param deviceCode
     * @param appid
     * @param back
     */
    public static void Login(String account, String userPwd, String deviceCode, String appid, MOkCallBack back) {
        // The account argument is sent under the key pnoraccount. The wire format is fixed by
        // these key strings, not by the parameter names, so renaming a parameter is harmless but
        // editing a key string changes the request.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("pnoraccount", account)
                .add("userPwd", userPwd)
                .add("deviceCode", deviceCode)
                .add("appid", appid)
                .build(), MyUrl.LOGIN, back);
    }

    /**
     * 通过passCode登录接口
     *
     * @param passCode
     * @param back
     */
    public static void LoginPassCode(String passCode, MOkCallBack back) {
        // Sends only the passCode. Most later methods in this class send the same passCode field
        // as their first entry.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .build(), MyUrl.LOGINPASSCODE, back);
    }

    /**
     * 验证验证码是否正确
     *
     * @param phone
     * @param verifyCode
     * @param mail
     * @param back
     */
    public static void verifyCode(String phone, String verifyCode, String mail, MOkCallBack back) {
        // Both the phone and mail fields are added on every call. Their keys here are phone and
        // mail, unlike the phoneNumber key used by CODES and Register.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("phone", phone)
                .add("verifyCode", verifyCode)
                .add("mail", mail)
                .build(), MyUrl.VERIFYCODE, back);
    }

    /**
     * 忘记密码
     */
    public static void findBackPwd(String phoneNumber, String verifyCode, String newPassword, String mail, String appid, MOkCallBack back) {
        // Sends the phone under phoneNumber and the replacement password under newPassword,
        // together with the code, mail and appid. The key names differ from those in verifyCode,
        // which uses phone.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("phoneNumber", phoneNumber)
                .add("verifyCode", verifyCode)
                .add("newPassword", newPassword)
                .add("mail", mail)
                .add("appid", appid)
                .build(), MyUrl.FINDBACKPWD, back);
    }

    /**
     * @param passCode
     * @param phoneNumber
     * @param idCard
     * @param name
     * @param userIdentity
     * @param checkRealId
     * @param companyMail
     * @param isCompany
     * @param companyName
     * @param appid
     * @param back
     */
    public static void updateUser(String passCode, String phoneNumber, String idCard, String name, String userIdentity, String checkRealId,
                                  String companyMail, String isCompany, String companyName, String appid, MOkCallBack back) {
        // Sends ten profile fields in one form. Two keys are lowercase and differ from their
        // parameters: companyMail goes out as companymail and isCompany as iscompany. Flags such
        // as isCompany and checkRealId are plain strings, so the caller decides their exact text.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("phoneNumber", phoneNumber)
                .add("idCard", idCard)
                .add("name", name)
                .add("userIdentity", userIdentity)
                .add("checkRealId", checkRealId)
                .add("companymail", companyMail)
                .add("iscompany", isCompany)
                .add("companyName", companyName)
                .add("appid", appid)
                .build(), MyUrl.UPDATEUSER, back);
    }


    /**
     * 获取用户信息
     *
     * @param url
     * @param back
     */
    public static void getUserInfo(String url, MOkCallBack back) {
        // No body is built here. The url must already be the complete request address, including
        // any query values, and it is handed unchanged to MyGet.
        OkHttpUtils.MyGet(url, back);
    }

    /**
     * 绑定证书
     *
     * @param phoneNumber
     * @param email
     * @param signCertB64
     * @param deviceType
     * @param authSeal
     * @param phoneDeviceSN
     * @param back
     */
    public static void bindingCertCn(String phoneNumber, String email, String signCertB64,
                                     String deviceType, String authSeal, String phoneDeviceSN, MOkCallBack back) {
        // Binds by phone number and email. signCertB64, authSeal and phoneDeviceSN are added
        // exactly as given, and no Base64 or other encoding step happens in this method.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("phoneNumber", phoneNumber)
                .add("email", email)
                .add("signCertB64", signCertB64)
                .add("deviceType", deviceType)
                .add("authSeal", authSeal)
                .add("phoneDeviceSN", phoneDeviceSN)
                .build(), MyUrl.BINDINGCERTCN, back);
    }

    /**
     * 通过passCode绑定证书
     *
     * @param passCode
     * @param signCertB64
     * @param deviceType
     * @param authSeal
     * @param phoneDeviceSN
     * @param back
     */
    public static void bindingCertCnByPassCode(String passCode, String signCertB64,
                                               String deviceType, String authSeal, String phoneDeviceSN, String jiamiCert, MOkCallBack back) {
        // Unlike bindingCertCn, this variant identifies the user by passCode instead of phone and
        // email. It also sends an extra value, jiamiCert, under the lowercase key jiamicert.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("signCertB64", signCertB64)
                .add("deviceType", deviceType)
                .add("authSeal", authSeal)
                .add("phoneDeviceSN", phoneDeviceSN)
                .add("jiamicert", jiamiCert)
                .build(), MyUrl.BINDINGCERTCNBYPASSCODE, back);
    }

    /**
     * 保存日志
     *
     * @param passCode
     * @param type
     * @param descript
     * @param typeFlag
     * @param certFlag
     * @param signFlag
     * @param back
     */
    public static void addLog(String passCode, String type, String descript,
                              String typeFlag, String certFlag, String signFlag, MOkCallBack back) {
        // The three flag parameters go out under the all-lowercase keys typeflag, certflag and
        // signflag, while type and descript keep their own names.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("type", type)
                .add("descript", descript)
                .add("typeflag", typeFlag)
                .add("certflag", certFlag)
                .add("signflag", signFlag)
                .build(), MyUrl.ADDLOG, back);
    }

    /**
     * 获取日志列表
     *
     * @param passCode
     * @param back
     */
    public static void getLogList(String passCode, String qryType, String pageNum, String pageSize, MOkCallBack back) {
        // Paging values are strings sent unchanged, so the caller formats them. For example,
        // pageNum "1" with pageSize "20" is sent as exactly that text.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("qryType", qryType)
                .add("pageNum", pageNum)
                .add("pageSize", pageSize)
                .build(), MyUrl.GETLOGLIST, back);
    }

    /**
     * 获取印章列表
     *
     * @param passCode
     * @param back
     */
    public static void getSealDetailList(String passCode, MOkCallBack back) {
        // Sends only the passCode, so the server decides from that value alone which seals to
        // list.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .build(), MyUrl.GETSEALDETAILLIST, back);
    }

    /**
     * 通过证书获取印章
     *
     * @param passCode
     * @param back
     */
    public static void getSealDetailByCertCn(String passCode, String certCn, MOkCallBack back) {
        // Adds certCn to the passCode. getSealDetailByUser sends the same two keys, and only the
        // endpoint constant distinguishes the two lookups.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("certCn", certCn)
                .build(), MyUrl.GETSEALDETAILBYCERTCN, back);
    }

    /**
     * 保存印章
     *
     * @param passCode
     * @param sealName
     * @param picPath
     * @param sealTypeId
     * @param sealSn
     * @param sealBase64
     * @param deviceSn
     * @param certCn
     * @param sealAuthId
     * @param back
     */
    public static void saveSeal(String passCode, String sealName,
                                String picPath, String sealTypeId, String sealSn,
                                String sealBase64, String deviceSn, String certCn,
                                String sealAuthId, MOkCallBack back) {
        // Several keys are spelled differently from their parameters: sealType.id is a dotted
        // name, and sealSN, deviceSN and certCN use uppercase suffixes. These exact strings reach
        // the server, so they must not be normalised.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("sealName", sealName)
                .add("picPath", picPath)
                .add("sealType.id", sealTypeId)
                .add("sealSN", sealSn)
                .add("sealBase64", sealBase64)
                .add("deviceSN", deviceSn)
                .add("certCN", certCn)
                .add("sealAuthId", sealAuthId)
                .build(), MyUrl.SAVESEAL, back);
    }

    /**
     * 获取印章授权列表
     *
     * @param passCode
     * @param pageNum
     * @param pageSize
     * @param back
     */
    public static void getMySealAuth(String passCode, String pageNum, String pageSize, MOkCallBack back) {
        // Paging values are passed through as strings, in the same way as in getLogList.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("pageNum", pageNum)
                .add("pageSize", pageSize)
                .build(), MyUrl.GETMYSEALAUTH, back);
    }

    /**
     * 获取授权印章日志
     *
     * @param passCode
     * @param sealSn
     * @param sealId
     * @param toUserId
     * @param sealAuthId
     * @param back
     */
    public static void getSealAuthLog(String passCode, String sealSn,
                                      String sealId, String toUserId,
                                      String sealAuthId, MOkCallBack back) {
        // Sends sealSn under the key sealSN, alongside the seal, target user and authorisation
        // ids.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("sealSN", sealSn)
                .add("sealId", sealId)
                .add("toUserId", toUserId)
                .add("sealAuthId", sealAuthId)
                .build(), MyUrl.GETSEALAUTHLOG, back);
    }

    /**
     * @param files 文件，可多个
     * @param back
     */
    public static void uploadFiles(Context context, List<File> files, MOkCallBack back) {
        // Each file becomes its own multipart part named DocToPdf, carrying its own file name. The
        // list must hold at least one file, because MultipartBody.Builder.build() throws
        // IllegalStateException when no part was added.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        //设置消息体类型为表单
        builder.setType(MultipartBody.FORM);
        // Each File is only wrapped here, not read. OkHttp reads the contents when the request
        // body is written, so the file must still exist at that point.
        for (File file : files) {
            //application/octet-stream为二进制数据的MIME类型
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            //文件form-data中name固定为DocToPdf
            builder.addFormDataPart("DocToPdf", file.getName(), fileBody);
        }

        // The address does not come from MyUrl: it is the stored d2pUrl setting with the text d2p
        // appended directly. No separator is inserted, so the stored value must already end with
        // one.
        OkHttpUtils.MyPost(builder.build(), Setting.getSetting(context, "d2pUrl") + "d2p", back);
    }

    /**
     * 图片转pdf
     *
     * @param passCode
     * @param files
     * @param back
     */
    public static void uploadImgFiles(String passCode, List<File> files, MOkCallBack back) {
        // Unlike uploadFiles, a passCode part is added before any file. An empty file list
        // therefore still yields a valid one-part body.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("passCode", passCode);
        // Every image is sent under the same repeated part name, file, and keeps its own disk name
        // as the part's file name.
        for (File file : files) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            builder.addFormDataPart("file", file.getName(), fileBody);
        }
        OkHttpUtils.MyPost(builder.build(), MyUrl.imgToPdf, back);
    }

    /**
     * 印章授权
     *
     * @param tSealDetailId
     * @param passCode
     * @param sealId
     * @param toUserName
     * @param toUserPhoneNumber
     * @param authCode
     * @param authStart
     * @param authEnd
     * @param back
     */
    public static void sealAuth(String tSealDetailId, String passCode,
                                String sealId, String toUserName,
                                String toUserPhoneNumber, String authCode,
                                String authStart, String authEnd, MOkCallBack back) {
        // tSealDetailId is the first parameter but is added last, under tSealDetail.id. Callers
        // passing arguments by position must follow the signature order, not the field order. The
        // dotted keys seal.id and toUser.name must stay exact. authStart and authEnd are sent as
        // the caller formatted them.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("seal.id", sealId)
                .add("toUser.name", toUserName)
                .add("toUser.phoneNumber", toUserPhoneNumber)
                .add("authCode", authCode)
                .add("authStart", authStart)
                .add("authEnd", authEnd)
                .add("tSealDetail.id", tSealDetailId)
                .build(), MyUrl.SEALAUTH, back);
    }

    /**
     * 获取印章
     *
     * @param passCode
     * @param certCn
     * @param back
     */
    public static void getSealDetailByUser(String passCode, String certCn, MOkCallBack back) {
        // Sends the same passCode and certCn fields as getSealDetailByCertCn. Only
        // MyUrl.GETSEALDETAILBYUSER differs, so swapping the two methods silently changes which
        // lookup runs.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("certCn", certCn)
                .build(), MyUrl.GETSEALDETAILBYUSER, back);
    }

    /**
     * 获取该用户印章使用的各种统计数据
     *
     * @param url
     * @param back
     */
    public static void getSealUseRecord(String url, MOkCallBack back) {
        // The caller builds the whole address, including any query, and this method only forwards
        // it to MyGet.
        OkHttpUtils.MyGet(url, back);
    }


    /**
     * Like getSealUseRecord, this passes a caller-built address straight to MyGet. Nothing in this
     * method fixes which endpoint is reached.
     */
    public static void getSealAuth1(String url, MOkCallBack back) {
        OkHttpUtils.MyGet(url, back);
    }

    /**
     * 保存印章授权日志
     *
     * @param passCode
     * @param userId
     * @param sealSn
     * @param sealFileName
     * @param back
     */
    public static void saveSealAuthLog(String passCode, String userId, String sealSn, String sealFileName, MOkCallBack back) {
        // userId goes out under the dotted key user.id and sealSn under sealSN.
        OkHttpUtils.MyPost(new FormBody.Builder()
                        .add("passCode", passCode)
                        .add("user.id", userId)
                        .add("sealSN", sealSn)
                        .add("sealFileName", sealFileName)
                        .build()
                , MyUrl.SAVESEALAUTHLOG, back);
    }

    /**
     * 通过印章SN获取印章使用次数
     *
     * @param passCode
     * @param sealSn
     * @param back
     */
    public static void getSealCountBySn(String passCode, String sealSn, MOkCallBack back) {
        // Sends sealSn under the key sealSN, matching the spelling used by saveSeal and
        // getSealAuthLog.
        OkHttpUtils.MyPost(new FormBody.Builder()
                        .add("passCode", passCode)
                        .add("sealSN", sealSn)
                        .build()
                , MyUrl.GETSEALCOUNTBYSN, back);
    }

    /**
     * @param oldPassword
     * @param newPassword
     * @param passCode
     * @param verifyCode
     * @param phoneNumber
     * @param appid
     * @param back
     */
    public static void changePwd(String oldPassword, String newPassword, String passCode, String verifyCode, String phoneNumber, String appid, MOkCallBack back) {
        // Adds a literal _method field with the value patch as its first entry. The request itself
        // still goes through MyPost, so this field is the only place the method name appears. Both
        // oldPassword and verifyCode are included on every call.
        OkHttpUtils.MyPost(new FormBody.Builder()
                        .add("_method", "patch")
                        .add("oldPassword", oldPassword)
                        .add("newPassword", newPassword)
                        .add("passCode", passCode)
                        .add("verifyCode", verifyCode)
                        .add("phoneNumber", phoneNumber)
                        .add("appid", appid)
                        .build()
                , MyUrl.CHANGEPWD, back);
    }

    /**
     * 修改印章授权状态
     *
     * @param passCode
     * @param status
     * @param id
     * @param back
     */
    public static void updateSealAuthStatus(String passCode, String status, String id, MOkCallBack back) {
        // status and id are strings, so the caller supplies their exact text.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("status", status)
                .add("id", id)
                .build(), MyUrl.UPDATESEALAUTHSTATUS, back);
    }

    /**
     * 扫码签署
     *
     * @param serviceNo
     * @param phoneNumber
     * @param mail
     * @param signature
     * @param back
     */
    public static void qrCodeSign(String serviceNo, String phoneNumber, String mail, String signature, String getpdfrpoto, MOkCallBack back) {
        // The argument names do not match the keys: phoneNumber fills passCode, mail fills certCn
        // and getpdfrpoto fills bakkey. Callers must map their values by key, not by parameter
        // name.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("serviceNo", serviceNo)
                .add("passCode", phoneNumber)
                .add("certCn", mail)
                .add("signature", signature)
                .add("bakkey", getpdfrpoto)
                .build(), MyUrl.QRCODESIGN, back);
    }

    /**
     * 查询文件数据
     *
     * @param passCode
     * @param pageNum
     * @param pageSize
     * @param back
     */
    public static void qryFileBanklist(String passCode, String pageNum, String pageSize, MOkCallBack back) {
        // Posts to MyUrl.MyFileData with the usual passCode and string paging fields.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("pageNum", pageNum)
                .add("pageSize", pageSize)
                .build(), MyUrl.MyFileData, back);
    }

    /**
     * 文件哈希上传
     *
     * @param passCode
     * @param bankHash
     * @param bankPath
     */
    public static void uploadFileBank(String passCode, String bankHash, String bankPath, String bankId, String fileBankLogId, String filename, MOkCallBack okCallBack) {
        // Starts with three parts that are present on every call: passCode, fileHash (taken from
        // bankHash) and fileBankLogId. The file part and id part added below are optional.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("passCode", passCode)
                .addFormDataPart("fileHash", bankHash)
                .addFormDataPart("fileBankLogId", fileBankLogId);
        // With a null or empty bankPath no file part is sent, and the request carries only the
        // hash and ids.
        if (!TextUtils.isEmpty(bankPath)) {
            File file = new File(bankPath);
            // A caller-supplied filename takes precedence. Only when it is null or empty is the
            // name taken from the path, with every occurrence of the marker text removed; for
            // example, a path ending in report解密明文.pdf yields report.pdf.
            if (filename == null || TextUtils.isEmpty(filename)) {
                filename = file.getName();
                if (filename.contains("解密明文"))
                    filename = filename.replace("解密明文", "");
            }
            // The part's file name is the chosen filename, which may differ from the name on disk,
            // while the bytes are streamed from bankPath.
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            builder.addFormDataPart("fileBankFile", filename, fileBody);
        }
        // id is added only when bankId is non-empty. An empty bankId leaves the field out entirely
        // instead of sending a blank value.
        if (!TextUtils.isEmpty(bankId)) {
            builder.addFormDataPart("id", bankId);
        }

        OkHttpUtils.MyPost(builder.build(), MyUrl.UPLOADFILEBANK, okCallBack);
    }

    /**
     * 文件哈希上传
     *
     * @param passCode
     * @param bankHash
     * @param bankPath
     */
    public static void uploadFileBank(String passCode, String bankHash, String bankPath, String bankId, String fileBankLogId, String filename, String isread, MOkCallBack okCallBack) {
        // Builds the same body as the six-argument overload, with one extra optional isRead part.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("passCode", passCode)
                .addFormDataPart("fileHash", bankHash)
                .addFormDataPart("fileBankLogId", fileBankLogId);
        if (!TextUtils.isEmpty(bankPath)) {
            File file = new File(bankPath);
            // Uses the same name rule as the six-argument overload: an explicit filename wins, and
            // otherwise the disk name is used with the marker text stripped.
            if (filename == null || TextUtils.isEmpty(filename)) {
                filename = file.getName();
                if (filename.contains("解密明文"))
                    filename = filename.replace("解密明文", "");
            }
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            builder.addFormDataPart("fileBankFile", filename, fileBody);
        }
        if (!TextUtils.isEmpty(bankId)) {
            builder.addFormDataPart("id", bankId);
        }

//        是否阅读
        if (!TextUtils.isEmpty(isread)) {
            // isRead is added only for a non-empty isread. With a null or empty value, this
            // overload builds exactly what the six-argument one does.
            builder.addFormDataPart("isRead", isread);
        }

        OkHttpUtils.MyPost(builder.build(), MyUrl.UPLOADFILEBANK, okCallBack);
    }

    /**
     * 删除文件
     *
     * @param passCode
     * @param filebankId
     * @param back
     */
    public static void delBankfile(String passCode, String filebankId, MOkCallBack back) {
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("id", filebankId)
                .build(), MyUrl.DELBANKFILE, back);
    }

    /**
     * 文件下载地址
     *
     * @param passCode
     * @param filebankId
     * @return
     */
    public static String downloadfile(String passCode, String filebankId) {
        // No request is made: the method only concatenates the query. passCode and filebankId are
        // appended as given, with no encoding applied here. For example, passCode abc and id 42
        // give DOWNLOADFILE followed by ?passCode=abc&id=42.
        return MyUrl.DOWNLOADFILE + "?passCode=" + passCode + "&id=" + filebankId;
    }

    /**
     * 重命名文件
     *
     * @param passCode
     * @param fileBankid
     * @param filename
     * @param back
     */
    public static void renameFile(String passCode, String fileBankid, String filename, MOkCallBack back) {
        // The new name travels under fileShowName and the file under id. Only the name shown by
        // the server is changed, not any local file.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("id", fileBankid)
                .add("fileShowName", filename)
                .build(), MyUrl.RENAMEFILE, back);
    }

    /**
     * 文件分享
     *
     * @param passCode
     * @param id
     * @param phonenum
     * @param back
     */
    public static void shareFile(String passCode, String id, String phonenum, MOkCallBack back) {
        // id is sent under fileBankId and phonenum under phoneNums. The phonenum string is passed
        // whole, so any list format is up to the caller.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("fileBankId", id)
                .add("phoneNums", phonenum)
                .build(), MyUrl.SHAREFILE, back);
    }

    /**
     * 分享文件查询
     *
     * @param passCode
     * @param pageNum
     * @param pageSize
     * @param back
     */
    public static void getShareFile(String passCode, String pageNum, String pageSize, MOkCallBack back) {
        // Uses the same paging scheme as qryFileBanklist, but posts to MyUrl.GETSHAREFILE.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("pageNum", pageNum)
                .add("pageSize", pageSize)
                .build(), MyUrl.GETSHAREFILE, back);
    }

    /**
     * 获取未读文件
     *
     * @param passCode
     * @param back
     */
    public static void getShareUnReadCount(String passCode, MOkCallBack back) {
        // Sends only passCode. The count is read from the callback's response.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .build(), MyUrl.GETSHAREUNREADCOUNT, back);
    }

    /**
     * 设置文件已读
     *
     * @param passCode
     * @param id
     * @param back
     */
    public static void setRead(String passCode, String id, MOkCallBack back) {
        // Marks one file by id. Unlike readNews, the key here is id rather than messageId.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .add("id", id)
                .build(), MyUrl.SETREAD, back);
    }

    /**
     * 获取模板列表
     *
     * @param back
     */
    public static void getTemplateByKind(MOkCallBack back) {
        // Posts a form with no fields at all, so nothing in the request identifies the user or the
        // kind.
        OkHttpUtils.MyPost(new FormBody.Builder().build(), MyUrl.GETTEMPLATEBYKIND, back);
    }

    /**
     * 扫码接收转发文件
     *
     * @param shareId
     * @param phonenum
     * @param back
     */
    public static void getShareId(String shareId, String phonenum, MOkCallBack back) {
        // shareId travels as id, and phonenum travels under the plural key phoneNums, as in
        // shareFile.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("id", shareId)
                .add("phoneNums", phonenum)
                .build(), MyUrl.GETSHAREID, back);
    }

    /**
     * 微信登录接口
     *
     * @param code
     * @param deviceCode
     * @param wxid
     * @param back
     */
    public static void wxLogin(String code, String deviceCode, String wxid, MOkCallBack back) {
        // wxid is sent under the key aid here, while regOrBind sends the same kind of value under
        // wxid.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("code", code)
                .add("deviceCode", deviceCode)
                .add("aid", wxid)
                .build(), MyUrl.WXLOGIN, back);
    }


    /**
     * 解除微信绑定
     *
     * @param passCode
     * @param back
     */
    public static void unBindWx(String passCode, MOkCallBack back) {
        // Sends only passCode, with the same one-field shape as LoginPassCode.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("passCode", passCode)
                .build(), MyUrl.UNBINDWX, back);
    }

    /**
     * 微信注册或绑定接口
     *
     * @param phone
     * @param code
     * @param userPwd
     * @param wxid
     * @param appid
     * @param back
     */
    public static void regOrBind(String phone, String code, String userPwd, String wxid, String appid, MOkCallBack back) {
        // Combines registration fields (phoneNumber, verifyCode, userPwd) with wxid and appid in
        // one request.
        OkHttpUtils.MyPost(new FormBody.Builder()
                .add("phoneNumber", phone)
                .add("verifyCode", code)
                .add("userPwd", userPwd)
                .add("wxid", wxid)
                .add("appid", appid)
                .build(), MyUrl.REGORBIND, back);
    }

    /**
     * 注销用户接口
     *
     * @param passCode
     * @param back
     */
    public static void logoff(String passCode, MOkCallBack back) {
        // The passCode argument is handed to MyGet as the request address itself, so the caller
        // must pass a complete address in this parameter.
        OkHttpUtils.MyGet(passCode, back);
    }

    /**
     * 图片印章查询接口
     *
     * @param passCode
     * @param back
     */
    public static void sealImageQuery(String passCode, MOkCallBack back) {
        // Each of the following passCode-only queries differs solely in its MyUrl constant.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .build(), MyUrl.SEALIMAGEQUERY, back);
    }

    /**
     * 更新印章使用次数
     *
     * @param passCode
     * @param id
     * @param back
     */
    public static void updateImageSealCount(String passCode, String id, MOkCallBack back) {
        // id names the image seal whose count is changed. No count value is sent, so the new count
        // comes from the server's side.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .add("id", id)
                .build(), MyUrl.UPDATEIMAGESEALCOUNT, back);
    }

    /**
     * 获取二维码
     *
     * @param passCode
     * @param back
     */
    public static void getQRCode(String passCode, MOkCallBack back) {
        // Sends only passCode and reads the result from the callback.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .build(), MyUrl.GETQRCODE, back);
    }

    /**
     * 按分组查询好友
     *
     * @param passCode
     * @param back
     */
    public static void queryFriendByGroup(String passCode, MOkCallBack back) {
        // Sends only passCode, the same body as queryFriendGroup but to a different endpoint.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .build(), MyUrl.QUERYFRIENDBYGROUP, back);
    }

    /**
     * 查询好友分组
     *
     * @param passCode
     * @param back
     */
    public static void queryFriendGroup(String passCode, MOkCallBack back) {
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .build(), MyUrl.QUERYFRIENDGROUP, back);
    }

    /**
     * 添加好友分组
     *
     * @param passCode
     * @param name
     * @param back
     */
    public static void addFriendGroup(String passCode, String name, MOkCallBack back) {
        // Creates a group from name alone; the group id is not sent, so it comes from the server's
        // side.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .add("name", name)
                .build(), MyUrl.ADDFRIENDGROUP, back);
    }

    /**
     * 更新好友分组
     *
     * @param passCode
     * @param id
     * @param name
     * @param back
     */
    public static void updateFriendGroup(String passCode, String id, String name, MOkCallBack back) {
        // Like addFriendGroup, but also identifies the group by id.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .add("id", id)
                .add("name", name)
                .build(), MyUrl.UPDATEFRIENDGROUP, back);
    }

    /**
     * 删除好友分组
     *
     * @param passCode
     * @param id
     * @param back
     */
    public static void deleteFriendGroup(String passCode, String id, MOkCallBack back) {
        // Deletes the group identified by id.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .add("id", id)
                .build(), MyUrl.DELETEFRIENDGROUP, back);
    }

    /**
     * 好友分组排序
     *
     * @param passCode
     * @param data
     * @param back
     */
    public static void orderFriendGroup(String passCode, String data, MOkCallBack back) {
        // data is sent whole under the key ids, so the caller must already have joined the group
        // ids in whatever form the server reads.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .add("ids", data)
                .build(), MyUrl.ORDERFRIENDGROUP, back);
    }

    /**
     * 添加好友
     *
     * @param passCode
     * @param phoneNumber
     * @param name
     * @param groupId
     * @param iconId
     * @param back
     */
    public static void addFriend(String passCode, String phoneNumber, String name, String groupId, String iconId, MOkCallBack back) {
        // phoneNumber is sent as phoneNum and iconId as localHeaderImg. No id is sent here, unlike
        // updateFriend.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .add("phoneNum", phoneNumber)
                .add("name", name)
                .add("groupId", groupId)
                .add("localHeaderImg", iconId)
                .build(), MyUrl.ADDFRIEND, back);
    }

    /**
     * 修改好友
     *
     * @param passCode
     * @param id
     * @param phoneNumber
     * @param name
     * @param groupId
     * @param iconId
     * @param back
     */
    public static void updateFriend(String passCode, String id, String phoneNumber, String name, String groupId, String iconId, MOkCallBack back) {
        // Same keys as addFriend, plus id to select the friend being changed.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .add("id", id)
                .add("phoneNum", phoneNumber)
                .add("name", name)
                .add("groupId", groupId)
                .add("localHeaderImg", iconId)
                .build(), MyUrl.UPDATEFRIEND, back);
    }

    /**
     * 删除好友
     *
     * @param passCode
     * @param id
     * @param back
     */
    public static void deleteFriend(String passCode, String id, MOkCallBack back) {
        // Removes the friend identified by id; the key layout matches deleteFriendGroup.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .add("id", id)
                .build(), MyUrl.DELETEFRIEND, back);
    }

    /**
     * 分享文件给好友
     *
     * @param passCode
     * @param phoneNumbers
     * @param shareType
     * @param fileId
     * @param back
     */
    public static void shareFileToFriend(String passCode, String phoneNumbers, int shareType, String fileId, MOkCallBack back) {
        // shareType is an int converted to decimal text by concatenation, so 1 is sent as "1".
        // fileId is sent under id.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .add("phoneNums", phoneNumbers)
                .add("shareType", shareType + "")
                .add("id", fileId)
                .build(), MyUrl.SHAREFILETOFRIEND, back);
    }

    /**
     * 查询文件的权限
     *
     * @param passCode
     * @param fileId
     * @param back
     */
    public static void checkFileAuth(String passCode, String fileId, MOkCallBack back) {
        // Asks about one file by fileId. Note the key is fileId here, not the id used by setRead.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .add("fileId", fileId)
                .build(), MyUrl.CHECKFILEAUTH, back);
    }

    /**
     * 文件哈希上传
     *
     * @param passCode
     * @param bankHash
     * @param bankPath
     */
    public static void uploadFileBank2(String passCode, String bankHash, String bankPath, String bankId, String fileBankLogId, String filename, MOkCallBack okCallBack) {
        // Builds the same form as the six-argument uploadFileBank and posts to the same
        // MyUrl.UPLOADFILEBANK. The two methods stay interchangeable only while their bodies
        // match.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("passCode", passCode)
                .addFormDataPart("fileHash", bankHash)
                .addFormDataPart("fileBankLogId", fileBankLogId);

        if (!TextUtils.isEmpty(bankPath)) {
            File file = new File(bankPath);
            // Uses the same filename fallback: the disk name with the marker text removed, used
            // only when no filename is given.
            if (filename == null || TextUtils.isEmpty(filename)) {
                filename = file.getName();
                if (filename.contains("解密明文"))
                    filename = filename.replace("解密明文", "");
            }
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            builder.addFormDataPart("fileBankFile", filename, fileBody);
        }
        // Adds id only for a non-empty bankId, so new uploads and updates of an existing entry
        // share this method.
        if (!TextUtils.isEmpty(bankId)) {
            builder.addFormDataPart("id", bankId);
        }

        OkHttpUtils.MyPost(builder.build(), MyUrl.UPLOADFILEBANK, okCallBack);
    }

    /**
     * 文件哈希上传
     *
     * @param passCode
     * @param bankHash
     * @param bankPath
     */
    public static void uploadFileBankDirect(String passCode, String bankHash, String bankPath, String bankId, String fileBankLogId, String filename, String userId, String isAuth, String isApply, MOkCallBack okCallBack) {
        // Adds isAuth, userId and isApply on every call, on top of the three usual fields. Unlike
        // the optional isRead in the other overload, these three are always in the body.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("passCode", passCode)
                .addFormDataPart("fileHash", bankHash)
                .addFormDataPart("fileBankLogId", fileBankLogId)
                .addFormDataPart("isAuth", isAuth)
                .addFormDataPart("userId", userId)
                .addFormDataPart("isApply", isApply);

        if (!TextUtils.isEmpty(bankPath)) {
            File file = new File(bankPath);
            // Applies the same rule as the other upload methods: a caller's filename wins,
            // otherwise the marker text is stripped from the disk name.
            if (filename == null || TextUtils.isEmpty(filename)) {
                filename = file.getName();
                if (filename.contains("解密明文"))
                    filename = filename.replace("解密明文", "");
            }
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            builder.addFormDataPart("fileBankFile", filename, fileBody);
        }
        if (!TextUtils.isEmpty(bankId)) {
            builder.addFormDataPart("id", bankId);
        }

        OkHttpUtils.MyPost(builder.build(), MyUrl.UPLOADFILEBANK, okCallBack);
    }

    /**
     * 获取消息列表
     *
     * @param passCode
     * @param pageNum
     * @param pageSize
     * @param back
     */
    public static void getMewsList(String passCode, int pageNum, int pageSize, MOkCallBack back) {
        // pageNum and pageSize are ints here and become decimal text by concatenation; for
        // example, 2 becomes "2". The other paging calls in this class take strings.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .add("pageNum", pageNum + "")
                .add("pageSize", pageSize + "")
                .build(), MyUrl.NewsList, back);
    }

    /**
     * 消息 同意/拒绝
     *
     * @param passCode
     * @param messageId
     * @param status
     * @param back
     */
    public static void handleNews(String passCode, String messageId, int status, MOkCallBack back) {
        // messageId is already a String, so appending "" changes nothing except that a null
        // messageId becomes the text "null". status is an int sent as its decimal text.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .add("messageId", messageId + "")
                .add("status", status + "")
                .build(), MyUrl.HandelNew, back);
    }

    /**
     * 消息 已读
     *
     * @param passCode
     * @param messageId
     * @param back
     */
    public static void readNews(String passCode, String messageId, MOkCallBack back) {
        // The same concatenation means a null messageId is sent as the text "null" rather than
        // being left out.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .add("messageId", messageId + "")
                .build(), MyUrl.ReadNew, back);
    }

    /**
     * 首页文件
     *
     * @param passCode
     * @param back
     */
    public static void getFileIndexData(String passCode, MOkCallBack back) {
        // Sends only passCode to MyUrl.FileIndexData.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .build(), MyUrl.FileIndexData, back);
    }

    /**
     * 收取的文件分享
     *
     * @param passCode
     * @param pageNum
     * @param pageSize
     * @param userId
     * @param back
     */
    public static void getReceiveFileData(String passCode, String pageNum,
                                          String pageSize, String userId, MOkCallBack back) {
        // userId is sent under fromUserId, alongside string paging values as in getShareFile.
        OkHttpUtils.MyPost(new FormBody.Builder().add("passCode", passCode)
                .add("pageNum", pageNum)
                .add("pageSize", pageSize)
                .add("fromUserId", userId)
                .build(), MyUrl.MyReceiveFileData, back);
    }

    /**
     * 更新推送ID
     *
     * @param passCode
     * @param phoneNum
     * @param pushType
     * @param pushId
     * @param back
     */
    public static void updatePushInfo(String passCode, String phoneNum, String pushType, String pushId, MOkCallBack back) {
        // The phoneNum argument is sent under the key phoneSN, while pushType and pushId keep
        // their names.
        OkHttpUtils.MyPost(new FormBody.Builder()
                        .add("passCode", passCode)
                        .add("phoneSN", phoneNum)
                        .add("pushType", pushType)
                        .add("pushId", pushId)
                        .build()
                , MyUrl.UPDATE_PUSH_INFO, back);
    }

    /**
     * 获取未读消息与邀请数量
     *
     * @param passCode
     * @param back
     */
    public static void LoadUnreadMessageNum(String passCode, MOkCallBack back) {
        // Sends passCode alone and leaves both counts to the callback's response.
        OkHttpUtils.MyPost(new FormBody.Builder()
                        .add("passCode", passCode)
                        .build()
                , MyUrl.UNREAD_MESSAGE_NUM, back);
    }

    /**
     * 查询此用户是否已发送权限申请
     *
     * @param passCode
     * @param fileId
     * @param back
     */
    public static void checkIsRequestPermission(String passCode, String fileId, MOkCallBack back) {
        // Sends the same passCode and fileId pair as requestPermission. Only the endpoint decides
        // whether this checks or creates a request.
        OkHttpUtils.MyPost(new FormBody.Builder()
                        .add("passCode", passCode)
                        .add("fileId", fileId)
                        .build()
                , MyUrl.CHECK_IS_REQUEST_PERMISSION, back);
    }

    /**
     * 发送权限申请
     *
     * @param passCode
     * @param fileId
     * @param back
     */
    public static void requestPermission(String passCode, String fileId, MOkCallBack back) {
        // Sends the same body as checkIsRequestPermission, but to MyUrl.REQUEST_PERMISSION.
        OkHttpUtils.MyPost(new FormBody.Builder()
                        .add("passCode", passCode)
                        .add("fileId", fileId)
                        .build()
                , MyUrl.REQUEST_PERMISSION, back);
    }


    /**
     * 设置文件为共享文件
     *
     * @param passCode
     * @param fileId
     * @param back
     */
    public static void setFileShare(String passCode, String fileId, MOkCallBack back) {
        // A single fileId is sent under the plural key ids.
        OkHttpUtils.MyPost(new FormBody.Builder()
                        .add("passCode", passCode)
                        .add("ids", fileId)
                        .build()
                , MyUrl.SET_FILE_SHARE, back);
    }


    /**
     * 更新pin码
     *
     * @param passCode
     * @param oldPin
     * @param newPin
     * @param back
     */
    public static void updatePin(String passCode, String oldPin, String newPin, MOkCallBack back) {
        // Sends both the old and new PIN as plain form values, with no processing in this method.
        OkHttpUtils.MyPost(new FormBody.Builder()
                        .add("passCode", passCode)
                        .add("oldPin", oldPin)
                        .add("newPin", newPin)
                        .build()
                , MyUrl.UPDATEPIN, back);
    }

    /**
     * 根据应用编号查询计费方案
     *
     * @param appid
     * @param onlinetype
     * @param back
     */
    public static void getChargePlanByAppid(String appid, String onlinetype, MOkCallBack back) {
        // This call sends no passCode, so it identifies the request only by appid and onlinetype.
        OkHttpUtils.MyPost(new FormBody.Builder()
                        .add("appid", appid)
                        .add("onlinetype", onlinetype)
                        .build()
                , MyUrl.GETCHARGEPLANBYAPPID, back);
    }

    /**
     * 软证书续费申请
     *
     * @param back
     */
    public static void softCertApplyPostpone(String projectid, String appids, String appcode, String username, String ghfmc, String ghfnsrsbh,
                                             String KEYPAYMONEY, String BUSINESSPAYMONEY, String SIGNMONEY, String planid, String postponeyears,
                                             String certCN, String signCert, String originalData, String SignData, MOkCallBack back) {

        // Two values are percent-encoded with URLEncoder.encode(String), which uses the platform
        // default charset (UTF-8 on Android). FormBody then form-encodes the result again, so the
        // server receives encoded text, and isEncode is sent alongside.
        String divid = URLEncoder.encode("个人");
        // certCN is reassigned, so the encoded value, not the caller's original, is the one added
        // further down.
        certCN = URLEncoder.encode(certCN);
        // The first two blocks are fixed constants and empty strings sent on every call; only the
        // parameters in the last two blocks vary. username is sent twice, under username and under
        // operatorname.
        OkHttpUtils.MyPost(new FormBody.Builder()
                        .add("isEncode", "1")
                        .add("TOKENTYPE", "5")
                        .add("timeunit", "Y")
                        .add("haskey", "0")
                        .add("paytype", "6")
                        .add("targetaccount", "101")
                        .add("certtypeid", "0")
                        .add("divid", divid)
                        .add("handstatus", "0")
                        .add("businesstype", "05")

                        .add("projectType", "")
                        .add("rechargetele", "")
                        .add("requireinvoice", "1")
                        .add("PAYED", "0")
                        .add("ghfqylx", "01")
                        .add("idcardpath", "")
                        .add("unitsignpath", "")
                        .add("useremail", "")
                        .add("jyptlinkmanpath", "")
                        .add("invoicetype", "1")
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
                        .add("ghfmc", ghfmc)
                        .add("ghfnsrsbh", ghfnsrsbh)
                        .add("KEYPAYMONEY", KEYPAYMONEY)
                        .add("BUSINESSPAYMONEY", BUSINESSPAYMONEY)
                        .add("SIGNMONEY", SIGNMONEY)
                        .add("planid", planid)
                        .add("postponeyears", postponeyears)

                        .add("certCN", certCN)
                        .add("signCert", signCert)
                        .add("originalData", originalData)
                        .add("SignData", SignData)
                        .build()
                , MyUrl.SOFTCERTAPPLY, back);
    }


    /**
     * 微信统一下单接口
     *
     * @param orderid
     * @param back
     */
    public static void wxPrePayApp(String orderid, MOkCallBack back) {
        // orderid is sent under acceptno, the same key getPayState uses, so one order number
        // serves both calls.
        OkHttpUtils.MyPost(new FormBody.Builder()
                        .add("acceptno", orderid)
                        .build()
                , MyUrl.WXPREPAYAPP, back);
    }

    /**
     * 查询是否支付成功
     *
     * @param acceptno
     * @param back
     */
    public static void getPayState(String acceptno, MOkCallBack back) {
        // Sends only acceptno. Whether the payment went through is read from the callback's
        // response.
        OkHttpUtils.MyPost(new FormBody.Builder()
                        .add("acceptno", acceptno)
                        .build()
                , MyUrl.GETPAYSTATE, back);
    }
}

/*
 * Reads one seal signature out of a PDF through the MuPDF core, parses it as PKCS7, verifies it,
 * and keeps per-item and overall results. verifySignature drives the whole flow in a fixed order:
 * reset state, fetch the signature bytes and the document digest by page and per-page index, parse
 * the signature, parse the seal for stamp-type signatures, run the verifier, then add a
 * document-modification check and derive the overall status. The getters read mVerifyParse,
 * mVerifySealInfo and the detail list. Until a run has parsed the signature they return
 * placeholder text, null or empty objects. The overall status codes are 0 for not verified, 1 for
 * passed, 2 for a failed check or an unfinished network check, and 3 for a data or parsing
 * failure.
 */
package com.quasadex.pdf.seal.verify;

import android.graphics.RectF;
import android.util.Base64;

import com.artifex.mupdf.AsyncTask;
import com.artifex.mupdf.MuPDFCore;
import com.tellafen.crypto.Cert;
import com.quasadex.base.server.HttpException;
import com.quasadex.base.server.ResponseDataException;
import com.quasadex.base.server.ServerResponseException;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSeal;
import com.quasadex.pdf.seal.util.FLog;
import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.ISignatureParser;
import com.quasadex.seseal.SESealParseFactory;
import com.quasadex.seseal.pkcs7.parse.PKCS7SignatureParse;
import com.quasadex.seseal.verify.result.ResultDetail;
import com.quasadex.seseal.verify.signature.SignatureVerifyFactory;
import com.quasadex.tsp.TSParse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One instance per seal widget on a page; its fields stay empty until verifySignature fills them.
 */
public class SealSignature implements IPDFSignature {
    /**
     * 内置的结果项
     */
    private static final int VT_DOC_MODIFY = -17;   //签名后文档是否被追加内容

    /**
     * 签名控件在PDF中的对象编号
     */
    public int mObjNumInternal;
    /**
     * Public flag that the owner sets; it defaults to false, and isLast only reports it.
     */
    public boolean mIsLastSeal = false; //是否是这页中的最后一个电子印章控件

    /**
     * 当前签名在显示列表中的索引
     */
    private int mSequence;

    /**
     * 电子印章显示在PDF文档中的位置信息
     */
    private RectF mWidgetRect;

    /**
     * 当前签名的PDF文档信息
     */
    private MuPDFCore mCore;    //MuPDF核心对象
    private int mPage;          //签名图章控件所在页序号
    private int mAnnotIndex;    //在本页签名中的索引，用于获取签名数据
    /**
     * Copied from the widget. Only 0 makes verifySignature parse the seal, and getAuthType reports
     * any negative value as 0.
     */
    private int mAuthType;      //认证类型 -1 失败  0-印章签名类型（盖章)  1-个人签名类型(签名)

    /**
     * Changed in place through setStatus and never replaced. An mStatus of 1 or 3 makes
     * verifySignature return at once, so a passed signature or one that failed processing is not
     * checked again.
     */
    private IPDFSignature.Status mVerifyResult = new IPDFSignature.Status(0, "签名未验证");
    /**
     * Filled by verifyDetail plus one document-modification entry; getDetailResult reads it
     * through its index-to-type table.
     */
    private List<ResultDetail> mVerifyResultDetailList = new ArrayList<>();
    private ISignatureParser mVerifyParse = null;   //签名数据解析对象，需要验证签名后才能操作
    private PDFSeal mVerifySealInfo = null;         //对应的印章对象

    /**
     * Set by parseSignature only after PKCS7SignatureParse accepts the encoded data.
     */
    public String mSignatureBase64 = null;  //签名数据Base64编码串

    /**
     * @param core       Mupdf核心对象
     * @param page       当前签名所在页序号
     * @param annotIndex 本页签名序号，用于获取签名相应的数据
     */
    public SealSignature(MuPDFCore core, int page, int annotIndex, SealSignatureWidget widget) {
        mCore = core;
        mPage = page;
        mAnnotIndex = annotIndex;
        // The bounds are copied into a new RectF, so this rectangle does not follow later changes
        // to the widget.
        mWidgetRect = new RectF(widget.left, widget.top, widget.right, widget.bottom);
        mObjNumInternal = widget.mObjNum;
        mAuthType = widget.mAuthType;
    }

    /**
     * @return 获取电子印章对应的页序号
     */
    @Override
    public int getPage() {
        return this.mPage;
    }

    @Override
    public int getIndex() {
        return this.mAnnotIndex;
    }

    @Override
    public int getSequence() {
        return this.mSequence;
    }

    public void setSequence(int index) {
        this.mSequence = index;
    }

    public RectF getWidgetRect() {
        return this.mWidgetRect;
    }

    /**
     * @param x 目标坐标相对于前景层（FrameLayout）的横坐标
     * @param y 目标坐标相对于前景层（FrameLayout）的纵坐标
     * @return 指定的坐标是否落在对应的电子印章（PDF文档坐标）中
     */
    public boolean isPointHit(float x, float y) {
        // RectF.contains treats left and top as inside and right and bottom as outside, and
        // returns false for an empty rectangle.
        return mWidgetRect.contains(x, y);
    }

    /**
     * @return 当前签名图章是否是页中最后一个签名图章
     */
    @Override
    public boolean isLast() {
        return this.mIsLastSeal;
    }

    @Override
    public IPDFSignature.Status getVerifyStatus() {
        return mVerifyResult;
    }

    @Override
    public List<Status> getVerifyTypeStatus(int type) {
        // Groups detail indices into categories: 0 gives index 0, 1 gives 1 to 7, 2 gives 8 and 9,
        // 3 gives 10 to 13, and 4 gives 14. Any other type gives an empty list. Items with no
        // result are skipped, so if the verifier returned no timestamp entries, type 3 yields an
        // empty list.
        List<Status> statusList = new ArrayList<>();

        switch (type) {
            case 0:
                IPDFSignature.Status statusItem0 = getDetailResult(0);
                if (statusItem0 != null) {
                    statusList.add(statusItem0);
                }
                break;

            case 1:
                IPDFSignature.Status statusItem1 = getDetailResult(1);
                if (statusItem1 != null) {
                    statusList.add(statusItem1);
                }

                IPDFSignature.Status statusItem2 = getDetailResult(2);
                if (statusItem2 != null) {
                    statusList.add(statusItem2);
                }

                IPDFSignature.Status statusItem3 = getDetailResult(3);
                if (statusItem3 != null) {
                    statusList.add(statusItem3);
                }

                IPDFSignature.Status statusItem4 = getDetailResult(4);
                if (statusItem4 != null) {
                    statusList.add(statusItem4);
                }

                IPDFSignature.Status statusItem5 = getDetailResult(5);
                if (statusItem5 != null) {
                    statusList.add(statusItem5);
                }

                IPDFSignature.Status statusItem6 = getDetailResult(6);
                if (statusItem6 != null) {
                    statusList.add(statusItem6);
                }

                IPDFSignature.Status statusItem7 = getDetailResult(7);
                if (statusItem7 != null) {
                    statusList.add(statusItem7);
                }

                break;
            case 2:
                IPDFSignature.Status statusItem8 = getDetailResult(8);
                if (statusItem8 != null) {
                    statusList.add(statusItem8);
                }

                IPDFSignature.Status statusItem9 = getDetailResult(9);
                if (statusItem9 != null) {
                    statusList.add(statusItem9);
                }

                break;
            case 3:
                IPDFSignature.Status statusItem10 = getDetailResult(10);
                if (statusItem10 != null) {
                    statusList.add(statusItem10);
                }

                IPDFSignature.Status statusItem11 = getDetailResult(11);
                if (statusItem11 != null) {
                    statusList.add(statusItem11);
                }

                IPDFSignature.Status statusItem12 = getDetailResult(12);
                if (statusItem12 != null) {
                    statusList.add(statusItem12);
                }

                IPDFSignature.Status statusItem13 = getDetailResult(13);
                if (statusItem13 != null) {
                    statusList.add(statusItem13);
                }

                break;
            case 4:
                IPDFSignature.Status statusItem14 = getDetailResult(14);
                if (statusItem14 != null) {
                    statusList.add(statusItem14);
                }
                break;

            default:
                break;
        }
        return statusList;
    }

    @Override
    public Status getVerifyItemStatus(int item) {
        // Ignores item and returns the document-modification status at index 14, which is null
        // until a run reaches checkDocStatus.
        IPDFSignature.Status status = getDetailResult(14);
        return status;
    }

    public ISignatureParser getVerifyParse() {
        return mVerifyParse;
    }

    /**
     * @param type 验证结果详情中对应结果的类型
     * @return 指定验证的封装结果
     */
    private IPDFSignature.Status getDetailResult(int type) {
        if (null == mVerifyResultDetailList) {
            return null;
        }

        IPDFSignature.Status vrResult = null;
        // Maps a caller index to the type constant the verifier reports; an index outside 0 to 14
        // throws ArrayIndexOutOfBoundsException.
        int types[] = {
                HSConstant.VT_USER_CERT,                    //0
                HSConstant.VT_SEAL_SIGNATURE,               //1
                HSConstant.VT_SEAL_SIGNATURE_DIGEST,        //2
                HSConstant.VT_SEAL_ISSUER_CERT,             //3
                HSConstant.VT_SEAL_STATUS,                  //4
                HSConstant.VT_SEAL_DATE,                    //5
                HSConstant.VT_SEAL_CERT_BINDING,            //6
                HSConstant.VT_SEAL_VERSION_TYPE,            //7
                HSConstant.VT_SEAL_RESULT_SIGNATURE,        //8
                HSConstant.VT_SEAL_RESULT_SIGNATURE_DIGEST, //9
                HSConstant.VT_TIMESTAMP_CERT,               //10
                HSConstant.VT_TIMESTAMP_DIGEST,             //11
                HSConstant.VT_TIMESTAMP_SIGNATURE,          //12
                HSConstant.VT_TIMESTAMP_STATUS,             //13
                VT_DOC_MODIFY   //14
        };
        // The first entry whose type matches wins. A result of 0 becomes code 1 with fixed pass
        // text, and any other result becomes code 2 with the verifier's message. For example, a
        // timestamp-status entry with result -1 gives Status(13, 2, message). No match returns
        // null.
        for (ResultDetail result : mVerifyResultDetailList) {
            if (result.getType() == types[type]) {
                if (result.getResult() == 0) {
                    vrResult = new Status(type, 1, "验证通过");
                } else {
                    vrResult = new Status(type, 2, result.getMessage());
                }

                break;
            }
        }

        return vrResult;
    }

    @Override
    public String getDocumentName() {
        // Like the host and app getters below, this returns fixed parse-failure text whenever no
        // parsed signature exists, including before the first verification.
        if (null == mVerifyParse) {
            return "签名解析失败";
        }

        String sealName = mVerifyParse.getDocName();
        return sealName;
    }

    @Override
    public PDFCert getPDFCert() {
        if (mVerifyParse == null) {
            // Without a parsed signature, or when certificate creation throws, callers get an
            // empty PDFCert instead of null.
            return new PDFCert();
        }
        try {
            String base64signcert = mVerifyParse.getSignCert();
            Cert cert = Cert.Creator.create(PDFApplication.getContext(), base64signcert);
            return new PDFCert(cert, -1);
        } catch (Exception e) {
            e.printStackTrace();
            FLog.e("解析证书失败");
            return new PDFCert();
        }
    }

    @Override
    public IPDFSeal getPDFSeal() {
        if (mVerifySealInfo != null) {
            return mVerifySealInfo;
        } else {
            return new PDFSeal();
        }
    }

    @Override
    public byte[] getContentDigest() {
        if (null == mVerifyParse) {
            return null;
        }

        return mVerifyParse.getDigest();
    }

    @Override
    public String getSignTime() {
        if (null == mVerifyParse) {
            return "签名解析失败";
        }

        // A new formatter is made on each call and uses the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(mVerifyParse.getTime());
    }

    @Override
    public byte[] getTimeStamp() {
        if (null != mVerifyParse) {
            return mVerifyParse.getTimeStamp();
        }

        return null;
    }

    @Override
    public String getTimeStampBase64() {
        if (null == mVerifyParse) {
            return "签名解析失败";
        }

        return mVerifyParse.getTimeStampB64();
    }

    @Override
    public IPDFCert getTimeStampCert() {
        if (mVerifyParse == null) {
            return null;
        }

        try {
            // mVerifyParse is non-null here, so getTimeStampBase64 returns the parser's value, not
            // the placeholder. Any failure while parsing the timestamp or its certificate returns
            // null.
            String timestamp = getTimeStampBase64();
            TSParse parse = new TSParse(timestamp);
            Cert cert = Cert.Creator.create(PDFApplication.getContext(), parse.getCertBase64());
            PDFCert pdfCert = new PDFCert(cert, -1);
            return pdfCert;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getHostAppName() {
        if (null == mVerifyParse) {
            return "签名解析失败";
        }
        return mVerifyParse.getAppInfoName();
    }

    @Override
    public String getHostAppVersion() {
        if (null == mVerifyParse) {
            return "签名解析失败";
        }
        return mVerifyParse.getAppInfoVersion();
    }

    @Override
    public String getHostComputerName() {
        if (null == mVerifyParse) {
            return "签名解析失败";
        }
        return mVerifyParse.getHostInfoComputerName();
    }

    @Override
    public String getHostMac() {
        if (null == mVerifyParse) {
            return "签名解析失败";
        }
        return mVerifyParse.getHostInfoMacAddress();
    }

    @Override
    public String getHostIP() {
        if (null == mVerifyParse) {
            return "签名解析失败";
        }
        return mVerifyParse.getHostInfoIp();
    }

    @Override
    public int getAuthType() {
        // Turns the failure value -1 into 0 for callers.
        return mAuthType >= 0 ? mAuthType : 0;
    }

    /**
     * @param page
     * @param annotIndex
     * @return 从底层获取指定页指定序号的电子印章二进制数据
     */
    private byte[] getSignatureDataFromJNI(int page, int annotIndex) {
        // The page and the per-page index pick the annotation inside the native core. A null
        // result is logged and passed up, and verifySignature turns it into status 3.
        byte[] signatureData = mCore.getSealAnnotSignature(page, annotIndex);   //args： 页序号和签名在本页中的序号
        if (null == signatureData) {
            FLog.e("从JNI获取签名结果二进制数据失败");
        }

        return signatureData;
    }

    /**
     * @param page
     * @param annotIndex
     * @param digestAlgorithm
     * @return 从底层获取指定数字摘要数据
     */
    private byte[] getSignatureDigestFromJNI(int page, int annotIndex, int digestAlgorithm) {
        // digestAlgorithm is 2 for SM3 and 1 otherwise, as chosen in verifySignature.
        byte[] digest = mCore.getSealAnnotDigest(page, annotIndex, digestAlgorithm);
        if (null == digest) {
            FLog.e("从JNI获取签名摘要二进制数据失败");
        }

        return digest;
    }

    /**
     * @param signatureData 签名二进制流
     * @return 解析后的签名对象，包含签名属性
     */
    private ISignatureParser parseSignature(byte[] signatureData) {
        try {
            // Base64.DEFAULT inserts line breaks into the string, and this string is both the
            // parser input and the value stored in mSignatureBase64.
            String signatureBase64 = Base64.encodeToString(signatureData, Base64.DEFAULT);
            ISignatureParser signatureParse =
                    new PKCS7SignatureParse(signatureBase64);

            mSignatureBase64 = signatureBase64;
            return signatureParse;
        } catch (Exception e) {
            FLog.e("解析签名数据失败 " + e.getMessage());
            return null;
        }
    }

    private PDFSeal parseSeal(ISignatureParser parse) {
        try {
            // Reads the seal from the mVerifyParse field rather than the parameter. From
            // verifySignature both are the same object.
            ISealParser sealParse = SESealParseFactory.getInstance(mVerifyParse.getSealB64());
            return new PDFSeal(sealParse, null);
        } catch (Exception e) {
            FLog.e("解析签字/印章数据失败 " + e.getMessage());
            return null;
        }
    }

    private List<ResultDetail> verifyDetail(byte[] pkcs7, byte[] digest) throws Exception {
        List<ResultDetail> result;
        // The cloud path uses edition 2 with the cloud URL and passes false for the end-date flag.
        // The client path uses the configured edition and server URL, and enables the end-date
        // check only for edition 1. Exceptions reach verifySignature, which maps the network
        // types.
        if (PDFApplication.getConfig().getHscBaseCloudEnable()) //启用服务端验证
        {
            String hscCloudURL = PDFApplication.getConfig().getHscCloudUrl();
            int hscEdition = 2;

            result = SignatureVerifyFactory.getInstance(
                            hscEdition,
                            PDFApplication.getContext(),
                            hscCloudURL)
                    .verifyDetailAndroid(pkcs7, digest, -1, false);
        } else  //客户端验证
        {
            int sealEdition = PDFApplication.getConfig().getSealEdition();
            String sealServerURL = PDFApplication.getConfig().getSealServerURL();

            result = SignatureVerifyFactory.getInstance(
                            sealEdition,
                            PDFApplication.getContext(),
                            sealServerURL)
                    .verifyDetailAndroid(pkcs7, digest, -1, 1 == sealEdition ? PDFApplication.getConfig().isVerifySealEndDate() : false);
        }

        return result;
    }

    /**
     * PDF文档是否有更新
     */
    private ResultDetail checkDocStatus(int page, int annotIndex) {
        // A true result means content was appended after signing. The -1 result then fails the
        // overall status in verifySignature.
        boolean isModify = mCore.checkSealAnnot(page, annotIndex);

        if (isModify) {
            //电子印章签字后PDF文档是否被修改
            FLog.e("文档被追加新的内容 ");
            return new ResultDetail(VT_DOC_MODIFY, -1, "文档被追加新的内容");
        }

        return new ResultDetail(VT_DOC_MODIFY, 0, "验证通过");
    }

    /**
     * 携带回调对象，避免异常
     *
     * @param task
     */
    public void verifySignature(boolean netState, AsyncTask<Void, Void, Void> task) throws HttpException {
        // Only statuses 0 and 2 run again, so a signature stopped by a network problem can be
        // retried.
        if (1 == mVerifyResult.mStatus
                || 3 == mVerifyResult.mStatus) {
            // 已验证通过或处理失败的签名不再重复验证
            return;
        }

        // The reset comes before any work, so a cancelled or failed run never shows results from
        // an earlier run.
        mVerifyResultDetailList.clear();
        mVerifyResult.setStatus(0, "签名未验证");
        mVerifyParse = null;
        mVerifySealInfo = null;

        //开始验证流程
        if (null != task &&
                task.isCancelled()) {
            // Cancellation is checked between steps. Returning here leaves status 0, so the next
            // call starts over.
            FLog.d("签名验证被取消");
            return;
        }

        //获取签名数据
        byte[] signatureData = getSignatureDataFromJNI(mPage, mAnnotIndex);
        if (null == signatureData) {
            mVerifyResult.setStatus(3, "获取二进制签名数据失败");
            return;
        }

        if (null != task &&
                task.isCancelled()) {
            FLog.d("签名验证被取消");
            return;
        }

        //签名数据解析
        mVerifyParse = parseSignature(signatureData);
        if (null == mVerifyParse) {
            mVerifyResult.setStatus(3, "签名信息解析失败");
            return;
        }

        if (null != task &&
                task.isCancelled()) {
            FLog.d("签名验证被取消");
            return;
        }

        //获取摘要算法
        String digestAlgorithmName = mVerifyParse.getDigestAlgorithm();
        if (null == digestAlgorithmName) {
            mVerifyResult.setStatus(3, "获取摘要算法失败");
            return;
        }

        // Only the exact name "SM3" selects 2. Any other name, for example "SHA256", selects 1.
        int digestAlgorithm = digestAlgorithmName.equals("SM3") ? 2 : 1;
        //获取摘要
        byte[] digest = getSignatureDigestFromJNI(mPage, mAnnotIndex, digestAlgorithm);
        if (null == digest) {
            mVerifyResult.setStatus(3, "获取二进制摘要数据失败");
            return;
        }

        if (null != task &&
                task.isCancelled()) {
            FLog.d("签名验证被取消");
            return;
        }

        //解析印章
        if (0 == mAuthType) { //盖章签章，解析印章
            // Only stamp type 0 parses a seal. For other types mVerifySealInfo stays null, and
            // getPDFSeal returns an empty PDFSeal.
            mVerifySealInfo = parseSeal(mVerifyParse);
            if (null == mVerifySealInfo) {
                mVerifyResult.setStatus(3, "印章信息解析失败");
                return;
            }

            if (null != task &&
                    task.isCancelled()) {
                FLog.d("签名验证被取消");
                return;
            }
        }

        if (netState) { //断网直接返回
            // This runs after local parsing, so the parsed-data getters work, but the detail list
            // stays empty and status 2 allows a retry.
            mVerifyResult.setStatus(2, "网络异常无法完成验证");
            return;
        }

        if (null != task &&
                task.isCancelled()) {
            FLog.d("签名验证被取消");
            return;
        }

        //验证
        try {
            // The raw signature bytes go to the verifier as the PKCS7 data, together with the
            // digest computed by the native core.
            List<ResultDetail> verifyList = verifyDetail(signatureData, digest);
            mVerifyResultDetailList.addAll(verifyList);
        } catch (Exception e) {
            FLog.e("验证过程发生异常 " + e.getMessage());
            // The three network-related exception types each set their own message and are
            // rethrown as HttpException. Any other exception sets status 2 and returns without
            // throwing.
            if (e instanceof HttpException) {
                mVerifyResult.setStatus(2, "网络异常无法完成验证");
                throw new HttpException("网络异常无法完成验证");
            } else if (e instanceof ResponseDataException) {
                mVerifyResult.setStatus(2, "网络数据返回异常无法完成验证");
                throw new HttpException("网络异常无法完成验证");
            } else if (e instanceof ServerResponseException) {
                mVerifyResult.setStatus(2, "网络服务器响应异常无法完成验证");
                throw new HttpException("网络异常无法完成验证");
            }
            mVerifyResult.setStatus(2, "验证过程发生异常");
            return;
        }

        if (null != task &&
                task.isCancelled()) {
            FLog.d("签名验证被取消");
            return;
        }

        // When the document changed, the first passing signature-result item is turned into a
        // failure, so category 2 also reports the change.
        boolean isModify = mCore.checkSealAnnot(mPage, mAnnotIndex);
        if (isModify) {
            for (ResultDetail detail : mVerifyResultDetailList) {
                if (HSConstant.VT_SEAL_RESULT_SIGNATURE == detail.getType() &&
                        0 == detail.getResult()) {
                    detail.setResult(-2146500517); //NTE_BAD_SIGNATURE
                    detail.setMessage("电子签名验证失败");
                    break;
                }
            }
        }

        // Appended last; its type is the local VT_DOC_MODIFY code that getDetailResult maps at
        // index 14.
        ResultDetail result = checkDocStatus(mPage, mAnnotIndex);   //PDF文档是否有更新检测
        mVerifyResultDetailList.add(result);

        boolean isPass = true;
        String msg = "";
        // The first non-zero item in list order sets the failure message. Verifier items come
        // before the document entry, so if the user certificate failed and the document changed,
        // the message is the certificate's.
        for (ResultDetail vt : mVerifyResultDetailList) {
            if (0 != vt.getResult()) {
                msg = vt.getMessage();
                isPass = false;
                mVerifyResult.setStatus(2, vt.getMessage());
                FLog.e("验证失败项" + msg);
                break;
            }
        }

        if (isPass) {
            mVerifyResult.setStatus(1, "签名验证通过");
            FLog.i("签名验证通过");
        }
    }

    @Override
    public void verifySignature() {
        try {
            // With no task the run is never cancelled and the network state counts as available.
            // An HttpException is only logged, leaving status 2.
            verifySignature(false, null);
        } catch (HttpException e) {
            FLog.e(e.getMessage());
        }
    }
}

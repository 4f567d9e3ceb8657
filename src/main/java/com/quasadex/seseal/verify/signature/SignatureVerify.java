/*
 * Verifies seal signatures in up to five steps: the signature value against the signer
 * certificate, the content or its digest, the signer certificate and the seal through a server, an
 * optional timestamp, and the binding between seal and certificate. Input comes either as one
 * Base64 signature that a parser splits into its parts, or as separate algorithm, certificate,
 * content, value, seal and time arguments. The verify methods stop at the first failing step and
 * return one Result. The verifyDetail methods keep going and collect one or more ResultDetail
 * entries per check, chosen by bits of an items mask. Every server call goes through the
 * ServerManager built in the constructor.
 */
package com.quasadex.seseal.verify.signature;

import android.content.Context;

import com.tellafen.ext3.asn1.SMObjectIdentifiers;
import com.quasadex.base.ConfigManager;
import com.quasadex.base.server.ServerManager;
import com.quasadex.base.server.request.qz.VerifyCertDetailRequest;
import com.quasadex.base.server.request.qz.VerifyCertRequest;
import com.quasadex.base.server.request.qz.VerifySealDetailRequest;
import com.quasadex.base.server.request.qz.VerifySealRequest;
import com.quasadex.base.server.response.VerifyCertDetailResponse;
import com.quasadex.base.server.response.VerifyCertResponse;
import com.quasadex.base.server.response.VerifyDetailItem;
import com.quasadex.base.server.response.VerifySealDetailResponse;
import com.quasadex.base.server.response.VerifySealResponse;
import com.quasadex.seseal.Config;
import com.quasadex.seseal.DigestAlgorithmUtil;
import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.ISignatureParser;
import com.quasadex.seseal.SESealParseFactory;
import com.quasadex.seseal.SESignatureParseFactory;
import com.quasadex.seseal.verify.VerifyException;
import com.quasadex.seseal.verify.result.Result;
import com.quasadex.seseal.verify.result.ResultDetail;
import com.quasadex.seseal.verify.result.ResultUtils;
import com.quasadex.tsp.TSParse;
import com.quasadex.tsp.TSVerifier;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org3.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org3.bouncycastle.util.encoders.Base64;

public class SignatureVerify implements ISignatureVerfiy {
    private Context mContext;
    private ServerManager manger;

    private List<ISignatureVerifyItem> items = new ArrayList<ISignatureVerifyItem>();

    /**
     * Also writes the context into the static Config.mContext, so all instances share whichever
     * context was passed last; the server manager obtained for ip is used by every later network
     * step.
     */
    public SignatureVerify(Context context, String ip) {
        mContext = context;
        Config.mContext = context;
        manger = ServerManager.getManager(context, ip);
    }

    public void addVerifyItem(ISignatureVerifyItem item) {
        items.add(item);
    }

    /**
     * Single place where every entry point builds its parser; callers here always pass 100 as the
     * timeout, and any parse error propagates to the caller as an exception.
     */
    private ISignatureParser getSignatureParser(String signature, int timeOutInSecond) throws Exception {
        ISignatureParser signParser = SESignatureParseFactory.getInstance(signature, timeOutInSecond);
        return signParser;
    }

    public List<ResultDetail> verifyDetail(String signature, String content, int contentType,
                                           int items) throws Exception {
        byte[] rawContent;
        // contentType 1: 文本原文，否则为 Base64 编码
        if (contentType == 1) {
            // GBK is named explicitly, so the bytes do not depend on the device's default charset;
            // the overloads that take separate fields call getBytes() without a charset instead.
            rawContent = content.getBytes("GBK");
        } else {
            rawContent = Base64.decode(content);
        }

        return verifyDetail(signature, rawContent, items, 100);

    }

    @Override
    public String verifyDetailWithEncryptResult(String signature,
                                                String content, int contentType, int items) throws Exception {

        // Runs the full detail check and hands the list to ResultUtils for its string form;
        // exceptions from parsing or server calls propagate unchanged.
        return ResultUtils.toVerifyResultString(verifyDetail(signature, content, contentType, items));

    }

    /**
     * Unlike the private verify, no step returns early: each check appends its outcome and the
     * list is returned in step order (signature, certificate, timestamp, seal, binding). Only the
     * signature and certificate steps depend on the mask; the timestamp step depends on the
     * signature carrying one, and the seal and binding steps always run.
     */
    private List<ResultDetail> verifyDetail(String signature, byte[] rawContent,
                                            int DetailItems, int timeoutInSecond) throws Exception {


        List<ResultDetail> detailList = new ArrayList<ResultDetail>();

        ISignatureParser signParser = getSignatureParser(signature, timeoutInSecond);


        // The test is true only when every bit of the constant is also set in DetailItems. The
        // content check is nested inside, so it runs only after the signature value passes, and
        // both outcomes use type code 8192, giving at most one entry for the pair.
        if ((DetailItems & HSConstant.VT_SEAL_RESULT_SIGNATURE) == HSConstant.VT_SEAL_RESULT_SIGNATURE) {
            // 1.1 验证签名值
            SignatureVerifyItemSignature signatureItem = new SignatureVerifyItemSignature();
            try {
                signatureItem.verify(signParser.getTbsSign(), signParser.getSignedValue(),
                        signParser.getSignCert(), signParser.getAuthSignAlg());

                // 1.2 验证签名摘要
                SignatureVerifyItemContent contentItem = new SignatureVerifyItemContent();
                try {
                    contentItem.verfiy(rawContent, signParser.getContent(),
                            signParser.getDigest(), signParser.getDigestAlgorithm());
                    detailList.add(new ResultDetail(8192));
                } catch (VerifyException e) {
                    detailList.add(new ResultDetail(8192, e
                            .getErrorCode(), e.getErrorMessage()));

                }
            } catch (VerifyException e) {
                detailList.add(new ResultDetail(8192,
                        e.getErrorCode(), e.getErrorMessage()));
            }

        }

        // The whole mask is forwarded to the server as a decimal string, and each returned item
        // becomes a ResultDetail; Integer.parseInt throws NumberFormatException if an item or code
        // is not numeric, which aborts the whole call.
        if ((DetailItems & HSConstant.VT_USER_CERT) == HSConstant.VT_USER_CERT) {
            // 2 验证签名证书有效性
            VerifyCertDetailRequest request = new VerifyCertDetailRequest();
            request.setCert(signParser.getSignCert());
            // Converts the signing time from milliseconds to whole epoch seconds as text, e.g.
            // 1700000000123 ms gives "1700000000".
            request.setTime(signParser.getTime().getTime() / 1000 + "");
            request.setItems(DetailItems + "");
            VerifyCertDetailResponse mResponse = manger.verifyCertDetail(request);
            List<ResultDetail> resultDetails = new ArrayList<ResultDetail>();
            for (int i = 0; i < mResponse.getItmes().size(); i++) {
                ResultDetail r = new ResultDetail();
                VerifyDetailItem item = mResponse.getItmes().get(i);
                r.setType(Integer.parseInt(item.getItem()));
                r.setResult(Integer.parseInt(item.getCode()));
                r.setMessage(item.getMsg());
                resultDetails.add(r);
            }

            detailList.addAll(resultDetails);

        }

        // 3 验证时间戳有效性
        if (signParser.getTimeStampB64() != null) {
            // The timestamp is checked against the digest stored in the signature, not against
            // rawContent, with no root certificate supplied; whatever entries TSVerifier returns
            // are appended as they are.
            detailList.addAll(TSVerifier.verifyDetail(signParser.getTimeStampB64(), signParser.getDigest(), null, DetailItems));

        }

        // 4 验证印章数据有效性
        SESealParseFactory.getInstance(signParser.getSealB64());

        // The parser result from the line above is not kept; if that call throws, the method ends
        // before this request is sent. Type "100" is set only when the cloud switch is on;
        // otherwise no type is sent.
        VerifySealDetailRequest mSealRequest = new VerifySealDetailRequest();
        if (ConfigManager.getSealHscCloudEnable()) {
            mSealRequest.setType("100");
        }
        mSealRequest.setSeal(signParser.getSealB64());
        mSealRequest.setTime(signParser.getTime().getTime() / 1000 + "");
        mSealRequest.setItems(DetailItems + "");
        VerifySealDetailResponse mSealResponse = manger.verifySealDetail(mSealRequest);
        List<ResultDetail> resultDetailsSeal = new ArrayList<ResultDetail>();
        // Same item-to-ResultDetail mapping as the certificate step, with the same
        // NumberFormatException risk on non-numeric fields.
        for (int i = 0; i < mSealResponse.getItmes().size(); i++) {
            ResultDetail r = new ResultDetail();
            VerifyDetailItem item = mSealResponse.getItmes().get(i);
            r.setType(Integer.parseInt(item.getItem()));
            r.setResult(Integer.parseInt(item.getCode()));
            r.setMessage(item.getMsg());
            resultDetailsSeal.add(r);
        }
        detailList.addAll(resultDetailsSeal);

        // 5验证印章绑定证书
        SignatureVerfiyItemCertBinded CertBinded = new SignatureVerfiyItemCertBinded();
        // Runs regardless of the mask, so the binding result is always the last entry, as a pass
        // or as the thrown error code and message.
        try {
            CertBinded.verify(signParser.getSignCert(), signParser.getSealB64());
            detailList.add(new ResultDetail(HSConstant.VT_SEAL_CERT_BINDING));
        } catch (VerifyException e) {
            detailList.add(new ResultDetail(HSConstant.VT_SEAL_CERT_BINDING,
                    e.getErrorCode(), e.getErrorMessage()));
        }

        return detailList;
    }


    @Override
    public Result verify(String signature, String content, int contentType) throws Exception {
        // When content is null, rawContent stays null and is passed on as is to the content check.
        byte[] rawContent = null;
        if (content != null) {
            if (contentType == 1) {
                rawContent = content.getBytes("GBK");
            } else {
                rawContent = Base64.decode(content);
            }
        }

        return verify(signature, rawContent, 100);

    }

    @Override
    public String verifyWithEncryptResult(String signature, String content, int contentType) throws Exception {

        return ResultUtils.toVerifyResultString(verify(signature, content, contentType));

    }

    /**
     * Order is signature value, certificate, timestamp, content digest, seal, binding; the first
     * failing step's code and message are returned. Exceptions other than VerifyException, e.g.
     * from parsing or the network, are not caught here.
     */
    private Result verify(String signature, byte[] rawContent,
                          int timeoutInSecond) throws Exception {


        ISignatureParser signParser = getSignatureParser(signature, timeoutInSecond);

        // 1.1 验证签名值
        SignatureVerifyItemSignature signatureItem = new SignatureVerifyItemSignature();
        try {
            signatureItem.verify(signParser.getTbsSign(), signParser.getSignedValue(),
                    signParser.getSignCert(), signParser.getAuthSignAlg());
        } catch (VerifyException e) {
            return new Result(e.getErrorCode(), e.getErrorMessage());
        }

        // 2 验证签名证书有效性
        VerifyCertRequest request = new VerifyCertRequest();
        request.setCert(signParser.getSignCert());
        request.setTime(signParser.getTime().getTime() / 1000 + "");
        VerifyCertResponse mResponse = manger.verifyCert(request);
        // The server's code is compared as the string "0"; any other code is parsed to an int, so
        // a non-numeric code throws NumberFormatException instead of returning a Result.
        if (!mResponse.getCode().equals("0")) {
            return new Result(Integer.parseInt(mResponse.getCode()), mResponse.getMsg());
        }
        // 3 验证时间戳有效性
        if (signParser.getTimeStampB64() != null) {
            Result r = TSVerifier.verify(signParser.getTimeStampB64(), signParser.getDigest(), null);
            // Only a result of 0 lets verification continue; any other value is copied into the
            // returned Result.
            if (r.getResult() != 0) {
                return new Result(r.getResult(), r.getMessage());
            }
        }

        // 1.2 验证签名摘要
        SignatureVerifyItemContent contentItem = new SignatureVerifyItemContent();
        try {
            contentItem.verfiy(rawContent, signParser.getContent(),
                    signParser.getDigest(), signParser.getDigestAlgorithm());
        } catch (VerifyException e) {
            return new Result(e.getErrorCode(), e.getErrorMessage());
        }


        // 4 验证印章数据有效性
        ISealParser sealParser = SESealParseFactory.getInstance(signParser.getSealB64());

        VerifySealRequest mSealRequest = new VerifySealRequest();
        // The condition is the reverse of the detail paths: here the seal's own format type is
        // sent only when the cloud switch is off, and nothing is set when it is on.
        if (!ConfigManager.getSealHscCloudEnable()) {
            mSealRequest.setType(sealParser.getSealFormatType() + "");
        }
        mSealRequest.setSeal(signParser.getSealB64());
        mSealRequest.setTime(signParser.getTime().getTime() / 1000 + "");
        VerifySealResponse mSealResponse = manger.verifySeal(mSealRequest);
        if (!mSealResponse.getCode().equals("0")) {
            return new Result(Integer.parseInt(mSealResponse.getCode()), mSealResponse.getMsg());
        }

        // 5验证印章绑定证书
        SignatureVerfiyItemCertBinded CertBinded = new SignatureVerfiyItemCertBinded();
        try {
            CertBinded.verify(signParser.getSignCert(), signParser.getSealB64());
        } catch (VerifyException e) {
            return new Result(e.getErrorCode(), e.getErrorMessage());
        }


        // Reached only after all five steps passed.
        return new Result();
    }


    @Override
    public Result verify(String signAlg, String signCert,
                         String signedContent, int contentType, String signedValue,
                         String sealB64, Date date, String timeStamp, String tsRootCert) throws Exception {
        byte[] rawContent;
        if (contentType == 1) {
            // getBytes() here uses the platform default charset, unlike the GBK conversion in the
            // parser-based overloads.
            rawContent = signedContent.getBytes();
        } else {
            rawContent = Base64.decode(signedContent);
        }

        return verify(signAlg, signCert, rawContent,
                signedValue, sealB64, date, timeStamp, tsRootCert, 100);


    }

    @Override
    public String verifyWithEncryptResult(String signAlg, String signCert,
                                          String signedContent, int contentType, String signedValue,
                                          String sealB64, Date date, String timeStamp, String tsRootCert) throws Exception {

        return ResultUtils.toVerifyResultString(verify(signAlg, signCert,
                signedContent, contentType, signedValue,
                sealB64, date, timeStamp, tsRootCert));
    }

    /**
     * The signature value is checked directly over the supplied content bytes after
     * Base64-decoding signedValue. The time used for the certificate and seal requests is date,
     * unless a timestamp is given.
     */
    private Result verify(String signAlg, String signCert, byte[] SignedContent,
                          String signedValue, String sealB64, Date date, String timeStamp, String tsRootCert
            , int timeoutInSecond) throws Exception {
        // 验证签名值
        try {
            new SignatureVerifyItemSignature().verify(SignedContent, Base64.decode(signedValue), signCert, signAlg);
        } catch (VerifyException e) {
            return new Result(e.getErrorCode(), e.getErrorMessage());
        }


        // A timestamp overrides the caller's date with its generation time, so the certificate and
        // seal steps below are checked at the timestamped moment.
        if (timeStamp != null) {
            TSParse mTSParse = new TSParse(timeStamp);
            date = mTSParse.getGenTime();
            // equals is case-sensitive: "SM3WithSM2" hashes the content with SM3 and "SHA1WITHRSA"
            // with SHA-1; any other spelling, e.g. "sm3withsm2", throws a plain Exception before
            // any server call.
            if (signAlg.equals("SM3WithSM2")) {
                byte[] hash = MessageDigest.getInstance(DigestAlgorithmUtil.getAlgorithmName(SMObjectIdentifiers.SM3)).digest(SignedContent);
                Result r = TSVerifier.verify(timeStamp, hash, tsRootCert);
                if (r.getResult() != 0) {
                    // A timestamp failure is thrown as VerifyException rather than returned as a
                    // Result, so callers of this path see it as an exception.
                    throw new VerifyException(r.getResult(), r.getMessage());
                }
            } else if (signAlg.equals("SHA1WITHRSA")) {

                byte[] hash = MessageDigest.getInstance(DigestAlgorithmUtil.getAlgorithmName(OIWObjectIdentifiers.idSHA1)).digest(SignedContent);
                Result r = TSVerifier.verify(timeStamp, hash, tsRootCert);
                if (r.getResult() != 0) {
                    throw new VerifyException(r.getResult(), r.getMessage());
                }
            } else {
                throw new Exception("signAlgName not exist!");
            }
        }

        // 签名证书有效性
        VerifyCertRequest request = new VerifyCertRequest();
        request.setCert(signCert);
        // When timeStamp is null, date must be non-null, since its getTime() is called here.
        request.setTime(date.getTime() / 1000 + "");
        VerifyCertResponse mResponse = manger.verifyCert(request);
        if (!mResponse.getCode().equals("0")) {
            return new Result(Integer.parseInt(mResponse.getCode()), mResponse.getMsg());
        }


        // The parsed seal supplies its format type, which is sent only when the cloud switch is
        // off.
        ISealParser sealParser = SESealParseFactory.getInstance(sealB64);

        VerifySealRequest mSealRequest = new VerifySealRequest();
        if (!ConfigManager.getSealHscCloudEnable()) {
            mSealRequest.setType(sealParser.getSealFormatType() + "");
        }
        mSealRequest.setSeal(sealB64);
        mSealRequest.setTime(date.getTime() / 1000 + "");
        VerifySealResponse mSealResponse = manger.verifySeal(mSealRequest);
        if (!mSealResponse.getCode().equals("0")) {
            return new Result(Integer.parseInt(mSealResponse.getCode()), mSealResponse.getMsg());
        }

        // 5验证印章绑定证书
        SignatureVerfiyItemCertBinded CertBinded = new SignatureVerfiyItemCertBinded();
        try {
            CertBinded.verify(signCert, sealB64);
        } catch (VerifyException e) {
            return new Result(e.getErrorCode(), e.getErrorMessage());
        }

        return new Result();
    }

    @Override
    public List<ResultDetail> verifyDetail(String signAlg, String signCert,
                                           String signedContent, int contentType, String signedValue,
                                           String sealB64, Date date, String timeStamp, String tsRootCert, int items) throws Exception {
        byte[] rawContent;
        if (contentType == 1) {
            rawContent = signedContent.getBytes();
        } else {
            rawContent = Base64.decode(signedContent);
        }

        return verifyDetail(signAlg, signCert, rawContent,
                signedValue, sealB64, date, timeStamp, tsRootCert, items, 100);

    }

    @Override
    public String verifyDetailWithEncryptResult(String signAlg, String signCert,
                                                String signedContent, int contentType, String signedValue, String sealB64,
                                                Date date, String timeStamp, String tsRootCert, int items) throws Exception {
        return ResultUtils.toVerifyResultString(verifyDetail(signAlg, signCert,
                signedContent, contentType, signedValue,
                sealB64, date, timeStamp, tsRootCert, items));

    }

    /**
     * Field-based counterpart of the parser detail check: entries accumulate without early return,
     * but an unknown signAlg with a timestamp throws and the entries collected so far are lost.
     */
    private List<ResultDetail> verifyDetail(String signAlg, String signCert, byte[] SignedContent,
                                            String signedValue, String sealB64, Date date, String timeStamp, String tsRootCert, int DetailItems, int timeoutInSecond) throws Exception {

        List<ResultDetail> detailList = new ArrayList<ResultDetail>();

        // 验证签名值
        if ((DetailItems & HSConstant.VT_SEAL_RESULT_SIGNATURE) == HSConstant.VT_SEAL_RESULT_SIGNATURE) {
            try {
                // There is no separate content check on this path; a passing signature over
                // SignedContent is reported under type code 8192.
                new SignatureVerifyItemSignature().verify(SignedContent, Base64.decode(signedValue), signCert, signAlg);
                detailList.add(new ResultDetail(8192));
            } catch (VerifyException e) {
                detailList.add(new ResultDetail(8192,
                        e.getErrorCode(), e.getErrorMessage()));
            }

        }

        // As in the field-based verify, the timestamp's generation time replaces date for all
        // later steps, and the hash algorithm is chosen by exact match of signAlg.
        if (timeStamp != null) {
            TSParse mTSParse = new TSParse(timeStamp);
            date = mTSParse.getGenTime();
            if (signAlg.equals("SM3WithSM2")) {
                byte[] hash = MessageDigest.getInstance(DigestAlgorithmUtil.getAlgorithmName(SMObjectIdentifiers.SM3)).digest(SignedContent);
                List<ResultDetail> r = TSVerifier.verifyDetail(timeStamp, hash, tsRootCert, DetailItems);
                detailList.addAll(r);
            } else if (signAlg.equals("SHA1WITHRSA")) {

                byte[] hash = MessageDigest.getInstance(DigestAlgorithmUtil.getAlgorithmName(OIWObjectIdentifiers.idSHA1)).digest(SignedContent);
                List<ResultDetail> r = TSVerifier.verifyDetail(timeStamp, hash, tsRootCert, DetailItems);
                detailList.addAll(r);
            } else {
                throw new Exception("signAlgName not exist!");
            }
        }


        // Uses the pass/fail endpoint rather than the detail one, so this step yields exactly one
        // entry whose result is the parsed server code, "0" becoming 0.
        if ((DetailItems & HSConstant.VT_USER_CERT) == HSConstant.VT_USER_CERT) {
            //验证签名证书有效性
            VerifyCertRequest request = new VerifyCertRequest();
            request.setCert(signCert);
            request.setTime(date.getTime() / 1000 + "");
            VerifyCertResponse mResponse = manger.verifyCert(request);

            ResultDetail mResultDetail = new ResultDetail();
            mResultDetail.setType(HSConstant.VT_USER_CERT);
            mResultDetail.setResult(Integer.parseInt(mResponse.getCode()));
            mResultDetail.setMessage(mResponse.getMsg());
            detailList.add(mResultDetail);

        }


        // The parsed seal is discarded; if parsing throws, the method ends before the seal
        // request.
        SESealParseFactory.getInstance(sealB64);

        VerifySealDetailRequest mSealRequest = new VerifySealDetailRequest();
        mSealRequest.setSeal(sealB64);
        mSealRequest.setTime(date.getTime() / 1000 + "");
        mSealRequest.setItems(DetailItems + "");
        // Type "100" is set only when the cloud switch is on.
        if (ConfigManager.getSealHscCloudEnable()) {
            mSealRequest.setType("100");
        }
        VerifySealDetailResponse mSealResponse = manger.verifySealDetail(mSealRequest);
        List<ResultDetail> resultDetailsSeal = new ArrayList<ResultDetail>();
        for (int i = 0; i < mSealResponse.getItmes().size(); i++) {
            ResultDetail r = new ResultDetail();
            VerifyDetailItem item = mSealResponse.getItmes().get(i);
            r.setType(Integer.parseInt(item.getItem()));
            r.setResult(Integer.parseInt(item.getCode()));
            r.setMessage(item.getMsg());
            resultDetailsSeal.add(r);
        }
        detailList.addAll(resultDetailsSeal);


        // 验证印章绑定证书
        SignatureVerfiyItemCertBinded CertBinded = new SignatureVerfiyItemCertBinded();
        // Always runs, adding a pass entry or the error from VerifyException under the binding
        // type.
        try {
            CertBinded.verify(signCert, sealB64);

            detailList.add(new ResultDetail(HSConstant.VT_SEAL_CERT_BINDING));
        } catch (VerifyException e) {
            detailList.add(new ResultDetail(HSConstant.VT_SEAL_CERT_BINDING,
                    e.getErrorCode(), e.getErrorMessage()));
        }

        return detailList;
    }

    /**
     * 使用原文摘要验证签名
     */
    public Result verify(byte[] signBytes, byte[] contentDigest)
            throws Exception {
        // The parser takes Base64 text, so the raw signature bytes are encoded first.
        String signatureText = new String(Base64.encode(signBytes));
        ISignatureParser signParser = getSignatureParser(
                signatureText, 100);

        // 1.1 验证签名值
        SignatureVerifyItemSignature signatureItem = new SignatureVerifyItemSignature();
        try {
            signatureItem.verify(signParser.getTbsSign(), signParser.getSignedValue(),
                    signParser.getSignCert(), signParser.getAuthSignAlg());
        } catch (VerifyException e) {
            return new Result(e.getErrorCode(), e.getErrorMessage());
        }

        // 2 验证签名证书有效性
        VerifyCertRequest request = new VerifyCertRequest();
        request.setCert(signParser.getSignCert());
        request.setTime(signParser.getTime().getTime() / 1000 + "");
        VerifyCertResponse mResponse = manger.verifyCert(request);
        if (!mResponse.getCode().equals("0")) {
            return new Result(Integer.parseInt(mResponse.getCode()), mResponse.getMsg());
        }
        // 3 验证时间戳有效性
        if (signParser.getTimeStampB64() != null) {
            Result r = TSVerifier.verify(signParser.getTimeStampB64(), signParser.getDigest(), null);
            if (r.getResult() != 0) {
                return new Result(r.getResult(), r.getMessage());
            }
        }

        // 1.2 验证签名摘要
        SignatureVerifyItemContent contentItem = new SignatureVerifyItemContent();
        try {
            // Compares the caller's precomputed digest with the one stored in the signature; the
            // content itself is never hashed here, so contentDigest must use the signature's
            // digest algorithm.
            contentItem.verifyDigestOnly(contentDigest, signParser.getDigest());
        } catch (VerifyException e) {
            return new Result(e.getErrorCode(), e.getErrorMessage());
        }


        // 4 验证印章数据有效性
        ISealParser sealParser = SESealParseFactory.getInstance(signParser.getSealB64());
        VerifySealRequest mSealRequest = new VerifySealRequest();
        if (!ConfigManager.getSealHscCloudEnable()) {
            mSealRequest.setType(sealParser.getSealFormatType() + "");
        }
        mSealRequest.setSeal(signParser.getSealB64());
        mSealRequest.setTime(signParser.getTime().getTime() / 1000 + "");
        VerifySealResponse mSealResponse = manger.verifySeal(mSealRequest);
        if (!mSealResponse.getCode().equals("0")) {
            return new Result(Integer.parseInt(mSealResponse.getCode()), mSealResponse.getMsg());
        }

        // 5验证印章绑定证书
        SignatureVerfiyItemCertBinded CertBinded = new SignatureVerfiyItemCertBinded();
        try {
            CertBinded.verify(signParser.getSignCert(), signParser.getSealB64());
        } catch (VerifyException e) {
            return new Result(e.getErrorCode(), e.getErrorMessage());
        }
        return new Result();
    }

    /**
     * Android客户端详细验证接口
     * <p>
     * signBytes           签名Byte
     * contentDigest       原文摘要Byte
     * DetailItems         验证项
     * <p>
     * 摘要和签名验证相关方法，传入摘要方式（Byte），如果传入为原文，则使用以下方式转换
     * MessageDigest md = java.security.MessageDigest.getInstance("哈希算法");
     * byte[] hash = md.digest(原文Byte[]);
     */
    public List<ResultDetail> verifyDetailAndroid(byte[] signBytes, byte[] contentDigest, int DetailItems, boolean hasDoubleSign)
            throws Exception {
        // Collects detail entries for a signature given as bytes and a precomputed digest. The
        // path taken depends on the signature's seal auth type: a non-zero value checks signature,
        // digest and certificate locally plus any timestamp, while zero also calls the server for
        // certificate and seal and checks the seal-certificate binding.
        List<ResultDetail> detailList = new ArrayList<ResultDetail>();
        ISignatureParser signParser;
        // A parse failure is printed and rethrown as a plain Exception carrying only the message,
        // so the original exception type does not reach the caller.
        try {
            String signatureText = new String(Base64.encode(signBytes));
            signParser = getSignatureParser(signatureText, 100);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }

        // Non-zero auth type skips the seal detail request and the binding check entirely.
        if (signParser.getSealAuthType().intValue() != 0) {
            // 1.1 验证签名值
            if ((DetailItems & HSConstant.VT_SEAL_RESULT_SIGNATURE) == HSConstant.VT_SEAL_RESULT_SIGNATURE) {
                SignatureVerifyItemSignature signatureItem = new SignatureVerifyItemSignature();
                try {
                    signatureItem.verify(signParser.getTbsSign(), signParser.getSignedValue(),
                            signParser.getSignCert(), signParser.getAuthSignAlg());
                    // 1.2 验证签名摘要
                    SignatureVerifyItemContent contentItem = new SignatureVerifyItemContent();
                    try {
                        contentItem.verifyDigestOnly(contentDigest, signParser.getDigest());
                        // In this branch both the signature step and the digest step report under
                        // VT_SEAL_RESULT_SIGNATURE, giving one entry for the pair.
                        detailList.add(new ResultDetail(HSConstant.VT_SEAL_RESULT_SIGNATURE));
                    } catch (VerifyException e) {
                        e.printStackTrace();
                        detailList.add(new ResultDetail(HSConstant.VT_SEAL_RESULT_SIGNATURE,
                                e.getErrorCode(), e.getErrorMessage()));
                    }
                } catch (VerifyException e) {
                    e.printStackTrace();
                    detailList.add(new ResultDetail(HSConstant.VT_SEAL_RESULT_SIGNATURE,
                            e.getErrorCode(), e.getErrorMessage()));
                }
            }

            if ((DetailItems & HSConstant.VT_USER_CERT) == HSConstant.VT_USER_CERT) {
                // Certificate is checked at the signature's time by a local item, without a server
                // request, yielding one entry.
                SignatureVerifyItemSignCert signCert = new SignatureVerifyItemSignCert();
                try {
                    signCert.verify(signParser.getSignCert(), signParser.getTime());
                    detailList.add(new ResultDetail(HSConstant.VT_USER_CERT));
                } catch (VerifyException e) {
                    detailList.add(new ResultDetail(HSConstant.VT_USER_CERT,
                            e.getErrorCode(), e.getErrorMessage()));
                }
            }

            if (signParser.getTimeStampB64() != null) {
                // Entries come from TSVerifier using the signature's stored digest and no root
                // certificate.
                detailList.addAll(TSVerifier.verifyDetail(signParser.getTimeStampB64(), signParser.getDigest(), null, DetailItems));
            }
        } else {
            // 1.1 验证签名值
            if ((DetailItems & HSConstant.VT_SEAL_RESULT_SIGNATURE) == HSConstant.VT_SEAL_RESULT_SIGNATURE) {
                // In this branch a digest outcome is reported under
                // VT_SEAL_RESULT_SIGNATURE_DIGEST, while a failing signature value is reported
                // under VT_SEAL_RESULT_SIGNATURE, so the entry's type tells which half failed.
                SignatureVerifyItemSignature signatureItem = new SignatureVerifyItemSignature();
                try {
                    signatureItem.verify(signParser.getTbsSign(), signParser.getSignedValue(),
                            signParser.getSignCert(), signParser.getAuthSignAlg());
                    // 1.2 验证签名摘要
                    SignatureVerifyItemContent contentItem = new SignatureVerifyItemContent();
                    try {
                        contentItem.verifyDigestOnly(contentDigest, signParser.getDigest());
                        detailList.add(new ResultDetail(HSConstant.VT_SEAL_RESULT_SIGNATURE_DIGEST));
                    } catch (VerifyException e) {
                        e.printStackTrace();
                        detailList.add(new ResultDetail(HSConstant.VT_SEAL_RESULT_SIGNATURE_DIGEST,
                                e.getErrorCode(), e.getErrorMessage()));
                    }
                } catch (VerifyException e) {
                    e.printStackTrace();
                    detailList.add(new ResultDetail(HSConstant.VT_SEAL_RESULT_SIGNATURE,
                            e.getErrorCode(), e.getErrorMessage()));
                }
            }

            // Server check at the signature time in seconds; the response code is parsed to an
            // int, so a non-numeric code throws.
            if ((DetailItems & HSConstant.VT_USER_CERT) == HSConstant.VT_USER_CERT) {
                //验证签名证书有效性
                VerifyCertRequest request = new VerifyCertRequest();
                request.setCert(signParser.getSignCert());
                request.setTime(signParser.getTime().getTime() / 1000 + "");
                VerifyCertResponse mResponse = manger.verifyCert(request);

                ResultDetail mResultDetail = new ResultDetail();
                mResultDetail.setType(HSConstant.VT_USER_CERT);
                mResultDetail.setResult(Integer.parseInt(mResponse.getCode()));
                mResultDetail.setMessage(mResponse.getMsg());
                detailList.add(mResultDetail);
            }

            if (signParser.getTimeStampB64() != null) {
                detailList.addAll(TSVerifier.verifyDetail(signParser.getTimeStampB64(), signParser.getDigest(), null, DetailItems));
            }

            // 验证印章数据有效性
            SESealParseFactory.getInstance(signParser.getSealB64());
            // The parser call above only has to succeed; its result is unused. Seal entries are
            // appended straight into detailList, one per item the server returns.
            VerifySealDetailRequest mSealRequest = new VerifySealDetailRequest();
            if (ConfigManager.getSealHscCloudEnable()) {
                mSealRequest.setType("100");
            }
            mSealRequest.setSeal(signParser.getSealB64());
            mSealRequest.setTime(signParser.getTime().getTime() / 1000 + "");
            mSealRequest.setItems(DetailItems + "");
            VerifySealDetailResponse mSealResponse = manger.verifySealDetail(mSealRequest);
            for (int i = 0; i < mSealResponse.getItmes().size(); i++) {
                ResultDetail r = new ResultDetail();
                VerifyDetailItem item = mSealResponse.getItmes().get(i);
                r.setType(Integer.parseInt(item.getItem()));
                r.setResult(Integer.parseInt(item.getCode()));
                r.setMessage(item.getMsg());
                detailList.add(r);
            }

            // 验证印章绑定证书
            SignatureVerfiyItemCertBinded CertBinded = new SignatureVerfiyItemCertBinded();
            // Last step of this branch; its pass or error entry closes the list.
            try {
                CertBinded.verify(signParser.getSignCert(), signParser.getSealB64());
                detailList.add(new ResultDetail(HSConstant.VT_SEAL_CERT_BINDING));
            } catch (VerifyException e) {
                detailList.add(new ResultDetail(HSConstant.VT_SEAL_CERT_BINDING,
                        e.getErrorCode(), e.getErrorMessage()));
            }
        }

        // Entries are in step order; no step here returns early, so the list can mix passes and
        // failures.
        return detailList;
    }

}

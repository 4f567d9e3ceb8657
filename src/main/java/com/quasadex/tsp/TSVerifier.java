/*
 * Checks a time-stamp response given as Base64 and reports the outcome either as one pass/fail
 * Result or as a list of per-check ResultDetail entries chosen by a bit mask. Both methods parse
 * the response and use the certificate passed in, or else the one embedded in the token. They run
 * up to four checks: response status, message imprint against the original data, certificate
 * validity at the current time, and the token signature under that certificate. verify returns at
 * the first failure in the order token presence, status, digest, certificate, signature, while
 * verifyDetail runs each selected check and records its outcome. The Bouncy Castle provider is
 * registered once, when the class loads.
 */
package com.quasadex.tsp;

import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.verify.cert.CertVerifyFactory;
import com.quasadex.seseal.verify.cert.ICertVerify;
import com.quasadex.seseal.verify.result.Result;
import com.quasadex.seseal.verify.result.ResultDetail;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org3.bouncycastle.cert.X509CertificateHolder;
import org3.bouncycastle.cms.SignerInformationVerifier;
import org3.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org3.bouncycastle.jce.provider.BouncyCastleProvider;
import org3.bouncycastle.tsp.TSPException;
import org3.bouncycastle.tsp.TimeStampResponse;
import org3.bouncycastle.tsp.TimeStampToken;
import org3.bouncycastle.util.Arrays;
import org3.bouncycastle.util.encoders.Base64;

/**
 * 时间戳验证
 *
 */
public class TSVerifier {

    static {
        //添加BC的provider
        Security.addProvider(new BouncyCastleProvider());
    }
    /**
     * 通过指定证书验证时间戳
     *
     * @param base64       时间戳Base64串
     * @param orginData   摘要原文数据(例如文件二进制),不传则不校验数据区
     * @param certBase64 证书Base64串(不传便取时间戳里的证书)
     * @return 验证结果
     * @throws Exception 时间戳解析失败
     */
    public static Result verify(String base64, byte[] orginData, String certBase64) throws Exception {

        TimeStampResponse tsResponse;
        try {
            // Parse failures are rethrown as a plain Exception with the same message; every later
            // failure is reported as a Result instead.
            tsResponse = new TimeStampResponse(Base64.decode(base64));
        } catch (TSPException e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
        //Tsa Token信息包
        TimeStampToken timeStampToken = tsResponse.getTimeStampToken();
        //若timeStampToken为空, 则时间戳无效
        if (timeStampToken == null) {
            // A response without a token is reported with the same code and text as a bad status.
            return new Result(HSConstant.HSR_TS_STATUS, "时间戳状态无效");
        }

        //时间戳状态: 0表示成功, 1表示经过修改的授时
        int status = tsResponse.getStatus();
        // Status 0 means granted and 1 granted with modifications; any other value, such as 2 for
        // a rejected request, fails.
        if (status != 0 && status != 1) {
            return new Result(HSConstant.HSR_TS_STATUS, "时间戳状态无效");
        }

        //如果传的原文数据不为null: 比对原始数据的摘要值和seal tsbase64串tsa中的摘要值是否一致
        if (orginData != null) {
            byte[] bytes = tsResponse.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest();
            // The digest uses the algorithm named in the token, so data hashed here and the stored
            // imprint are computed the same way before being compared.
            byte[] digest = MessageDigest.getInstance(new TSParse(base64).getHashAlgorithm()).digest(orginData);
            // A length mismatch, such as a 20-byte imprint against a 32-byte digest, also counts
            // as unequal.
            if (bytes==null || !Arrays.constantTimeAreEqual(digest, bytes)) {
                return new Result(HSConstant.HSR_TS_DIGEST, "摘要数据与时间戳不匹配");
            }
        }

        TSParse tsParse = null;
        try {
            // A second TSParse over the same text supplies the embedded certificate for the case
            // where none is passed in.
            tsParse = new TSParse(base64);
        } catch (TSPException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //如果传了证书则用传的验证
        byte[] certByte;
        // Without a supplied certificate, the one found in the token by its signer identifier is
        // used.
        if (certBase64 == null) {
            //验证证书-使用时间戳内证书
            certByte = tsParse.getCert();
        } else {
            certByte = Base64.decode(certBase64);
        }

        //校验证书是否有效
        ICertVerify certVerify = CertVerifyFactory.getInstance();
        try {
            // The certificate is checked against the current time, not the token's generation
            // time, so a certificate that has expired since stamping fails here with code 64.
            certVerify.verify(new String(Base64.encode(certByte)),new Date());
        }catch (Exception e){
            return new Result(64, "时间戳证书验证失败");
        }

        try {
            //添加解析器   ContentVerifierProvider
            SignerInformationVerifier build = new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC3").build(new X509CertificateHolder(certByte));
            //验签
            timeStampToken.validate(build);
        }catch (Exception e){
            return new Result(32, "时间戳签名验证失败");
        }
        // An empty Result is returned only after every earlier check has passed.
        return new Result();
    }


    /**
     * 通过指定证书验证时间戳
     *
     * @param base64       时间戳Base64串
     * @param orginData   摘要原文数据(例如文件二进制),不传则不校验数据区
     * @param certBase64 证书Base64串(不传便取时间戳里的证书)
     * @param needVerify  需要验证的项目
     * @return 各验证项目的结果
     * @throws Exception 时间戳解析失败
     */
    public static List<ResultDetail> verifyDetail(String base64, byte[] orginData, String certBase64, int needVerify) throws Exception {

        TimeStampResponse tsResponse;
        try {
            // As in verify, parse failures become a plain Exception carrying the original message.
            tsResponse = new TimeStampResponse(Base64.decode(base64));
        } catch (TSPException e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }

        // The response is parsed before the mask is read, so bad input throws even when needVerify
        // is 0.
        TSParse tsParse = new TSParse(base64);
        List<ResultDetail> verifyDetails = new ArrayList<ResultDetail>();

        //如果传了证书则用传的验证
        byte[] certByte;
        if (certBase64 == null) {
            //验证证书-使用时间戳内证书
            certByte = tsParse.getCert();
        } else {
            certByte = Base64.decode(certBase64);
        }


        // With no bits set, the list comes back empty, but only after parsing has already
        // succeeded.
        if (needVerify == 0) {
            return verifyDetails;
        }

        // Each check runs only when its bit is set. For example, a mask with the status and digest
        // bits set yields two entries, and the order is status, signature, certificate, digest.
        if ((needVerify & HSConstant.VT_TIMESTAMP_STATUS) == HSConstant.VT_TIMESTAMP_STATUS) {
            if(tsResponse.getStatus() != 0 && tsResponse.getStatus() != 1){
                // Any status other than 0 or 1, for example 2, records an error entry for this
                // item.
                verifyDetails.add(new ResultDetail(HSConstant.VT_TIMESTAMP_STATUS, -2146500518, "印章状态错误"));
            }else{
                verifyDetails.add(new ResultDetail(HSConstant.VT_TIMESTAMP_STATUS));
            }
        }

        if ((needVerify & HSConstant.VT_TIMESTAMP_SIGNATURE) == HSConstant.VT_TIMESTAMP_SIGNATURE) {
            try {
                //添加解析器   ContentVerifierProvider
                SignerInformationVerifier build = new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC3").build(new X509CertificateHolder(certByte));
                //验签
                TimeStampToken timeStampToken = tsResponse.getTimeStampToken();
                timeStampToken.validate(build);
                verifyDetails.add(new ResultDetail(HSConstant.VT_TIMESTAMP_SIGNATURE));
            } catch (Exception e) {
                verifyDetails.add(new ResultDetail(HSConstant.VT_TIMESTAMP_SIGNATURE, HSConstant.HSR_TS_VERIFY_SIGNATURE, "时间戳签名验证失败"));
            }
        }

        if ((needVerify & HSConstant.VT_TIMESTAMP_CERT) == HSConstant.VT_TIMESTAMP_CERT) {
            //校验证书是否有效
            ICertVerify certVerify = CertVerifyFactory.getInstance();
            try {
                // When this check throws, no entry is added for the certificate item, so the list
                // holds neither a pass nor a failure for it.
                certVerify.verify(new String(Base64.encode(certByte)),new Date());
                verifyDetails.add(new ResultDetail(HSConstant.VT_TIMESTAMP_CERT));
            }catch (Exception e){
                //ignore
            }
        }

        if ((needVerify & HSConstant.VT_TIMESTAMP_DIGEST) == HSConstant.VT_TIMESTAMP_DIGEST) {
            //如果传的原文数据不为null: 比对原始数据的摘要值和seal tsbase64串tsa中的摘要值是否一致
            if (orginData != null) {
                byte[] bytes = tsResponse.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest();
                // 摘要为20字节且算法为SM3时按SHA1计算
                String hashAlgorithm = tsParse.getHashAlgorithm();
                // A 20-byte imprint whose algorithm reads as SM3 is hashed with SHA1; otherwise
                // the token's algorithm is used, so a 32-byte SM3 imprint stays SM3.
                byte[] digest = MessageDigest.getInstance(bytes.length == 20 && hashAlgorithm.equals("SM3") ? "SHA1" : hashAlgorithm).digest(orginData);
                if (bytes==null || !Arrays.constantTimeAreEqual(digest, bytes)) {
                    verifyDetails.add(new ResultDetail(HSConstant.VT_TIMESTAMP_DIGEST, HSConstant.HSR_TS_DIGEST, "摘要数据与时间戳不匹配"));
                } else {
                    verifyDetails.add(new ResultDetail(HSConstant.VT_TIMESTAMP_DIGEST));
                }
            } else {
                // Without original data, the digest item is recorded as passed without any
                // hashing.
                verifyDetails.add(new ResultDetail(HSConstant.VT_TIMESTAMP_DIGEST));
            }
        }
        return verifyDetails;
    }


}

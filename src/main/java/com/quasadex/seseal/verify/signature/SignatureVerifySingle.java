/*
 * Verifies electronic seal signatures in two styles. Each verify method runs its checks in a fixed
 * order and returns a Result for the first failure, while each verifyDetail method runs the checks
 * chosen by verifyFlag bits and collects one ResultDetail per item, carrying on after failures.
 * Input is either an encoded signature value, which ISignatureParser splits into signed data,
 * signature, signer certificate, time, timestamp, digest and seal, or the same parts passed
 * separately. The WithEncryptResult methods only encode the outcome through
 * ResultUtils.toVerifyResultString.
 */
package com.quasadex.seseal.verify.signature;

import android.content.Context;
import android.os.Environment;

import com.tellafen.ext3.asn1.SMObjectIdentifiers;
import com.quasadex.seseal.Config;
import com.quasadex.seseal.DigestAlgorithmUtil;
import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.ISignatureParser;
import com.quasadex.seseal.SESealParseFactory;
import com.quasadex.seseal.SESignatureParseFactory;
import com.quasadex.seseal.verify.VerifyException;
import com.quasadex.seseal.verify.result.Result;
import com.quasadex.seseal.verify.result.ResultDetail;
import com.quasadex.seseal.verify.result.ResultUtils;
import com.quasadex.seseal.verify.seal.SealVerifyLocal;
import com.quasadex.tsp.TSParse;
import com.quasadex.tsp.TSVerifier;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org3.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org3.bouncycastle.util.encoders.Base64;

public class SignatureVerifySingle implements ISignatureVerfiy {

	/**
	 * Holds the items passed to addVerifyItem; the verification methods below create new item
	 * objects on every call.
	 */
	private List<ISignatureVerifyItem> items = new ArrayList<ISignatureVerifyItem>();


	/**
	 * Config.mContext is static, so each new instance replaces the context that every other
	 * instance and every reader of Config sees.
	 */
	public SignatureVerifySingle(Context mContext) {
		Config.mContext = mContext;
	}

	@Override
	public void addVerifyItem(ISignatureVerifyItem item) {
		items.add(item);
	}

	/**
	 * Parse errors from SESignatureParseFactory propagate as exceptions, so a malformed signature
	 * value stops the calling method instead of producing a failure Result or ResultDetail.
	 */
	private ISignatureParser getSignatureParser(String signature,int signatureType) throws Exception {

		ISignatureParser ret = null;

		ret =  SESignatureParseFactory.getInstance(signature,signatureType);

		return ret;
	}
	
	/**
	 * 
	 * @param signature 签章值
	 * @param signData 原文
	 * @param signDataType 1表示：字符串原文（GBK编码）；其他表示：base64字符串
	 */
	@Override
	public Result verify(String signature,String signData,int signDataType) throws Exception {
		byte[] data = null;
		if(signData != null) {
			// Type 1 turns the text into GBK bytes, and any other value is Base64-decoded, so
			// "SGk=" becomes the two bytes of "Hi". A null signData leaves data null and it is
			// passed on as null.
			if(signDataType == 1) {
				data = signData.getBytes("GBK");
			}else {
				data = Base64.decode(signData);
			}
		}
		
		// 100 is handed to the parser factory as the signature type.
		return verify(signature, data, 100);
	}
	
	/**
	 * 
	 * @param signature 签章值
	 * @param content 原文
	 * @param signatureType 签章值类型
	 * @return 验证结果
	 * @throws Exception
	 */
	private Result verify(String signature,byte[] content,int signatureType) throws Exception {

		int errCode = 0;
		String errText = "";

		// Parsing comes first; every later check reads its inputs from this parser.
		ISignatureParser signatureParser = getSignatureParser(signature,signatureType);
		
		// 验证电子印章签名
		SignatureVerifyItemSignature itemSignatureVerify = new SignatureVerifyItemSignature();
		// The seal signature is checked over the parser's to-be-signed bytes. A failure returns at
		// once, so none of the later checks run.
		try {
			itemSignatureVerify.verify(signatureParser.getTbsSign(),
					signatureParser.getSignedValue(), signatureParser
					.getSignCert(), signatureParser.getAuthSignAlg());
		} catch (VerifyException e1) {
			errCode = e1.getErrorCode();
			errText = e1.getErrorMessage();
			return new Result(errCode,errText);
		}

		// 验证签章人数字证书
		SignatureVerifyItemSignCert itemCert = new SignatureVerifyItemSignCert();

		// Certificate validity is judged at the time stored in the signature, not at the current
		// time.
		try {
			itemCert.verify(signatureParser.getSignCert(),
					signatureParser.getTime());
		} catch (VerifyException e1) {
			errCode = e1.getErrorCode();
			errText = e1.getErrorMessage();
			return new Result(errCode,errText);
		}
		
		
		// The timestamp is optional. When it is present, it is checked against the digest carried
		// in the signature rather than against a digest of content.
		if( signatureParser.getTimeStampB64() != null ) {
			//验证时间戳
			Result tsResult = TSVerifier.verify(signatureParser.getTimeStampB64(), signatureParser.getDigest(), null);
			if(tsResult.getResult()!=0) {
				return new Result(tsResult.getResult(),tsResult.getMessage());
			}
		}
		

		// 验证原文
		SignatureVerifyItemContent itemContent = new SignatureVerifyItemContent();

		// SignatureVerifyItemContent gets the caller's bytes together with the parsed content, the
		// embedded digest and the digest algorithm, and any VerifyException it throws becomes the
		// returned Result.
		try {
				itemContent.verfiy(
						content, //signatureContent
						signatureParser.getContent(), //originalContent
						signatureParser.getDigest(), //sealItemContentDigest
						signatureParser.getDigestAlgorithm()
				);
		} catch (VerifyException e1) {
			errCode = e1.getErrorCode();
			errText = e1.getErrorMessage();
			return new Result(errCode,errText);
		}

		// 验证印章本身
		SESealParseFactory.getInstance(signatureParser.getSealB64());
	
		
		SealVerifyLocal itemSeal = new SealVerifyLocal();		
		// SealVerifyLocal reports failure through a nonzero Result code rather than an exception;
		// its code and message are copied into a new Result.
		Result sealVerifyLocal = itemSeal.verify(signatureParser.getSealB64(), signatureParser.getTime()); 

		if(sealVerifyLocal.getResult()!=0) {
			return new Result(sealVerifyLocal.getResult(),sealVerifyLocal.getMessage());
		}

		// 验证印章绑定数字证书
		SignatureVerfiyItemCertBinded itemCertBinded = new SignatureVerfiyItemCertBinded();
		// The binding between the signer certificate and the seal is checked last, after the seal
		// itself has passed.
		try {
			itemCertBinded.verify(signatureParser.getSignCert()
					, signatureParser.getSealB64());
		} catch (VerifyException e1) {
			return new Result(e1.getErrorCode(),e1.getErrorMessage());
		}


		// The no-argument Result is the success result (code 0 per the method docs). It is reached
		// only when every check above has passed.
		return new Result();
	}

	/**
	 * 验证签章值
	 * 
	 * @param signature 签章值
	 * @return 验证结果字符串
	 * @throws Exception
	 */
	@Override
	public String verifyWithEncryptResult(String signature, String signData,int signDataType) throws Exception {
		// Runs the same checks as verify(String,String,int) and encodes the Result; exceptions
		// from verify reach the caller unchanged.
		return ResultUtils.toVerifyResultString(verify(signature,signData,signDataType));
	}

	/**
	 * 验证电子印章 (全部)
	 * 
	 * @param signAlg 签章算法 （SM3WithSM2、SHA1WITHRSA）
	 * @param signCert 签章人证书
	 * @param content 签章原文
	 * @param contentType 签章原文 内容格式 1表示：字符串，其他表示：base64字符串
	 * @param signature 签章值
	 * @param sealB64 印章的Base64串
	 * @param dateSignTime 签章时间
	 * @param TimeStampB64 签章时间戳
	 * @param other 时间戳验证的附加信息
	 * 
	 * @return Result 验证结果错误码，验证成功0
	 * @throws Exception
	 */
	@Override
	public Result verify(String signAlg, String signCert, String content,int contentType,
			String signature, String sealB64, Date dateSignTime, String TimeStampB64, String other)
					throws Exception {
		byte[] contentBts = null;
		// contentType 1 uses getBytes() with the platform default charset, unlike the GBK
		// conversion in verify(String,String,int); any other value is Base64-decoded. A null
		// content throws on either branch.
		if(contentType == 1) {
			contentBts = content.getBytes();
		}else {
			contentBts = Base64.decode(content);
		}
		return verify(signAlg, signCert, contentBts, signature,sealB64,dateSignTime,TimeStampB64,other,100);
	}
	
	/**
	 * 验证电子印章 (全部)
	 * 
	 * @param signAlg 签章算法 （SM3WithSM2、SHA1WITHRSA）
	 * @param signCert 签章人证书
	 * @param content 签章原文
	 * @param signature 签章值
	 * @param sealB64 印章的Base64串
	 * @param dateSignTime 签章时间，有时间戳时使用时间戳中的时间
	 * @param TimeStampB64 签章时间戳
	 * @param other 时间戳验证的附加信息
	 * @param signItemType 签章值类型
	 * 
	 * @return Result 验证结果错误码，验证成功0
	 * @throws Exception
	 */
	private Result verify(String signAlg, String signCert, byte[] content,
			String signature, String sealB64, Date dateSignTime,
			String TimeStampB64, String other,int signItemType) throws Exception {

		SignatureVerifyItemSignature verifyItemSignature;
		SignatureVerifyItemSignCert verifyItemSealTime;
		SealVerifyLocal verifyItemSeal;
		SignatureVerfiyItemCertBinded verifyItemSignAuth;

		// 验证印章人签名
		verifyItemSignature = new SignatureVerifyItemSignature();
		
		try {
			// The Base64 signature is checked directly over content, so content must be exactly
			// the bytes that were signed; there is no parsed to-be-signed structure on this path.
			verifyItemSignature.verify(content,Base64.decode(signature),signCert,signAlg);
		} catch( VerifyException e ){
			return new Result(e.getErrorCode(),e.getErrorMessage());
		}

		//timestamp
		if( TimeStampB64!= null ) {
			// 以时间戳中的时间作为签章时间，并验证时间戳与原文摘要
            dateSignTime = new TSParse(TimeStampB64).getGenTime();         
            // The digest for the timestamp is chosen by exact, case-sensitive name: "SM3WithSM2"
            // selects SM3 and "SHA1WITHRSA" selects SHA-1, while "SM3withSM2" falls through to the
            // generic Exception below.
            if(signAlg.equals("SM3WithSM2")) {
                Result tsResult = TSVerifier.verify(TimeStampB64, MessageDigest.getInstance(DigestAlgorithmUtil.getAlgorithmName(SMObjectIdentifiers.SM3)).digest(content),other);
			    if(tsResult.getResult()!=0) {
			        // A timestamp failure is thrown as a VerifyException rather than returned as a
			        // Result, so the caller of verify receives the exception.
			        throw new VerifyException(tsResult.getResult(), tsResult.getMessage());
			    }
			}else if(signAlg.equals("SHA1WITHRSA")){
                Result tsResult = TSVerifier.verify(TimeStampB64,  MessageDigest.getInstance(DigestAlgorithmUtil.getAlgorithmName(OIWObjectIdentifiers.idSHA1)).digest(content) ,other);
                if(tsResult.getResult()!=0) {
                    throw new VerifyException(tsResult.getResult(), tsResult.getMessage());
                }   
                    
			}else {
			    
			    // The algorithm name is only checked here when a timestamp is present; without
			    // one, no name check happens on this path.
			    throw new Exception("signAlgName not exist!"); 
			    
			}
			
	
		}//timestamp

		// 验证签名人数字证书
		verifyItemSealTime = new SignatureVerifyItemSignCert();

		try {
			// dateSignTime is the timestamp's generation time when a timestamp was given, and the
			// caller's value otherwise; the seal check below uses the same time.
			verifyItemSealTime.verify(signCert,dateSignTime );
		} catch (VerifyException e) {
			return new  Result(e.getErrorCode(),e.getErrorMessage());
			
		}

		// The parsed seal is discarded, and a parse exception propagates out of verify.
		SESealParseFactory.getInstance(sealB64);

		// 验证印章
		verifyItemSeal = new SealVerifyLocal();
		
		// A nonzero code from the local seal check ends verification before the binding check
		// runs.
		Result result = verifyItemSeal.verify(sealB64,dateSignTime);

		if(result.getResult()!=0) {
				return new Result(result.getResult(),result.getMessage());
		}

		// 验证印章绑定数字证书
		verifyItemSignAuth = new SignatureVerfiyItemCertBinded();
		try {
			verifyItemSignAuth.verify(signCert,
					sealB64);
		} catch (VerifyException e) {
			return new Result(e.getErrorCode(),e.getErrorMessage());
		}
		

		
		// Success is returned only after signature, timestamp, certificate, seal and binding have
		// all passed.
		return new Result();
		

	}

	/**
	 * 验证电子印章 (全部)
	 * 
	 * @return 验证结果字符串
	 */
	@Override
	public String verifyWithEncryptResult(String signAlg, String signCert,
			String content, int contentType, String signature, String sealB64,
			Date dateSignTime, String TimeStampB64, String other)
					throws Exception {

		
		// Converts content by contentType in the public verify, then encodes the Result as a
		// string.
		return ResultUtils.toVerifyResultString(verify(signAlg,signCert,content,contentType,signature,sealB64,dateSignTime,TimeStampB64,other));
	}

	/**
	 * 得到明细结果 电子印章+签章人
	 *     
	 * @param signature 签章值
	 * @param signData 原文
	 * @param signDataType 1表示：字符串原文；其他表示：base64字符串
	 * @param verifyFlag 验证项标志
	 * @return 各验证项的结果
	 */
	@Override
	public List<ResultDetail> verifyDetail(String signature,String signData,int signDataType,int verifyFlag) throws Exception {
		byte[] data = null;
		if(signDataType == 1) {
			// Unlike verify(String,String,int), signData is not checked for null here, so type 1
			// with a null value throws NullPointerException.
			data = signData.getBytes("GBK");
		}else {
			data = Base64.decode(signData);
		}
		
		return verifyDetail(signature, data, verifyFlag, 100);
		
	}
	
	/**
	 * 得到明细结果 电子印章+签章人
	 *     
	 * @param signature 签章值
	 * @param contents 原文内容
	 * @param verifyFlag 验证项标志
	 * @param signatureType 签章值类型
	 * @return 各验证项的结果
	 */
	private List<ResultDetail> verifyDetail(String signature,byte[] contents,int verifyFlag,int signatureType) throws Exception {

		// Entries are appended in check order: signature, user certificate, timestamp items, seal
		// items, binding.
		List<ResultDetail> ret = new ArrayList<ResultDetail>();

		ISignatureParser signatureParser = getSignatureParser(signature,signatureType);

		// 验证签章签名及原文
		if((verifyFlag & HSConstant.VT_SEAL_RESULT_SIGNATURE)==HSConstant.VT_SEAL_RESULT_SIGNATURE) {
			SignatureVerifyItemSignature itemSignature = new SignatureVerifyItemSignature();
			try {
				itemSignature.verify(signatureParser.getTbsSign(),
						signatureParser.getSignedValue(), signatureParser
						.getSignCert(), signatureParser.getAuthSignAlg());

				// 验证原文
				SignatureVerifyItemContent itemContent = new SignatureVerifyItemContent();
				// The content check runs only after the signature passes, and both share the
				// single VT_SEAL_RESULT_SIGNATURE entry, which holds the code of whichever failed
				// first.
				try {
					itemContent.verfiy(
							contents, //signatureContent
							signatureParser.getContent(), //originalContent
							signatureParser.getDigest(), //sealItemContentDigest
							signatureParser.getDigestAlgorithm()
					);
					ret.add(new ResultDetail(HSConstant.VT_SEAL_RESULT_SIGNATURE));
				} catch (VerifyException e1) {
					ret.add(new ResultDetail(HSConstant.VT_SEAL_RESULT_SIGNATURE,e1.getErrorCode(),e1.getErrorMessage()));
				}

			} catch (VerifyException e1) {
				ret.add(new ResultDetail(HSConstant.VT_SEAL_RESULT_SIGNATURE, e1.getErrorCode(), e1.getErrorMessage()));
			}
		}

		// 验证签章人数字证书
		if((verifyFlag & HSConstant.VT_USER_CERT)==HSConstant.VT_USER_CERT) {
			SignatureVerifyItemSignCert itemCert = new SignatureVerifyItemSignCert();
			try {
				itemCert.verify(signatureParser.getSignCert(),signatureParser.getTime());
				ret.add(new ResultDetail(HSConstant.VT_USER_CERT));
			} catch (VerifyException e1) {
				ret.add(new ResultDetail(HSConstant.VT_USER_CERT, e1.getErrorCode(), e1.getErrorMessage()));
			}
		}

		
		// Timestamp entries are added whenever a timestamp exists; TSVerifier.verifyDetail gets
		// verifyFlag and decides which items to report.
		if( signatureParser.getTimeStampB64() != null ) {
			//验证时间戳
			ret.addAll(TSVerifier.verifyDetail(signatureParser.getTimeStampB64(),signatureParser.getDigest(),null,verifyFlag));
			
		}
		
		

		// 验证印章本身
		SESealParseFactory.getInstance(signatureParser.getSealB64());
		
		SealVerifyLocal itemSeal = new SealVerifyLocal();
		
		// Seal checks are not gated by a flag here; SealVerifyLocal.verifyDetail receives
		// verifyFlag and true for its last argument, where verifyDetailAndroid passes the caller's
		// selfCheck.
		ret.addAll((itemSeal.verifyDetail(signatureParser.getSealB64()
				, signatureParser.getTime(), verifyFlag,true)));

		// 验证印章绑定数字证书
		SignatureVerfiyItemCertBinded itemCertBinded = new SignatureVerfiyItemCertBinded();
		
		// A binding entry is appended whatever verifyFlag holds.
		try {
			itemCertBinded.verify(signatureParser.getSignCert()
					,signatureParser.getSealB64());
			ret.add(new ResultDetail(HSConstant.VT_SEAL_CERT_BINDING));
		} catch (VerifyException e1) {
			ret.add(new ResultDetail(HSConstant.VT_SEAL_CERT_BINDING,e1.getErrorCode(), e1.getErrorMessage()));
		}

		return ret;
	}

	/**
	 * 得到验证结果的明细 电子印章+签章人
	 * @param signature 签章值
	 * @param signData 原文
	 * @param signDataType 原文类型
	 * @param verifyFlag 验证项标志
	 * @return 验证结果字符串
	 */
	@Override
	public String verifyDetailWithEncryptResult(String signature, String signData,int signDataType,
			int verifyFlag) throws Exception {
			// Builds the detail list and encodes it as a single result string.
			return ResultUtils.toVerifyResultString(verifyDetail(signature,signData,signDataType,verifyFlag));
	}

	@Override
	public List<ResultDetail> verifyDetail(String signAlg, String signCert, String content,int contentType,
			String signature, String sealB64, Date dateSignTime,
			String TimeStampB64, String other, int verifyFlag)
			throws Exception {

		byte[] contentBts = null;
		// Same conversion as the raw-parameter verify: platform default charset for type 1, Base64
		// otherwise.
		if(contentType == 1) {
			contentBts = content.getBytes();
		}else {
			contentBts = Base64.decode(content);
		}
		return verifyDetail(signAlg, signCert, contentBts, signature,sealB64,dateSignTime,TimeStampB64,other,verifyFlag,100);
	}

	/**
	 * Unlike the parsed detail variant, there is no separate content item here, because the
	 * signature itself is checked over contents.
	 */
	private List<ResultDetail> verifyDetail(String signAlg, String signCert,
			byte[] contents, String signature, String sealB64,
			Date dateSignTime, String TimeStampB64, String other,
			int verifyFlag,int signatureType) throws Exception {
		
		List<ResultDetail> ret = new ArrayList<ResultDetail>();

		// 验证签章签名
		if((verifyFlag & HSConstant.VT_SEAL_RESULT_SIGNATURE)==HSConstant.VT_SEAL_RESULT_SIGNATURE) {
			SignatureVerifyItemSignature itemSignature = new SignatureVerifyItemSignature();
			try {
				itemSignature.verify(
						contents,Base64.decode(signature),signCert,signAlg);
				// Success adds an entry with only the item flag, and failure adds the flag with
				// the error code and message.
				ret.add(new ResultDetail(HSConstant.VT_SEAL_RESULT_SIGNATURE));

			} catch (VerifyException e1) {
				ret.add(new ResultDetail(HSConstant.VT_SEAL_RESULT_SIGNATURE, e1.getErrorCode(), e1.getErrorMessage()));
			}
		}
		
		//timestamp
        if( TimeStampB64!= null ) {

            // The timestamp's generation time replaces dateSignTime before the certificate and
            // seal checks. An algorithm name other than the two exact strings throws, and every
            // entry gathered so far is lost with the exception.
            dateSignTime = new TSParse(TimeStampB64).getGenTime();         
            if(signAlg.equals("SM3WithSM2")) {
                ret.addAll(TSVerifier.verifyDetail(TimeStampB64, MessageDigest.getInstance(DigestAlgorithmUtil.getAlgorithmName(SMObjectIdentifiers.SM3)).digest(contents),other,verifyFlag));
            }else if(signAlg.equals("SHA1WITHRSA")){
                ret.addAll(TSVerifier.verifyDetail(TimeStampB64,  MessageDigest.getInstance(DigestAlgorithmUtil.getAlgorithmName(OIWObjectIdentifiers.idSHA1)).digest(contents) ,other,verifyFlag));  
            }else {
                
                throw new Exception("signAlgName not exist!"); 
                
            }

        }//timestamp
		
		// 验证签名人数字证书
		if((verifyFlag & HSConstant.VT_USER_CERT)==HSConstant.VT_USER_CERT) {
			SignatureVerifyItemSignCert itemCert = new SignatureVerifyItemSignCert();
			try {
				// The time used here is the timestamp time when one was supplied.
				itemCert.verify(signCert,dateSignTime );
				ret.add(new ResultDetail(HSConstant.VT_USER_CERT));

			} catch (VerifyException e1) {
				ret.add(new ResultDetail(HSConstant.VT_USER_CERT, e1.getErrorCode(), e1.getErrorMessage()));

			}
		}

		
		// 验证印章本身
		SESealParseFactory.getInstance(sealB64);
		
		SealVerifyLocal itemSeal = new SealVerifyLocal();
		
		// The seal is checked at the same possibly replaced dateSignTime, with selfCheck fixed to
		// true.
		ret.addAll((itemSeal.verifyDetail(sealB64
				, dateSignTime, verifyFlag,true)));

		// 验证印章绑定数字证书
		SignatureVerfiyItemCertBinded itemCertBinded = new SignatureVerfiyItemCertBinded();
		
		try {
			// The binding entry is always added, as in the parsed variant.
			itemCertBinded.verify(signCert
					,sealB64);
			ret.add(new ResultDetail(HSConstant.VT_SEAL_CERT_BINDING));
		} catch (VerifyException e1) {
			ret.add(new ResultDetail(HSConstant.VT_SEAL_CERT_BINDING,e1.getErrorCode(), e1.getErrorMessage()));
		}

		return ret;
	}

	
	/**
	 * 得到验证结果的明细 电子印章+签章人
	 * @param signAlg 签章算法 （SM3WithSM2、SHA1WITHRSA）
	 * @param signCert 签章人证书
	 * @param content 签章原文
	 * @param contentType 签章原文 内容格式 1表示：字符串，其他表示：base64字符串
	 * @param signature 签章值
	 * @param sealB64 印章的Base64串
	 * @param dateSignTime 签章时间
	 * @param TimeStampB64 签章时间戳
	 * @param other 时间戳验证的附加信息
	 * @param verifyFlag 验证项标志
	 * @return 验证结果字符串
	 */
	@Override
	public String verifyDetailWithEncryptResult(String signAlg,
			String signCert, String content, int contentType,String signature,
			String sealB64, Date dateSignTime, String TimeStampB64,
			String other, int verifyFlag) throws Exception {

		// Converts content by contentType, collects the detail list and encodes it as a string.
		return ResultUtils.toVerifyResultString(verifyDetail(signAlg,signCert,content,contentType,signature,sealB64,dateSignTime,TimeStampB64,other,verifyFlag));
	
	}

	@Override
	public Result verify(byte[] signData, byte[] content) throws Exception {
		ISignatureParser signatureParser = null;
		
		// The raw signature bytes are re-encoded as a Base64 string because the parser factory
		// takes a string.
		signatureParser = getSignatureParser(new String(Base64.encode(signData)),100);

		SignatureVerifyItemSignature itemSignature = new SignatureVerifyItemSignature();
		try {
			// 验证电子印章签名值
			itemSignature.verify(signatureParser.getTbsSign(),signatureParser.getSignedValue(), signatureParser.getSignCert(), signatureParser.getAuthSignAlg());
		} catch (VerifyException e1) {
			e1.printStackTrace();
			return new Result(e1.getErrorCode(), e1.getErrorMessage());
		}
		// A progress line is printed after each passed step. Numbering starts at 2, and a failing
		// step returns before its line is printed.
		System.out.println("2) 验证电子印章签名值 OK");

		try {
			// 验证签章人数字证书
			SignatureVerifyItemSignCert itemCert = new SignatureVerifyItemSignCert();
			itemCert.verify(signatureParser.getSignCert(),signatureParser.getTime());
		} catch (VerifyException e1) {
			e1.printStackTrace();
			return new Result(e1.getErrorCode(), e1.getErrorMessage());
		} catch (Exception e1) {
			// Any other exception from the certificate check is mapped to HSR_CERT_VERIFY_ERROR
			// with its message, so this step always yields a Result rather than throwing.
			e1.printStackTrace();
			return new Result(HSConstant.HSR_CERT_VERIFY_ERROR, e1.getMessage());
		}
		System.out.println("3) 验证印章人数字证书有效性 OK");
		
		// 验证签章时间戳
		if( signatureParser.getTimeStampB64() != null ) {
			// Failure codes from the timestamp check pass through unchanged.
			Result tsResult = TSVerifier.verify(signatureParser.getTimeStampB64(),signatureParser.getDigest(),null);
			if(tsResult.getResult()!=0) {
				return new Result(tsResult.getResult(),tsResult.getMessage());
			}
		}
		System.out.println("4) 验证印章的时间有效性 OK");
		
		// 验证原文
		try {
			SignatureVerifyItemContent itemContent = new SignatureVerifyItemContent();
			// Only content and the embedded digest go to verifyDigestOnly, not the parsed content
			// or digest algorithm that verify(String,byte[],int) supplies.
			itemContent.verifyDigestOnly(content,signatureParser.getDigest());
		} catch (VerifyException e1) {
			e1.printStackTrace();
			return new Result(e1.getErrorCode(), e1.getErrorMessage());
		} catch (Exception e) {
			e.printStackTrace();
			// Failures other than VerifyException get a fixed numeric code together with the
			// exception's message.
			return new Result(-2146500520, e.getMessage());
		}
		System.out.println("5) 验证原文杂凑值 OK");
		
		// 验证电子印章
		SESealParseFactory.getInstance(signatureParser.getSealB64());

		SealVerifyLocal itemSeal = new SealVerifyLocal();
		// The seal is checked at the parser's signing time.
		Result sealRet = itemSeal.verify(signatureParser.getSealB64(), signatureParser.getTime());
		if(sealRet.getResult()!=0) {
			return new Result(sealRet.getResult(),sealRet.getMessage());
		}
		System.out.println("6) 验证电子印章的有效性 OK");
		
		try {
			// 验证印章是否用户证书绑定
			SignatureVerfiyItemCertBinded itemCertBinded = new SignatureVerfiyItemCertBinded();				
			itemCertBinded.verify(signatureParser.getSignCert(),signatureParser.getSealB64());
		} catch (VerifyException e1) {
			e1.printStackTrace();
			return new Result(e1.getErrorCode(),e1.getErrorMessage());
		}
		System.out.println("7) 验证印章是否已用户证书绑定 OK");
		
		return new Result();
	}
	
    /**
     * Writes the bytes to a file of the given name under the external storage Download directory;
     * IO errors are printed and not rethrown.
     */
    private void saveByteDataToDownload(byte[] imageData,String name){
        try {
            FileOutputStream outputStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Download/" + name);
            outputStream.write(imageData, 0, imageData.length);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private void saveByteDataToDownload(String content,String name){
        try {
            FileOutputStream outputStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Download/" + name);
            // The string is encoded with the platform default charset, and getBytes() runs twice,
            // once for the data and once for its length.
            outputStream.write(content.getBytes(), 0, content.getBytes().length);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	@Override
	public List<ResultDetail> verifyDetailAndroid(byte[] signData,
			byte[] content, int verifyFlag,boolean selfCheck) throws Exception {
		

		List<ResultDetail> ret = new ArrayList<ResultDetail>();

		ISignatureParser signatureParser;
		
		try {
			signatureParser = getSignatureParser(new String(Base64.encode(signData)),100);
		}catch(Exception e){
			e.printStackTrace();
			// The rethrown Exception carries only the message, so the original exception type does
			// not reach the caller; its stack trace is printed here.
			throw new Exception(e.getMessage());
		}
		
		// 验证签章签名及原文摘要
		if((verifyFlag & HSConstant.VT_SEAL_RESULT_SIGNATURE)==HSConstant.VT_SEAL_RESULT_SIGNATURE) {
			SignatureVerifyItemSignature itemSignature = new SignatureVerifyItemSignature();
			try {
				itemSignature.verify(signatureParser.getTbsSign(),
						signatureParser.getSignedValue(), signatureParser.getSignCert(), signatureParser.getAuthSignAlg());

				// 验证原文
				SignatureVerifyItemContent itemContent = new SignatureVerifyItemContent();
				
				try {
					// As in verify(byte[],byte[]), content is matched against the embedded digest
					// alone.
					itemContent.verifyDigestOnly(
							content, //signatureContent
							signatureParser.getDigest() //sealItemContentDigest
					);
					ret.add(new ResultDetail(HSConstant.VT_SEAL_RESULT_SIGNATURE));
				} catch (VerifyException e1) {
					e1.printStackTrace();
					ret.add(new ResultDetail(HSConstant.VT_SEAL_RESULT_SIGNATURE,e1.getErrorCode(),e1.getErrorMessage()));
				}

			} catch (VerifyException e1) {
				e1.printStackTrace();
				ret.add(new ResultDetail(HSConstant.VT_SEAL_RESULT_SIGNATURE, e1.getErrorCode(), e1.getErrorMessage()));
			}
		}

		// 验证签章人数字证书
		if((verifyFlag & HSConstant.VT_USER_CERT)==HSConstant.VT_USER_CERT) {
			SignatureVerifyItemSignCert itemCert = new SignatureVerifyItemSignCert();
			try {
				itemCert.verify(signatureParser.getSignCert(),signatureParser.getTime());
				ret.add(new ResultDetail(HSConstant.VT_USER_CERT));
			} catch (VerifyException e1) {
				ret.add(new ResultDetail(HSConstant.VT_USER_CERT, e1.getErrorCode(), e1.getErrorMessage()));
			}
		}
		
		// Timestamp entries are added whenever a timestamp is present, independent of the seal
		// auth type.
		if( signatureParser.getTimeStampB64() != null ) {
			//验证时间戳
			ret.addAll(TSVerifier.verifyDetail(signatureParser.getTimeStampB64(),signatureParser.getDigest(),null,verifyFlag));
		}

		// 仅当印章授权类型为0时验证电子印章
		if(signatureParser.getSealAuthType() == 0) {
			// 验证印章本身
			SESealParseFactory.getInstance(signatureParser.getSealB64());
			
			// Seal entries and the VT_SEAL_CERT_BINDING entry are produced only for seal auth type
			// 0, so for any other type the list has neither.
			SealVerifyLocal itemSeal = new SealVerifyLocal();
			
			// The caller's selfCheck is forwarded, where the other detail methods pass true.
			ret.addAll((itemSeal.verifyDetail(signatureParser.getSealB64()
					, signatureParser.getTime(), verifyFlag, selfCheck)));
			// 验证印章绑定数字证书
			SignatureVerfiyItemCertBinded itemCertBinded = new SignatureVerfiyItemCertBinded();
			try {
				itemCertBinded.verify(signatureParser.getSignCert(),signatureParser.getSealB64());
				ret.add(new ResultDetail(HSConstant.VT_SEAL_CERT_BINDING));
			} catch (VerifyException e1) {
				ret.add(new ResultDetail(HSConstant.VT_SEAL_CERT_BINDING,e1.getErrorCode(), e1.getErrorMessage()));
			}
		}

		// The list may be empty when verifyFlag selects nothing, no timestamp is present and the
		// seal auth type is not 0.
		return ret;
	
	}

	
}

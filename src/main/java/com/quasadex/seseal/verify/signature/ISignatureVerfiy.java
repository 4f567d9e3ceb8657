/*
 * Declares the verification entry points for three input shapes, a whole signature string, the
 * signature's parts given one by one, and raw bytes, with results as a Result, an encrypted result
 * string, or a list of details for the items chosen by verifyFlag.
 */
package com.quasadex.seseal.verify.signature;

import com.quasadex.seseal.verify.result.Result;
import com.quasadex.seseal.verify.result.ResultDetail;

import java.util.Date;
import java.util.List;

/**
 * Verification of seal signatures: locally (SignatureVerifySingle) or with the seal server
 * (SignatureVerify). contentType 1 is text, otherwise Base64; verifyFlag holds HSConstant VT_* bits.
 */
public interface ISignatureVerfiy {

	void addVerifyItem(ISignatureVerifyItem item);

	Result verify(String signature, String content, int contentType) throws Exception;

	String verifyWithEncryptResult(String signature, String content, int contentType) throws Exception;

	/**
	 * Returns one ResultDetail per checked item, its type holding the item's VT_* bit and its
	 * result 0 when the item passed.
	 */
	List<ResultDetail> verifyDetail(String signature, String content, int contentType, int verifyFlag) throws Exception;

	String verifyDetailWithEncryptResult(String signature, String content, int contentType, int verifyFlag) throws Exception;

	/**
	 * Takes the parts separately: the signing algorithm and certificate, the seal and timestamp in
	 * Base64, and the sign time.
	 */
	Result verify(String signAlg, String signCert, String content, int contentType, String signature, String sealB64,
			Date dateSignTime, String TimeStampB64, String other) throws Exception;

	String verifyWithEncryptResult(String signAlg, String signCert, String content, int contentType, String signature,
			String sealB64, Date dateSignTime, String TimeStampB64, String other) throws Exception;

	List<ResultDetail> verifyDetail(String signAlg, String signCert, String content, int contentType, String signature,
			String sealB64, Date dateSignTime, String TimeStampB64, String other, int verifyFlag) throws Exception;

	String verifyDetailWithEncryptResult(String signAlg, String signCert, String content, int contentType,
			String signature, String sealB64, Date dateSignTime, String TimeStampB64, String other, int verifyFlag)
			throws Exception;

	Result verify(byte[] signData, byte[] content) throws Exception;

	/**
	 * Detail form of the byte-array variant, taking the same verifyFlag bits.
	 */
	List<ResultDetail> verifyDetailAndroid(byte[] signData, byte[] content, int verifyFlag, boolean selfCheck)
			throws Exception;
}

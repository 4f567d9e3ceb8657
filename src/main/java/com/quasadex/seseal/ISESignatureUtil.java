package com.quasadex.seseal;

public interface ISESignatureUtil {
	/**
	 * 签名转为Base64值
	 * @param signature
	 * @param signMethod
	 * @return
	 */
	public String SESignatureToBase64(Signature signature, IDoSign signMethod) throws Exception;
	
	/**
	 * 签名转为二进制
	 * @param signature
	 * @param signMethod
	 * @return
	 */
	public byte[] SESignatureToBytes(Signature signature, IDoSign signMethod) throws Exception;
	
	/**
	 * 从Base64值解析签名
	 * @param base64Value
	 * @return
	 */
	public Signature parseSignature(String base64Value) throws Exception;
	
}

package com.quasadex.seseal;

public interface ISESealUtil {
	/**
	 * 解析印章
	 * @param base64Value
	 * @return
	 */
	public SealInfo parseSeal(String base64Value);
	
	/**
	 * 解析印章
	 * @param binaryValue
	 * @return
	 */
	public SealInfo parseSeal(byte[] binaryValue);
	
	/**
	 * 印章转换为Base64值
	 * @param sealInfo
	 * @param signMethod
	 * @return
	 */
	public String SESealToBase64(SealInfo sealInfo, IDoSign signMethod) throws Exception;
	
	/**
	 * 印章转换为二进制
	 * @param sealInfo
	 * @param signMethod
	 * @return
	 */
	public byte[] SESealToBinary(SealInfo sealInfo, IDoSign signMethod) throws Exception;
	
}

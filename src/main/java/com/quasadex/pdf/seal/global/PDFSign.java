/*
 * Mutable holder for one signature's display data: certificate name, picture with its type and
 * size, signer name, version, authentication type and the certificate used. authDataSum is a bit
 * mask of the extra evidence collected. It is built with setAuthDataSum or the setHave methods and
 * read back as a comma-separated list of names.
 */
package com.quasadex.pdf.seal.global;

import com.quasadex.pdf.seal.IPDFCert;

/**
 * 自定义的PDF签名对象
 */
public class PDFSign {

	private int authType;
	private String certName;
	private int width;
	private int height;
	private String pictureType;
	private String picture;
	/**
	 * getAuthDataSum reads bits 4 to 8 (0x10 to 0x100) as flags and ignores all other bits.
	 */
	private int authDataSum;
	private String signName;
	private int version;
	private IPDFCert mCert = null;
	
	public IPDFCert getCert(){
		return mCert;
	}
	public void setCert(IPDFCert cert){
		mCert = cert;
	}
	
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	
	public int getAuthType() {
		return authType;
	}
	public void setAuthType(int authType) {
		this.authType = authType;
	}	
	public String getCertName() {
		return certName;
	}
	public void setCertName(String certName) {
		this.certName = certName;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public String getPictureType() {
		return pictureType;
	}
	public void setPictureType(String pictureType) {
		this.pictureType = pictureType;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	
	// 位4~8依次表示手写签名、指纹、身份证、音频、视频, 返回逗号分隔的名称列表
	public String getAuthDataSum(){
		StringBuilder authDataStr = new StringBuilder();
		if( ((authDataSum>>4)&1) != 0)
			authDataStr.append("Autograph,");
		
		if( ((authDataSum>>5)&1) != 0)
			authDataStr.append("Fingerprint,");
		
		if( ((authDataSum>>6)&1) != 0)
			authDataStr.append("IDCard,");
		
		if( ((authDataSum>>7)&1) != 0)
			authDataStr.append("Audio,");
	
		if( ((authDataSum>>8)&1) != 0)
			authDataStr.append("Video,");
		
		// Drops the trailing comma; for 0x30 the result is "Autograph,Fingerprint", and a mask
		// with none of bits 4 to 8 gives an empty string.
		if( authDataStr.length() != 0)
			authDataStr.deleteCharAt( authDataStr.length() - 1 );
		
		return authDataStr.toString(); 
	}
	public void setAuthDataSum(int authDataSum) {
		this.authDataSum = authDataSum;
	}
	/**
	 * ORs in bit 4, so flags already set are kept.
	 */
	public void setHaveAutograph(){
		authDataSum |= 0x10;
	}
	public void setHaveFingerprint(){
		authDataSum |= 0x20;
	}
	public String getSignName() {
		return signName;
	}
	public void setSignName(String signName) {
		this.signName = signName;
	}
}

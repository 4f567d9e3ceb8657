/*
 * Read-only view of one parsed electronic signature: the signed content and digest, the embedded
 * seal in raw and Base64 form, signer certificate details, the timestamp, application and host
 * information, signature-time display settings, and certificate lists.
 */
package com.quasadex.seseal;

import com.quasadex.seseal.tx.signature.asn1.SignTimeShow;

import java.util.Date;

public interface ISignatureParser {
	public byte[] getContent();
	/**
	 * Numeric fields use Integer rather than int, so a caller that unboxes one must first allow
	 * for null.
	 */
	public Integer getVersion();
	public String getSealSoftVersion();
	public Integer getSealSoftVersionType();
	public Integer getSealAuthType();
	public byte[] getSeal();
	public String getSealSerialNumber();
	public DN getSealIssuerName();
	public byte[] getSignedValue();
	public byte[] getTbsSign();
	public String getAppInfoName();
	public String getAppInfoVersion();
	public String getHostInfoIp();
	public String getHostInfoMacAddress();
	public String getHostInfoComputerName();
	public String getTextSignPicMD();
	public byte[] getTimeStamp();
	public String getSignCert();
	public String getSealB64();
	public byte[] getHandSignPic();
	public String getHandSignPicMD();
	public String getTextSignPic();
	public String getDigestAlgorithm();
	public Date getTime();
	public String getSignTimePosition();
	public Integer getSignTimeFontSize();
	public Integer getSignTimeColor();
	public String getSignTimeFontName();
	public Integer getSignTimeShowFormat();
	public SignTimeShow getSignTimeShow();
	public Date getSignCertNotAfter();
	public DN getSignCertDN();
	public byte[] getDigest();
	public String getDocName();
	/**
	 * Certificates and CRLs come back as arrays of strings, not as parsed objects.
	 */
	public String[] getCrls();
	public String[] getCertificates();
	public String getSignCertSN();
	public String getAuthSignAlg() ;
	public byte[] getAuthSignature();
	public String getSealAuthDataSum();
	public String getTimeStampB64();
	public Integer getContentGenAlgVersion();
}

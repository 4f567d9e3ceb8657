/*
 * Holds the fields of one electronic signature, filled either one by one through setters or all at
 * once by the constructor that reads an ISignatureParser. That constructor fills alternative
 * groups of fields. It stores the seal as base64 or as issuer plus serial number, the time as a
 * base64 timestamp or as a plain date, and the signer certificate as a full string or as DN,
 * serial number and expiry. Every setter stores the reference it is given and every getter returns
 * the stored reference. Arrays and lists are therefore shared with whoever passed them in or reads
 * them out.
 */
package com.quasadex.seseal;

import android.graphics.Typeface;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Signature information, filled from an {@link ISignatureParser}.
 */
public class Signature {

	/**
	 * The constructor never sets the fields from here through textSignPicMD; only their setters
	 * fill them, so they stay null or 0 otherwise.
	 */
	private Typeface typeface;
	private String authDataSum;
	private int authType;
	private byte[] handSignPic;
	private String handSignPicMD;
	private byte[] textSignPic;
	private String textSignPicMD;
	private byte[] tbsSign;
	private byte[] signedValue;
	private int version;
	private String sealBase64;
	/**
	 * Filled by the constructor only when the parser has no base64 timestamp; otherwise timestamp
	 * is set and this stays null.
	 */
	private Date timeInfo;
	/**
	 * The constructor fills both this and digest from the same parser getter, getDigest.
	 */
	private byte[] dataHash;
	private String cert;
	private String signatureAlgorithmName;
	private int contentGenAlgVersion;
	private String appName;
	private String appVersion;
	private String docName;
	private String hostIp;
	private String hostMac;
	private String computerName;
	/**
	 * The constructor sets this field and the four after it only when the parser reports a
	 * sign-time show format; otherwise they keep 0 or null.
	 */
	private int format;
	private String fontName;
	private int fontSize;
	private int color;
	private String position;
	private int softVersionType;
	private String softVersion;
	private byte[] content;
	/**
	 * When filled by the constructor, this list and crls come from Arrays.asList, so they are
	 * fixed-size views of the parser's arrays and add or remove throws
	 * UnsupportedOperationException.
	 */
	private List<String> certificates;
	private List<String> crls;
	private String timestamp;
	/**
	 * This field and the next two are set by the constructor only when the parser gives no full
	 * signing certificate string.
	 */
	private DN signCertDN;
	private String signCertSN;
	private Date signCertNotAfter;
	private String digestAlgorithm;
	private byte[] digest;
	/**
	 * This field and sealSn are set by the constructor only when the parser gives no base64 seal.
	 */
	private DN sealIssuer;
	private String sealSn;

	/**
	 * Leaves every field at its default (null, or 0 for ints) until setters are called.
	 */
	public Signature() {

	}

	/**
	 * Each optional parser value is null-checked before it is copied. For the int fields, such as
	 * contentGenAlgVersion, this keeps a null from being unboxed and throwing
	 * NullPointerException, so a missing value leaves the field at 0.
	 */
	public Signature(ISignatureParser sp) {
		setVersion(sp.getVersion());

		// Either sealBase64 is set, or sealIssuer and sealSn are set, never both by this
		// constructor.
		if (sp.getSealB64() != null) {
			setSealBase64(sp.getSealB64());
		} else {
			setSealIssuer(sp.getSealIssuerName());
			setSealSn(sp.getSealSerialNumber());
		}
		if (sp.getTimeStampB64() != null) {
			setTimestamp(sp.getTimeStampB64());
		} else {
			setTimeInfo(sp.getTime());
		}
		setDataHash(sp.getDigest());
		// Either cert is set, or the three signer-certificate detail fields are set.
		if (sp.getSignCert() != null) {
			setCert(sp.getSignCert());
		} else {
			setSignCertDN(sp.getSignCertDN());
			setSignCertSN(sp.getSignCertSN());
			setSignCertNotAfter(sp.getSignCertNotAfter());
		}
		if (sp.getAuthSignAlg() != null) {
			setSignatureAlgorithmName(sp.getAuthSignAlg());
		}
		if (sp.getContentGenAlgVersion() != null) {
			setContentGenAlgVersion(sp.getContentGenAlgVersion());
		}
		if (sp.getAppInfoName() != null) {
			setAppName(sp.getAppInfoName());
		}
		if (sp.getAppInfoVersion() != null) {
			setAppVersion(sp.getAppInfoVersion());
		}
		setDocName(sp.getDocName());

		if (sp.getHostInfoIp() != null) {
			setHostIp(sp.getHostInfoIp());
		}
		if (sp.getHostInfoMacAddress() != null) {
			setHostMac(sp.getHostInfoMacAddress());
		}
		if (sp.getHostInfoComputerName() != null) {
			setComputerName(sp.getHostInfoComputerName());
		}
		if (sp.getSignTimeShowFormat() != null) {
			setFormat(sp.getSignTimeShowFormat());
			setFontName(sp.getSignTimeFontName());
			setFontSize(sp.getSignTimeFontSize());
			setColor(sp.getSignTimeColor());
			setPosition(sp.getSignTimePosition());
		}

		// A signature without a soft version type (GM) keeps 0.
		if (sp.getSealSoftVersionType() != null) {
			setSoftVersionType(sp.getSealSoftVersionType());
		}
		// Copied without a null check, so softVersion may be null.
		setSoftVersion(sp.getSealSoftVersion());
		if (sp.getContent() != null) {
			setContent(sp.getContent());
		}
		if (sp.getCertificates() != null) {
			setCertificates(Arrays.asList(sp.getCertificates()));
		}

		if (sp.getCrls() != null) {
			setCrls(Arrays.asList(sp.getCrls()));
		}

		if (sp.getSignedValue() != null) {
			setSignedValue(sp.getSignedValue());
		}

		// Copied as the parser returns them, so any of these may be null.
		setDigestAlgorithm(sp.getDigestAlgorithm());
		setDigest(sp.getDigest());
		setTbsSign(sp.getTbsSign());
		setSignedValue(sp.getSignedValue());
	}

	/**
	 * Get display font.
	 * 
	 * @return android typeface.
	 */
	public Typeface getTypeface() {
		// Null unless setTypeface was called; the parser constructor never assigns it.
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public String getAuthDataSum() {
		return authDataSum;
	}

	public void setAuthDataSum(String authDataSum) {
		this.authDataSum = authDataSum;
	}

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	/** Hand sign picture data. */
	public byte[] getHandSignPic() {
		// Returns the stored array itself, so changes to its bytes are seen by this object too.
		return handSignPic;
	}

	public void setHandSignPic(byte[] handSignPic) {
		this.handSignPic = handSignPic;
	}

	/** Hand sign picture digest. */
	public String getHandSignPicMD() {
		return handSignPicMD;
	}

	public void setHandSignPicMD(String handSignPicMD) {
		this.handSignPicMD = handSignPicMD;
	}

	/** return text sign image data. */
	public byte[] getTextSignPic() {
		return textSignPic;
	}

	public void setTextSignPic(byte[] textSignPic) {
		this.textSignPic = textSignPic;
	}

	/** return text sign image data digest. */
	public String getTextSignPicMD() {
		return textSignPicMD;
	}

	public void setTextSignPicMD(String textSignPicMD) {
		this.textSignPicMD = textSignPicMD;
	}

	/** return to-be-signed data binary. */
	public byte[] getTbsSign() {
		return tbsSign;
	}

	public void setTbsSign(byte[] tbsSign) {
		this.tbsSign = tbsSign;
	}

	/** return signed value binary. */
	public byte[] getSignedValue() {
		return signedValue;
	}

	public void setSignedValue(byte[] signedValue) {
		this.signedValue = signedValue;
	}

	/** return signature version. */
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/** return seal base64 string. */
	public String getSealBase64() {
		// Null when the seal was described by issuer and serial number instead.
		return sealBase64;
	}

	public void setSealBase64(String sealBase64) {
		this.sealBase64 = sealBase64;
	}

	/** return signature time; set only when no timestamp is present. */
	public Date getTimeInfo() {
		return timeInfo;
	}

	public void setTimeInfo(Date timeInfo) {
		this.timeInfo = timeInfo;
	}

	/** return signed data hash. */
	public byte[] getDataHash() {
		return dataHash;
	}

	public void setDataHash(byte[] dataHash) {
		this.dataHash = dataHash;
	}

	/** return sign cert. */
	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	/** return signature algorithm. */
	public String getSignatureAlgorithmName() {
		return signatureAlgorithmName;
	}

	public void setSignatureAlgorithmName(String signatureAlgorithmName) {
		this.signatureAlgorithmName = signatureAlgorithmName;
	}

	/** return content generation algorithm version. */
	public int getContentGenAlgVersion() {
		return contentGenAlgVersion;
	}

	public void setContentGenAlgVersion(int contentGenAlgVersion) {
		this.contentGenAlgVersion = contentGenAlgVersion;
	}

	/**
	 * return application name
	 * */
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * return application version
	 * */
	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * return document name.
	 * */
	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	/**
	 * get signature ip address
	 * */
	public String getHostIp() {
		return hostIp;
	}

	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	/**
	 * get mac address
	 * */
	public String getHostMac() {
		return hostMac;
	}

	public void setHostMac(String hostMac) {
		this.hostMac = hostMac;
	}

	/**
	 * get computer name
	 * */
	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	/** get sign time show format. */
	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	/** get sign time font name. */
	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/** get sign time font size. */
	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/** get sign time show color. */
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** get sign time show position. */
	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	/** get seal soft version type. */
	public int getSoftVersionType() {
		return softVersionType;
	}

	public void setSoftVersionType(int softVersionType) {
		this.softVersionType = softVersionType;
	}

	/** get seal soft version. */
	public String getSoftVersion() {
		return softVersion;
	}

	public void setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
	}

	/** return signature content. */
	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	/** return certificates. */
	public List<String> getCertificates() {
		// Null when the parser had no certificates; otherwise fixed-size.
		return certificates;
	}

	public void setCertificates(List<String> certificates) {
		this.certificates = certificates;
	}

	/** return crls. */
	public List<String> getCrls() {
		return crls;
	}

	public void setCrls(List<String> crls) {
		this.crls = crls;
	}

	/** get timestamp in base64 */
	public String getTimestamp() {
		// Null when only a plain signing time was available; see getTimeInfo.
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/** get sign cert dn. */
	public DN getSignCertDN() {
		// Null when a full certificate string was stored in cert instead.
		return signCertDN;
	}

	public void setSignCertDN(DN signCertDN) {
		this.signCertDN = signCertDN;
	}

	/** get sign cert sn. */
	public String getSignCertSN() {
		return signCertSN;
	}

	public void setSignCertSN(String signCertSN) {
		this.signCertSN = signCertSN;
	}

	/** get sign cert expiry date. */
	public Date getSignCertNotAfter() {
		return signCertNotAfter;
	}

	public void setSignCertNotAfter(Date signCertNotAfter) {
		this.signCertNotAfter = signCertNotAfter;
	}

	/** get digest algorithm.*/
	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	/** get digest value. */
	public byte[] getDigest() {
		return digest;
	}

	public void setDigest(byte[] digest) {
		this.digest = digest;
	}

	/** get seal issuer dn. */
	public DN getSealIssuer() {
		// Null when sealBase64 holds the whole seal.
		return sealIssuer;
	}

	public void setSealIssuer(DN sealIssuer) {
		this.sealIssuer = sealIssuer;
	}

	/** get seal serial number. */
	public String getSealSn() {
		// Paired with getSealIssuer; both are null when a base64 seal was given.
		return sealSn;
	}

	public void setSealSn(String sealSn) {
		this.sealSn = sealSn;
	}

}

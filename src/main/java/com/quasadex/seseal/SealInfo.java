/*
 * Carries seal fields with one getter and setter each and no checks between them. The empty
 * constructor leaves all fields at defaults for the caller to set; the ISealParser constructor
 * reads each value from the parser in a single pass, turning distinguished names into text,
 * splitting the holder into name, phone and id, and Base64-encoding the picture bytes. Values from
 * either path end up in the same textual form, so readers need not know how the object was built.
 */
package com.quasadex.seseal;

import java.util.Date;

import org3.bouncycastle.util.encoders.Base64;

/**
 * The fields of a seal, in either format: what a seal is made from (GMSealUtil, TXSealUtil) and
 * what a parsed seal gives back. Names are strings (DN text), the picture and certificates Base64.
 */
public class SealInfo {
	private int version;
	private String sealSerialNumber;
	private String algorithmIdentifier;
	private int sealVersion;
	private int sealType;
	private String sealIdentifier;
	private String sealName;
	private String sealIssuer;
	private String sealUser;
	private String sealHolder;
	private String sealHolderPhone;
	private String sealHolderId;
	private int certBindingType;
	private String certBindingName;
	private String certBindingValue;
	/**
	 * The three dates are stored as the Date objects given, not copies, so changing one outside
	 * changes this object too.
	 */
	private Date issuerTime;
	private Date beginDate;
	private Date endDate;
	private int width;
	private int height;
	private String pictureType;
	/**
	 * Base64 text of the picture, not the raw bytes.
	 */
	private String picture;
	private String cert;
	private String sealMakerCert;
	private String sealIssuerCertInfoDN;
	private String sealIssuerCertInfoSN;
	private Date sealIssuerCertInfoNotAfter;
	/**
	 * tbSign and signedData hold raw byte arrays shared with whoever passed them in.
	 */
	private byte[] tbSign;
	private byte[] signedData;
	private String sealBase64;

	public SealInfo() {
	}

	/** Copies a parsed seal; the user as DN text (PDFSeal.getUser reads its CN), the holder from CN, phone and alias. */
	public SealInfo(ISealParser parser) {
		version = parser.getVersion();
		sealSerialNumber = parser.getSerialNumber();
		algorithmIdentifier = parser.getSignatureAlgorithm();
		sealVersion = parser.getSealVersion();
		sealType = parser.getSealType();
		sealIdentifier = parser.getSealIdentifier();
		sealName = parser.getSealName();
		DN dn = parser.getSealIssuer();
		// A missing issuer DN leaves the field null rather than empty text; the user and the
		// issuer certificate DN below follow the same rule.
		sealIssuer = dn == null ? null : dn.toString();
		dn = parser.getSealUser();
		sealUser = dn == null ? null : dn.toString();
		dn = parser.getSealHolder();
		// With no holder DN, the holder name, phone and id all stay null.
		if (dn != null) {
			sealHolder = dn.getCN();
			sealHolderPhone = dn.getPhone();
			sealHolderId = dn.getAlias();
		}
		certBindingType = parser.getCertBindingType();
		certBindingName = parser.getCertBindingName();
		certBindingValue = parser.getCertBindingValue();
		issuerTime = parser.getIssuerTime();
		beginDate = parser.getSealStartTime();
		endDate = parser.getSealExpiryTime();
		width = parser.getSealPicWidth();
		height = parser.getSealPicHeight();
		pictureType = parser.getSealPicType();
		// getSealPic is read twice, once for the null test and once to encode, e.g. bytes 0x01
		// 0x02 0x03 become "AQID"; a null picture stays null.
		picture = parser.getSealPic() == null ? null : new String(Base64.encode(parser.getSealPic()));
		cert = parser.getCert();
		sealMakerCert = parser.getSealMakerCert();
		dn = parser.getSealIssuerCertInfoDN();
		sealIssuerCertInfoDN = dn == null ? null : dn.toString();
		sealIssuerCertInfoSN = parser.getSealIssuerCertInfoSN();
		sealIssuerCertInfoNotAfter = parser.getSealIssuerCertInfoNotAfter();
		tbSign = parser.getTBSign();
		signedData = parser.getSignedData();
		sealBase64 = parser.getSealBase64();
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getSealSerialNumber() {
		return sealSerialNumber;
	}

	public void setSealSerialNumber(String sealSerialNumber) {
		this.sealSerialNumber = sealSerialNumber;
	}

	public String getAlgorithmIdentifier() {
		return algorithmIdentifier;
	}

	public void setAlgorithmIdentifier(String algorithmIdentifier) {
		this.algorithmIdentifier = algorithmIdentifier;
	}

	public int getSealVersion() {
		return sealVersion;
	}

	public void setSealVersion(int sealVersion) {
		this.sealVersion = sealVersion;
	}

	public int getSealType() {
		return sealType;
	}

	public void setSealType(int sealType) {
		this.sealType = sealType;
	}

	public String getSealIdentifier() {
		return sealIdentifier;
	}

	public void setSealIdentifier(String sealIdentifier) {
		this.sealIdentifier = sealIdentifier;
	}

	public String getSealName() {
		return sealName;
	}

	public void setSealName(String sealName) {
		this.sealName = sealName;
	}

	public String getSealIssuer() {
		return sealIssuer;
	}

	public void setSealIssuer(String sealIssuer) {
		this.sealIssuer = sealIssuer;
	}

	public String getSealUser() {
		return sealUser;
	}

	public void setSealUser(String sealUser) {
		this.sealUser = sealUser;
	}

	public String getSealHolder() {
		return sealHolder;
	}

	public void setSealHolder(String sealHolder) {
		this.sealHolder = sealHolder;
	}

	public String getSealHolderPhone() {
		return sealHolderPhone;
	}

	public void setSealHolderPhone(String sealHolderPhone) {
		this.sealHolderPhone = sealHolderPhone;
	}

	public String getSealHolderId() {
		return sealHolderId;
	}

	public void setSealHolderId(String sealHolderId) {
		this.sealHolderId = sealHolderId;
	}

	public int getCertBindingType() {
		return certBindingType;
	}

	public void setCertBindingType(int certBindingType) {
		this.certBindingType = certBindingType;
	}

	public String getCertBindingName() {
		return certBindingName;
	}

	public void setCertBindingName(String certBindingName) {
		this.certBindingName = certBindingName;
	}

	public String getCertBindingValue() {
		return certBindingValue;
	}

	public void setCertBindingValue(String certBindingValue) {
		this.certBindingValue = certBindingValue;
	}

	public Date getIssuerTime() {
		return issuerTime;
	}

	public void setIssuerTime(Date issuerTime) {
		this.issuerTime = issuerTime;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Width and height are only numbers here; setting them does not resize the stored picture.
	 */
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

	/**
	 * Expects Base64 text, the same form the parser constructor stores, since getPicture returns
	 * it unchanged.
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public String getSealMakerCert() {
		return sealMakerCert;
	}

	public void setSealMakerCert(String sealMakerCert) {
		this.sealMakerCert = sealMakerCert;
	}

	public String getSealIssuerCertInfoDN() {
		return sealIssuerCertInfoDN;
	}

	public void setSealIssuerCertInfoDN(String sealIssuerCertInfoDN) {
		this.sealIssuerCertInfoDN = sealIssuerCertInfoDN;
	}

	public String getSealIssuerCertInfoSN() {
		return sealIssuerCertInfoSN;
	}

	public void setSealIssuerCertInfoSN(String sealIssuerCertInfoSN) {
		this.sealIssuerCertInfoSN = sealIssuerCertInfoSN;
	}

	public Date getSealIssuerCertInfoNotAfter() {
		return sealIssuerCertInfoNotAfter;
	}

	public void setSealIssuerCertInfoNotAfter(Date sealIssuerCertInfoNotAfter) {
		this.sealIssuerCertInfoNotAfter = sealIssuerCertInfoNotAfter;
	}

	/**
	 * Returns the stored array itself, so writes to it change this object.
	 */
	public byte[] getTbSign() {
		return tbSign;
	}

	public void setTbSign(byte[] tbSign) {
		this.tbSign = tbSign;
	}

	public byte[] getSignedData() {
		return signedData;
	}

	/**
	 * Keeps the caller's array, not a copy.
	 */
	public void setSignedData(byte[] signedData) {
		this.signedData = signedData;
	}

	public String getSealBase64() {
		return sealBase64;
	}

	/**
	 * The text is stored without being compared with the other fields; nothing here keeps them
	 * consistent.
	 */
	public void setSealBase64(String sealBase64) {
		this.sealBase64 = sealBase64;
	}
}

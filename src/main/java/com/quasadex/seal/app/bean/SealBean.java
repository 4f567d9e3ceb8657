package com.quasadex.seal.app.bean;

/**
 * A seal as SealFactory.loadSeals lists it: its certificate's serial number, name and serial number.
 */
public class SealBean {
	/**
	 * All three fields are text; certSn ties the seal to a certificate by its serial number.
	 */
	private String certSn;
	private String sealName;
	private String sealSn;

	public String getCertSn() {
		return certSn;
	}

	public void setCertSn(String certSn) {
		this.certSn = certSn;
	}

	public void setSealName(String sealName) {
		this.sealName = sealName;
	}

	public String getSealSn() {
		return sealSn;
	}

	public void setSealSn(String sealSn) {
		this.sealSn = sealSn;
	}
}

/*
 * Holds five string fields of a certificate, cn, endDate, sn, certG and alg, filled only through
 * setters and stored without checks or conversion.
 */
package com.quasadex.seal.app.bean;

/**
 * A signing certificate as the facades list it.
 */
public class CertBean {
	private String cn;
	private String endDate;
	private String sn;
	private String certG;
	private String alg;

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setCertG(String certG) {
		this.certG = certG;
	}

	public void setAlg(String alg) {
		this.alg = alg;
	}
}

package com.quasadex.base.server.request.base;

/**
 * Holds both sn and sealSN; the qz subclass sends sealSN when it is set and otherwise falls back
 * to sn.
 */
public class GetSealStatusRequestBase {
	protected String sn;
	protected String sealSN;
	protected String time;
	/**
	 * @return the sn
	 */
	public String getSn() {
		return sn;
	}

	/**
	 * @param sn the sn to set
	 */
	public void setSn(String sn) {
		this.sn = sn;
	}
	/**
	 * @return the sealSN
	 */
	public String getSealSN() {
		return sealSN;
	}

	/**
	 * @param sealSN the sealSN to set
	 */
	public void setSealSN(String sealSN) {
		this.sealSN = sealSN;
	}


	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}
}

/*
 * Wraps one seal serial number as the "sn" query parameter via BasicUrlParam.
 */
package com.quasadex.base.server.request;

import java.io.UnsupportedEncodingException;

public class GetSealRequest implements UrlParam {
	private String sealSN;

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
	@Override
	public String getParam() throws UnsupportedEncodingException{
		BasicUrlParam basicUrlParam = new BasicUrlParam();
		// A null sealSN is stored but skipped by BasicUrlParam, so getParam then returns an empty
		// string.
		basicUrlParam.addParam("sn", sealSN);
		return basicUrlParam.getParam();
	}
	
}

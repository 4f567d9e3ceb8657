/*
 * Holds ten String fields, each with a plain getter and setter and no checks, trimming or
 * defaults. The fields are protected so a subclass that builds a form or parameter list can read
 * them directly instead of through the getters.
 */
package com.quasadex.base.server.request.base;

public class LogRequestBase {
	protected String opType;
	protected String sealSN;
	protected String hostIp;
	protected String hostMac;
	protected String hostName;
	protected String appName;
	protected String appVersion;
	protected String docName;
	protected String docDigest;
	protected String sealResult;

	/**
	 * Each getter returns exactly what its setter last stored, or null if the setter was never
	 * called.
	 */
	public String getOpType() {
		return opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	public String getSealSN() {
		return sealSN;
	}

	public void setSealSN(String sealSN) {
		this.sealSN = sealSN;
	}

	public String getHostIp() {
		return hostIp;
	}

	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	public String getHostMac() {
		return hostMac;
	}

	public void setHostMac(String hostMac) {
		this.hostMac = hostMac;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getDocDigest() {
		return docDigest;
	}

	public void setDocDigest(String docDigest) {
		this.docDigest = docDigest;
	}

	public String getSealResult() {
		return sealResult;
	}

	public void setSealResult(String sealResult) {
		this.sealResult = sealResult;
	}

}

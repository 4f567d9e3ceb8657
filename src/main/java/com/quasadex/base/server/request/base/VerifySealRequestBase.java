/*
 * Holds three protected String fields with plain accessors and no checks. All start null until
 * set.
 */
package com.quasadex.base.server.request.base;

public class VerifySealRequestBase {
	protected String seal;
	protected String time;
	protected String type;

	public String getSeal() {
		return seal;
	}

	public void setSeal(String seal) {
		this.seal = seal;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}

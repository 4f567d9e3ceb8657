/*
 * Holds four protected String fields with plain accessors and no checks. It does not extend
 * VerifySealRequestBase, so the two cannot stand in for each other even though three fields match.
 */
package com.quasadex.base.server.request.base;

public class VerifySealDetailRequestBase {
	protected String seal;
	protected String time;
	protected String items;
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

	public String getItems() {
		return items;
	}

	public void setItems(String items) {
		this.items = items;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}

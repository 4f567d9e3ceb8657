/*
 * Joins the added config items into one comma-led string and sends it as the single "sn" query
 * parameter through BasicUrlParam; items keep their insertion order.
 */
package com.quasadex.base.server.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class GetSealConfigRequest implements UrlParam {
	private List<String> configItem = new ArrayList<String>();

	/**
	 * @return the config items
	 */
	public List<String> getItems() {
		return configItem;
	}

	/**
	 * @param item the config item to add
	 */
	public void addItem(String item) {
		configItem.add(item);
	}
	@Override
	public String getParam() throws UnsupportedEncodingException{
		String strItems = "";
		BasicUrlParam basicUrlParam = new BasicUrlParam();
		for (String string : configItem) {
			// Items "a" and "b" give ",a,b", which the encoder turns into "?sn=%2Ca%2Cb"; an empty
			// list gives "" and so "?sn=".
			strItems += "," +  string;
		}
		basicUrlParam.addParam("sn",strItems);
		return basicUrlParam.getParam();
	}
	
}

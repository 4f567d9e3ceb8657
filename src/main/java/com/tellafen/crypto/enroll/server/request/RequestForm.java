package com.tellafen.crypto.enroll.server.request;

import java.util.LinkedHashMap;
import java.util.Map;

/** The certificate request form sent to the CA: named text items (ProjectID, UserName, ...). */
public class RequestForm {
	/**
	 * Insertion order is kept, so items are posted in the order they were set.
	 */
	private final Map<String, String> items = new LinkedHashMap<String, String>();

	/** Sets an item; null is sent as an empty value. */
	public void SetStringItem(String name, String value) {
		items.put(name, value == null ? "" : value);
	}

	public Map<String, String> getItems() {
		return items;
	}
}

/*
 * Holds one provider declaration: a name and class name fixed at construction, plus a mutable
 * string parameter map where getParam returns null for an unset key and setParam replaces any
 * earlier value.
 */
package com.tellafen.crypto.config;

import java.util.HashMap;
import java.util.Map;

/** One provider of crypto.xml: its unique name, its class and its parameters. */
public class ProviderConfig {
	private final String name;
	private final String className;
	private final Map<String, String> params = new HashMap<String, String>();

	public ProviderConfig(String name, String className) {
		this.name = name;
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public String getParam(String key) {
		return params.get(key);
	}

	public void setParam(String key, String value) {
		params.put(key, value);
	}
}

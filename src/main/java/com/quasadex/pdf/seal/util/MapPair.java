/*
 * Two-way string map kept as two HashMaps that put updates together, so lookups work by key or by
 * value.
 */
package com.quasadex.pdf.seal.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * key-value对象
 *
 */
public class MapPair {

	private Map<String, String> mKeyValue = new HashMap<String, String>();
	private Map<String, String> mValueKey = new HashMap<String, String>();

	public MapPair() {
	}

	public void put(String k, String v) {
		mKeyValue.put(k, v);
		// A shared value maps back to the last key put: after put("a","x") and put("b","x"),
		// getKey("x") is "b" while getValue("a") is still "x"; size() counts keys.
		mValueKey.put(v, k);
	}

	public String getValue(String k) {
		return mKeyValue.get(k);
	}

	public String getKey(String v) {
		return mValueKey.get(v);
	}

	public int size() {
		return mKeyValue.size();
	}

	/**
	 * Keys come in HashMap order, which need not match the order of getValues().
	 */
	public String[] getKeys() {
		String[] keys = new String[mKeyValue.size()];
		Iterator<Map.Entry<String, String>> iterator = mKeyValue.entrySet()
				.iterator();
		int index = 0;
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			keys[index++] = entry.getKey().toString();
		}
		return keys;
	}

	public String[] getValues() {
		String[] ret = new String[mKeyValue.size()];
		List<Map.Entry<String, String>> entryList = new ArrayList<Map.Entry<String, String>>(
				mKeyValue.entrySet());
		// Values are ordered by their keys' string order, so keys "9" and "10" give the value of
		// "10" first.
		Collections.sort(entryList,
				new Comparator<Map.Entry<String, String>>() {
					@Override
					public int compare(Map.Entry<String, String> arg0,
							Map.Entry<String, String> arg1) {
						return arg0.getKey().compareTo(arg1.getKey());
					}
				});
		Iterator<Map.Entry<String, String>> iterator = entryList.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			ret[i++] = entry.getValue();
		}
		return ret;
	}

}

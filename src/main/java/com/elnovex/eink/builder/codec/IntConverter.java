/*
 * Converts IntMarker to and from an int value under tag 272. A null marker writes null, and a
 * missing value reads as 0.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.IntMarker;

public class IntConverter extends BaseConverter {

	@Override
	public int getTag() {
		return 272;
	}

	@Override
	public Value toValue(Object modifier) {
		if (modifier == null)
			return null;

		IntMarker attribute = (IntMarker) modifier;
		return new IntValue(attribute.getValue());

	}

	@Override
	public Object fromValue(Value value) {
		return new IntMarker(value == null ? 0 : value.getInt());
	}

}

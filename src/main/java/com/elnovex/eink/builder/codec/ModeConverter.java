/*
 * Converts UnsetIntegerAttribute to and from an int value under tag 864. A null attribute writes
 * null, and a missing value reads as 0.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.UnsetIntegerAttribute;

public class ModeConverter extends BaseConverter {

	@Override
	public int getTag() {
		return 864;
	}

	@Override
	public Value toValue(Object modifier) {
		if (modifier == null)
			return null;

		UnsetIntegerAttribute attribute = (UnsetIntegerAttribute) modifier;
		return new IntValue(attribute.getValue());

	}

	@Override
	public Object fromValue(Value value) {
		return new UnsetIntegerAttribute(value == null ? 0 : value.getInt());
	}

}

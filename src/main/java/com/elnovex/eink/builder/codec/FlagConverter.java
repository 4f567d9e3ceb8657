/*
 * Converts IntegerPairAttribute under tag 832. Writing stores only its default value as an int,
 * and reading builds a new attribute from that int, or from 0 when the value is absent.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.IntegerPairAttribute;

public class FlagConverter extends BaseConverter {

	@Override
	public int getTag() {
		return 832;
	}

	@Override
	public Value toValue(Object modifier) {
		if (modifier == null)
			return null;

		IntegerPairAttribute attribute = (IntegerPairAttribute) modifier;
		return new IntValue(attribute.getDefaultValue());

	}

	@Override
	public Object fromValue(Value value) {
		return new IntegerPairAttribute(value == null ? 0 : value.getInt());
	}

}

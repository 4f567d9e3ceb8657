/*
 * Maps an IntegerAttribute to and from an int value under tag 848. A null object writes null, and
 * a null value reads back as an attribute holding 0.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.IntegerAttribute;

public class CountConverter extends BaseConverter {

	@Override
	public int getTag() {
		return 848;
	}

	@Override
	public Value toValue(Object modifier) {
		if (modifier == null)
			return null;

		IntegerAttribute attribute = (IntegerAttribute) modifier;
		return new IntValue(attribute.getValue());

	}

	@Override
	public Object fromValue(Value value) {
		return new IntegerAttribute(value == null ? 0 : value.getInt());
	}

}

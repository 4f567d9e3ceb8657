/*
 * Converts FloatValue2 to and from a float value under tag 800. A null object writes null, and a
 * missing value reads as 0.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.FloatValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.FloatValue2;

public class FloatConverter extends BaseConverter {

	@Override
	public int getTag() {
		return 800;
	}

	@Override
	public Value toValue(Object modifier) {
		if (modifier == null)
			return null;

		FloatValue2 fattr = ((FloatValue2) modifier);
		return new FloatValue(fattr.getValue());
	}

	@Override
	public Object fromValue(Value value) {
		return new FloatValue2(value == null ? 0 : value.getFloat());
	}

}

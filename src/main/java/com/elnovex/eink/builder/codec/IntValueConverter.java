/*
 * Converts IntegerHolder to and from an int value under tag 816. A null holder writes null, and a
 * missing value reads as 0.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.IntegerHolder;

public class IntValueConverter extends BaseConverter {

	@Override
	public int getTag() {
		return 816;
	}

	@Override
	public Value toValue(Object modifier) {
		if (modifier == null)
			return null;

		IntegerHolder holder = (IntegerHolder) modifier;
		return new IntValue(holder.getValue());
	}

	@Override
	public Object fromValue(Value value) {
		return new IntegerHolder(
				value == null ? 0 : value.getInt());
	}

}

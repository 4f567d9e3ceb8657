/*
 * Converts a TextSizeStyle's text size to and from a float value under tag 704. A null style
 * writes null, and a missing value reads as size 0.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.FloatValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.TextSizeStyle;

public class FloatValueConverter extends BaseConverter {

	@Override
	public int getTag() {
		return 704;
	}

	@Override
	public Value toValue(Object modifier) {
		if (modifier == null)
			return null;

		TextSizeStyle fattr = ((TextSizeStyle) modifier);
		return new FloatValue(fattr.getTextSize());
	}

	@Override
	public Object fromValue(Value value) {
		return new TextSizeStyle(value == null ? 0 : value.getFloat());
	}

}

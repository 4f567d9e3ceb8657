/*
 * Converts a FontFamilyStyle's family name to and from a char-array value under tag 688.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.FontFamilyStyle;

public class FontNameConverter extends BaseConverter {

	@Override
	public int getTag() {
		return 688;
	}

	/**
	 * Write FontFamilyStyle obj to Value
	 */
	@Override
	public Value toValue(Object modifier) {
		if (modifier == null)
			return null;

		FontFamilyStyle fontFamilyStyle = (FontFamilyStyle) modifier;
		return new CharArrayValue(fontFamilyStyle.getFontFamily().toCharArray());
	}

	/**
	 * An absent value falls back to the fixed font file name shown. A present value must be a
	 * CharArrayValue, or the cast fails.
	 */
	@Override
	public Object fromValue(Value value) {
		return new FontFamilyStyle(
				value == null ? "DroidSansFallback.ttf"
						: ((CharArrayValue) value).toString());
	}

}

/*
 * Converts a FloatSpacing to and from a FloatValue under tag 656. A null object writes as null,
 * and a missing value reads back as spacing 0.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.FloatValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.FloatSpacing;

public class ScaleBuilder extends BaseConverter
{

	@Override
	public int getTag()
	{

		return 656;
	}

	@Override
	public Value toValue(Object obj)
	{

		if (obj == null)
		{
			return null;
		}
		FloatSpacing spacing = (FloatSpacing)obj;
		return new FloatValue(spacing.getValue());
	}

	@Override
	public Object fromValue(Value value)
	{
		return new FloatSpacing((value == null) ? 0 : value.getFloat());
	}

}

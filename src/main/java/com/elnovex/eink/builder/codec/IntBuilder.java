/*
 * Converts a ColorEffect to and from an IntValue holding its color under tag 256. A null object
 * writes as null, and a missing value reads back as color 0. decodeInt does the reading and
 * returns the typed ColorEffect.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.ColorEffect;

public class IntBuilder extends BaseConverter
{

	public IntBuilder()
	{

	}

	@Override
	public int getTag()
	{

		return 256;
	}

	@Override
	public Value toValue(Object obj)
	{

		if (obj == null)
		{
			return null;
		}
		ColorEffect effect = (ColorEffect)obj;

		return new IntValue(effect.getColor());
	}

	@Override
	public Object fromValue(Value value)
	{

		return decodeInt(value);
	}

	public ColorEffect decodeInt(Value value)
	{

		int color = (value == null) ? 0 : value.getInt();

		return new ColorEffect(color);
	}
}

/*
 * Converts a FloatAttribute to and from a FloatValue under tag 80. A null object writes as null,
 * and a missing value reads back as an attribute holding 0.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.FloatValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.FloatAttribute;

public class FloatBuilder extends BaseConverter
{

	public FloatBuilder()
	{

	}

	@Override
	public int getTag()
	{

		return 80;
	}

	@Override
	public Value toValue(Object obj)
	{

		if (obj == null)
		{
			return null;
		}
		FloatAttribute attribute = (FloatAttribute)obj;
		return new FloatValue(attribute.getValue());
	}

	@Override
	public Object fromValue(Value value)
	{

		return new FloatAttribute((value == null) ? 0 : value.getFloat());
	}

}

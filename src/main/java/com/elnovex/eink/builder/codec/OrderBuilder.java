/*
 * Converts a NullableIntAttribute to and from an IntValue under tag 240. A null object writes as
 * null, and a missing value reads back as an attribute holding 0.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.NullableIntAttribute;

public class OrderBuilder extends BaseConverter
{

	@Override
	public int getTag()
	{

		return 240;
	}

	@Override
	public Value toValue(Object obj)
	{

		if (obj == null)
		{
			return null;
		}
		int i = ((NullableIntAttribute)obj).getValue();
		return new IntValue(i);
	}

	@Override
	public Object fromValue(Value value)
	{
		int order = (value == null) ? 0 : value.getInt();
		return new NullableIntAttribute(order);
	}

}

/*
 * Converts a RectFAttribute to and from a Value under tag 112 through ValueUtils. A null object
 * writes as null, and a missing value reads back as an empty RectF. ParagraphBuilder reads
 * attribute 112 directly as a float array.
 */
package com.elnovex.eink.builder.codec;

import android.graphics.RectF;

import com.elnovex.dom.Value;
import com.elnovex.eink.style.RectFAttribute;
import com.elnovex.util.ValueUtils;

public class RectFBuilder extends BaseConverter
{

	@Override
	public int getTag()
	{

		return 112;
	}

	@Override
	public Value toValue(Object obj)
	{

		if (obj == null)
		{
			return null;
		}
		RectFAttribute attribute = (RectFAttribute)obj;
		RectF rect = attribute.getBounds();
		return ValueUtils.toValue(rect);
	}

	@Override
	public Object fromValue(Value value)
	{

		RectF rect = (value == null) ? new RectF() : ValueUtils.toRectF(value);
		return new RectFAttribute(rect);
	}

}

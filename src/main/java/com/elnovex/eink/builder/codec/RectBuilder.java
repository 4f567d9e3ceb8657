/*
 * Converts a RectFEffect to and from a Value under tag 128 through ValueUtils. A null object
 * writes as null, and a missing value reads back as an effect holding an empty RectF.
 */
package com.elnovex.eink.builder.codec;

import android.graphics.RectF;

import com.elnovex.dom.Value;
import com.elnovex.eink.style.RectFEffect;
import com.elnovex.util.ValueUtils;

public class RectBuilder extends BaseConverter
{

	@Override
	public int getTag()
	{

		return 128;
	}

	@Override
	public Value toValue(Object obj)
	{

		if (obj == null)
		{
			return null;
		}
		RectFEffect effect = (RectFEffect)obj;
		RectF rect = effect.getBounds();
		return ValueUtils.toValue(rect);
	}

	@Override
	public Object fromValue(Value value)
	{

		RectF rect = (value == null) ? new RectF() : ValueUtils.toRectF(value);
		return new RectFEffect(rect);
	}

}

/*
 * Stores a strokes node's Strokes object in a tag 32 element under attribute 48, wrapped in a
 * StrokesValue. Reading takes the object back out of that attribute and casts it to Strokes.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.epen.Strokes;

/**
 * Convert a line group into persistent data
 */
public class StrokesBuilder extends BaseConverter
{

	public StrokesBuilder()
	{

	}

	@Override
	public int getTag()
	{

		return 32;
	}

	@Override
	public Element toElement(Document document, DataNode dataNode)
	{

		Strokes strokes = ((StrokesNode)dataNode).getStrokes();
		Element element = document.createElement(getTag());
		// 48: strokes data attribute
		element.setAttribute(48, new StrokesValue(strokes));

		return element;
	}

	@Override
	public DataNode fromElement(DataNode dataNode, Element element)
	{

		// Without attribute 48 the given node is returned untouched and may be null; a new node is
		// created only when there are strokes to set on it.
		Value strokesValue = element.getAttribute(48);
		if (strokesValue != null)
		{
			Strokes strokes = (Strokes)strokesValue.getObject();
			if (dataNode == null)
			{
				dataNode = DataFactory.createStrokesNode();
			}
			((StrokesNode)dataNode).setStrokes(strokes);
		}
		return dataNode;
	}

}

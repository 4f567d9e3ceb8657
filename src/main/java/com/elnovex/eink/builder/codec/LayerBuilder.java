/*
 * Converts between tag 2288 elements and shape container nodes. Writing emits an empty element,
 * and reading ignores the element, returning the given node or a new shape container.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;

public class LayerBuilder extends BaseConverter
{

	@Override
	public int getTag()
	{

		return 2288;
	}

	@Override
	public Element toElement(Document document, DataNode dataNode)
	{

		return document.createElement(getTag());
	}

	@Override
	public DataNode fromElement(DataNode dataNode, Element element)
	{
		return (dataNode == null) ? DataFactory.createShapeContainer() : dataNode;
	}

}

/*
 * Converts between tag 2304 elements and stroke nodes. Writing emits an empty element, and reading
 * ignores the element, returning the given node or a new one from DataFactory.createStrokeNode.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;

public class PageBuilder extends BaseConverter
{

	public PageBuilder()
	{

	}

	@Override
	public int getTag()
	{

		return 2304;
	}

	@Override
	public Element toElement(Document document, DataNode dataNode)
	{

		return document.createElement(getTag());
	}

	@Override
	public DataNode fromElement(DataNode dataNode, Element element)
	{

		return (dataNode == null) ? DataFactory.createStrokeNode() : dataNode;
	}

}

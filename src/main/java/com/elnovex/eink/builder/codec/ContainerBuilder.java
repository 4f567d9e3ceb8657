/*
 * Converts between tag 2272 elements and shape container nodes. Writing emits a bare element with
 * no attributes or children, and reading returns the given node, or a new shape container when it
 * is null.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;

public class ContainerBuilder extends BaseConverter
{

	public ContainerBuilder()
	{

	}

	@Override
	public int getTag()
	{

		return 2272;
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

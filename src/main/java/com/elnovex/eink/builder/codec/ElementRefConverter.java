/*
 * Passes raw DOM elements through tag 32512. Writing returns the Element held by an ElementNode;
 * reading wraps the element in a new ElementNode, but when a parent is given it returns that
 * parent and drops the element.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.ElementNode;

public class ElementRefConverter extends BaseConverter {

	@Override
	public int getTag() {
		return 32512;
	}

	@Override
	public Element toElement(Document document, DataNode source) {
		return ((ElementNode) source).getElement();
	}

	@Override
	public DataNode fromElement(DataNode parent, Element element) {
		return parent == null ? new ElementNode(element) : parent;
	}

}

/*
 * Converts text nodes under tag 2320. The string is held in attribute 560 and turned to and from a
 * Value through ValueUtils.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.TextNode;
import com.elnovex.util.ValueUtils;

public class StringConverter extends BaseConverter {

	@Override
	public int getTag() {
		return 2320;
	}

	@Override
	public Element toElement(Document xmlDoc, DataNode source) {
		// Writing requires the source to be a TextNode, and sets attribute 560 on each element it
		// creates.
		String str = ((TextNode) source).getText();
		Element elem = xmlDoc.createElement(getTag());
		elem.setAttribute(560, ValueUtils.toValue(str));
		return elem;
	}

	@Override
	public DataNode fromElement(DataNode parent, Element element) {
		Value value = element.getAttribute(560);
		// With no attribute 560 the parent is returned as given, possibly null. The casts require
		// the parent, whether supplied or made by DataFactory, to be both a TextNode and a
		// TextElement.
		if (value != null) {
			String str = ValueUtils.toString(value);
			if (parent == null) {
				parent = DataFactory.createTextNode();
			}
			((TextNode) parent).setText(str);
			// keep the raw attribute value alongside the decoded text
			((com.elnovex.eink.data.impl.TextElement) parent).value = value;
		}
		return parent;
	}

}

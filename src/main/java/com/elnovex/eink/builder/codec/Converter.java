/*
 * Two-way mapping for one tag: the element methods convert whole nodes, the value methods convert
 * single attribute objects, and getTag is the key used for registry lookup.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.builder.dom.Name;
import com.elnovex.eink.data.DataNode;

public interface Converter extends Name {
	int getTag();

	// Write
	public Element toElement(Document xmlDoc, DataNode source);

	public Value toValue(Object modifier);

	// load
	public DataNode fromElement(DataNode parent, Element el);

	public Object fromValue(Value value);
}

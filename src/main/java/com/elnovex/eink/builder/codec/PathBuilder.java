/*
 * Writes a path node as a tag 2432 element by wrapping its Path in a PathValue under attribute
 * 640. Reading uses the inherited fromElement, while TextRunBuilder reads attribute 640 itself.
 */
package com.elnovex.eink.builder.codec;

import android.graphics.Path;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.PathValue;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.PathNode;

public class PathBuilder extends BaseConverter
{

	@Override
	public int getTag()
	{

		return 2432;
	}

	@Override
	public Element toElement(Document document, DataNode dataNode)
	{

		Path path = ((PathNode)dataNode).getPath();
		Element element = document.createElement(getTag());
		// 640: path data attribute
		element.setAttribute(640, new PathValue(path));

		return element;
	}

}

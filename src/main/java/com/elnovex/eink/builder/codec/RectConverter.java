/*
 * Converts a positioned node under tag 2048 using attribute 112. That attribute is a four-float
 * array whose last two entries carry the node's x and y.
 */
package com.elnovex.eink.builder.codec;

import android.graphics.RectF;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.FloatArrayValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.PositionedNode;
import com.elnovex.eink.data.impl.PointElement;
import com.elnovex.eink.style.RectFAttribute;

public class RectConverter extends BaseConverter {

	@Override
	public int getTag() {
		return 2048;
	}

	@Override
	public Element toElement(Document document, DataNode source) {
		Element element = document.createElement(getTag());

		PositionedNode rectNode = (PositionedNode) source;
		Object attr = rectNode.get2(RectFAttribute.class);
		if (attr != null) {
			RectF rect = ((RectFAttribute) attr).getBounds();
			if (rect.isEmpty()) {
				rect.left = 0;
				rect.top = 0;
				rect.right = rectNode.getX();
				rect.bottom = rectNode.getY();
			}
		} else {
			float[] rect = new float[] { 0, 0, rectNode.getX(),
					rectNode.getY() };
			element.setAttribute(112, new FloatArrayValue(
					rect));
		}

		return element;
	}

	@Override
	public DataNode fromElement(DataNode parent, Element element) {
		// Reading creates a new PointElement each time and ignores the parent. Only entries 2 and
		// 3 are used, so {0, 0, 30, 40} positions it at (30, 40), and an array shorter than four
		// floats throws.
		PointElement pointNode = new PointElement();
		Value value = element.getAttribute(112);
		if (value != null) {
			float[] fa = value.getFloatArray();
			float x = fa[2];
			float y = fa[3];
			pointNode.setPosition(x, y);
		}
		return pointNode;
	}

}

/*
 * Load-only converter registered under tag 2368. It reads attribute 576 and fills the parent with
 * labels; writing is inherited from BaseConverter and throws.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeContainer;
import com.elnovex.eink.data.impl.TextLabel;
import com.elnovex.eink.style.FontFamilyStyle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a UTF-16LE character attribute into one text label per character.
 */
public class CharListConverter extends BaseConverter {

	@Override
	public int getTag() {
		return 2368;
	}

	@Override
	public DataNode fromElement(DataNode parent, Element element) {
		// A null parent gets a fresh attribute list, so the caller receives a node even when
		// attribute 576 is absent.
		if (parent == null) {
			parent = DataFactory.createAttributeList();
		}

		com.elnovex.dom.Value value = element
				.getAttribute(576);
		if (value != null) {
			byte[] data = value.getByteArray();
			String text = null;
			// If decoding throws, the trace is printed and the parent is returned without new
			// children.
			try {
				text = new String(data, 0, data.length, "UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return parent;
			}

			List<DataNode> elements = new ArrayList<DataNode>();
			// Splits by UTF-16 code unit, not code point, so "ab" yields labels "a" and "b", and a
			// surrogate pair becomes two labels.
			for (int index = 0; index < text.length();) {

				TextLabel label = new TextLabel();
				label.setText(text.substring(index, index + 1));
				elements.add(label);
				index++;
			}

			// The fixed font style is added only when at least one label was made, so an empty
			// string leaves the parent untouched. The cast requires the parent to be a
			// NodeContainer.
			if (elements.size() > 0) {
				DataFactory.addAllChildren((NodeContainer) parent, elements);
				parent.add2(new FontFamilyStyle(
						"FZKT_GB18030.TTF"));
			}
		}
		return parent;
	}

}

/*
 * Writes a text node's string as a tag 2128 element, registering the characters with the document
 * and storing them under attribute 576. Reading sets the attribute's text on the given node, or on
 * one from createAttributeSet.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.text.TextNode;

public class TextBuilder extends BaseConverter
{

	public TextBuilder()
	{

	}

	@Override
	public int getTag()
	{

		return 2128;
	}

	@Override
	public Element toElement(Document document, DataNode dataNode)
	{

		String text = ((TextNode)dataNode).getText();

		Element element = document.createElement(getTag());

		// text must not be null; the same char array goes both to addText and into the attribute
		// value.
		char[] textData = text.toCharArray();

		document.addText(textData);

		// 576: text content attribute
		element.setAttribute(576, new CharArrayValue(textData));

		return element;
	}

	@Override
	public DataNode fromElement(DataNode dataNode, Element element)
	{
		// Without attribute 576, dataNode comes back as passed and may be null. When present, the
		// value must be a CharArrayValue, and its toString result becomes the text.
		Value attributeValue = element.getAttribute(576);
		if (attributeValue != null)
		{
			String text = ((CharArrayValue)attributeValue).toString();
			if (dataNode == null)
			{
				dataNode = DataFactory.createAttributeSet();
			}

			((TextNode)dataNode).setText(text);
		}

		return dataNode;
	}

}

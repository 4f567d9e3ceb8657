/*
 * Reads a tag 2144 run element as either text or a path. Attribute 576 takes precedence, and 640
 * is used only when 576 is absent. Text becomes one text node per character under an attribute
 * list with a fixed font family, and a path is unwrapped into a path node. With neither attribute,
 * dataNode is returned unchanged.
 */
package com.elnovex.eink.builder.codec;

import android.graphics.Path;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeContainer;
import com.elnovex.eink.data.PathNode;
import com.elnovex.eink.data.text.TextNode;
import com.elnovex.eink.style.FontFamilyStyle;

import java.util.ArrayList;
import java.util.List;

public class TextRunBuilder extends BaseConverter
{

	public TextRunBuilder()
	{

	}

	@Override
	public int getTag()
	{

		return 2144;
	}

	private DataNode readPath(DataNode dataNode, Element element)
	{

		if (dataNode == null)
		{
			dataNode = DataFactory.createPathNode();
		}

		try
		{
			Value pathVal = element.getAttribute(640);
			// This returns null rather than the node when 640 is absent, but fromElement calls
			// readPath only after checking that 640 is present.
			if (pathVal == null)
			{
				return null;
			}
			Path path = (Path)pathVal.getObject();
			((PathNode)dataNode).setPath(path);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();

			return dataNode;
		}

		return dataNode;

	}

	private DataNode readText(DataNode dataNode, Element element)
	{
		if (dataNode == null)
		{
			dataNode = DataFactory.createAttributeList();
		}

		String str = null;

		try
		{
			// fromElement has already checked that 576 exists; a null char array is caught here
			// and returns the node without children.
			char[] chars = element.getAttribute(576).getCharArray();
			str = new String(chars, 0, chars.length);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();

			return dataNode;
		}
		List<DataNode> itemList = new ArrayList<DataNode>();
		// one text node per character
		for (int m = 0; m < str.length(); m++)
		{
			char moveChar = str.charAt(m);
			String dst = "" + moveChar;

			String text = dst;
			TextNode textItem = DataFactory.createAttributeSet();
			textItem.setText(text);
			itemList.add(textItem);
		}

		// Each char, including a single surrogate half, becomes its own node, so "ab" adds nodes
		// "a" and "b", followed by one font style.
		if (itemList.size() > 0)
		{
			DataFactory.addAllChildren((NodeContainer) dataNode, itemList);
			dataNode.add2(new FontFamilyStyle("FZKT_GB18030.TTF"));

		}

		return dataNode;

	}

	@Override
	public DataNode fromElement(DataNode dataNode, Element element)
	{
		if (element.getAttribute(576) != null)
		{
			dataNode = readText(dataNode, element);
		}
		else if (element.getAttribute(640) != null)
		{
			dataNode = readPath(dataNode, element);
		}

		return dataNode;
	}
}

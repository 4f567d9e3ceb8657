/*
 * Reads a tag 2176 paragraph element into a node tree. Each child tagged 2240 becomes a stroke
 * node through readRuns, holding one attribute list whose children are per-character shape
 * containers, each wrapping a single TextLabel. fromElement then gives every such node bounds,
 * text size 30 and the paragraph color, and attaches them all to the given container. Insets from
 * setBounds apply only if it is called before fromElement or reload.
 */
package com.elnovex.eink.builder.codec;

import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeContainer;
import com.elnovex.eink.data.ShapeContainer;
import com.elnovex.eink.data.StrokeNode;
import com.elnovex.eink.data.impl.TextLabel;
import com.elnovex.eink.data.text.TextGroup;
import com.elnovex.eink.style.ColorEffect;
import com.elnovex.eink.style.FontFamilyStyle;
import com.elnovex.eink.style.FloatValue2;
import com.elnovex.eink.style.RectFAttribute;
import com.elnovex.eink.style.TextSizeStyle;

import java.util.ArrayList;
import java.util.List;

public class ParagraphBuilder extends BaseConverter
{

	/**
	 * In fromElement, left and top are added as offsets, while right and bottom are subtracted
	 * from the paragraph width and height; all four default to zero.
	 */
	private Rect bounds = new Rect(0, 0, 0, 0);

	public ParagraphBuilder()
	{

	}

	@Override
	public int getTag()
	{

		return 2176;
	}

	private DataNode readRuns(StrokeNode dataNode, Element element)
	{

		if (dataNode == null)
		{
			dataNode = DataFactory.createStrokeNode();
		}

		if (element.size() == 0)
		{
			return dataNode;
		}

		TextGroup item = DataFactory.createAttributeList();

		ArrayList<DataNode> list = new ArrayList<DataNode>();
		list.add(item);
		DataFactory.addAllChildren(dataNode, list);

		element.get(0);
		// Attribute 112 of the run element supplies a float array, and its first value becomes a
		// FloatValue2 on the attribute list.
		Value value = element.getAttribute(112);
		if (value != null)
		{
			float[] values = value.getFloatArray();
			item.add2(new FloatValue2(values[0]));
		}
		int size = element.size();
		for (int j = 0; j < size; j++)
		{
			Element child = element.get(j);
			if (child.getName() == 2144)
			{
				char[] chars = child.getAttribute(576).getCharArray();
				String str = null;

				// If the char array is null, new String throws, and reading stops with only the
				// runs already added.
				try
				{
					str = new String(chars, 0, chars.length);
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();

					return dataNode;
				}
				List<DataNode> itemList = new ArrayList<DataNode>();
				// one container with a single text label per character
				for (int m = 0; m < str.length(); m++)
				{
					char singleChar = str.charAt(m);
					String dst = "" + singleChar;

					TextLabel textItem = new TextLabel();
					String text = dst;
					textItem.setText(text);

					ShapeContainer node = DataFactory.createShapeContainer();
					list.clear();
					list.add(textItem);
					DataFactory.addAllChildren(node, list);
					itemList.add(node);
				}

				if (itemList.size() > 0)
				{
					DataFactory.addAllChildren(item, itemList);
					// The font style is added once for each run that produced characters, so a run
					// with empty text adds neither children nor a font.
					item.add2(new FontFamilyStyle("FZKT_GB18030.TTF"));

				}
			}
		}
		return dataNode;

	}

	@Override
	public DataNode fromElement(DataNode dataNode, Element element)
	{

		float paraWidth = element.getAttribute(64).getFloat();
		float paraHeight = element.getAttribute(80).getFloat();

		if (element.size() == 0)
		{
			return dataNode;
		}

		Value parentColor = element.getAttribute(256);
		List<DataNode> nodeList = new ArrayList<DataNode>();

		int size = element.size();
		for (int i = 0; i < size; i++)
		{
			Element nChild = element.get(i);
			if (nChild.getName() == 2240)
			{
				DataNode node = this.readRuns(null, nChild);

				Value bounds = nChild.getAttribute(112);
				if (bounds != null)
				{
					float[] values = bounds.getFloatArray();
					float paraTop = values[1];

					// With insets (10, 5, 10, 5), width 400, height 600 and values[1] of 20, the
					// rectangle is left 10, top 25, right 390, bottom 595.
					RectF bounds2 = new RectF((this.bounds.left), (paraTop + this.bounds.top), (paraWidth - this.bounds.right), (paraHeight - this.bounds.bottom));
					node.add2(new RectFAttribute(bounds2));
				}

				node.add2(new TextSizeStyle(30f));

				if (parentColor != null)
				{
					node.add2(new ColorEffect(parentColor.getInt()));
				}

				nodeList.add(node);
			}
		}
		DataFactory.addAllChildren((NodeContainer)dataNode, nodeList);

		return dataNode;
	}

	public void setBounds(int left, int top, int right, int bottom)
	{

		bounds = new Rect(left, top, right, bottom);
	}

	/**
	 * The return value of fromElement is dropped, so the results show only as children added to
	 * the node passed in.
	 */
	public void reload(DataNode node, Element element)
	{

		this.fromElement(node, element);
	}

}

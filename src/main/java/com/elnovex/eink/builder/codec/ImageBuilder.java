/*
 * Writes bitmap nodes as tag 2192 elements and reads them back, keeping image bytes in the
 * document's image list and only an index on the element. Reading resolves that index against
 * Document.getImages and decodes the bytes with ValueUtils.toBitmap. It also stores the byte value
 * on the node, so a later write registers those bytes again instead of encoding the bitmap.
 */
package com.elnovex.eink.builder.codec;

import android.graphics.Bitmap;

import com.elnovex.dom.ByteArrayValue;
import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.BitmapNode;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.impl.BitmapElement;
import com.elnovex.util.ValueUtils;

import java.util.List;

public class ImageBuilder extends BaseConverter
{

	public ImageBuilder()
	{

	}

	@Override
	public int getTag()
	{

		return 2192;
	}

	@Override
	public Element toElement(Document document, DataNode dataNode)
	{

		Element element = document.createElement(getTag());
		Value bytesVal = ((BitmapElement)dataNode).value;
		int ref = 0;
		if (bytesVal == null)
		{
			// no cached image bytes: encode the bitmap itself
			Bitmap bmp = ((BitmapNode)dataNode).getBitmap();
			bytesVal = toImageValue(document, bmp);
		}
		else
		{
			// addImage returns the reference that fromElement later resolves against getImages, so
			// the element holds an IntValue index rather than the bytes themselves.
			ref = document.addImage(bytesVal.getByteArray());
			bytesVal = new IntValue(ref);
		}
		// 544: index into the document's image list
		element.setAttribute(544, bytesVal);

		return element;
	}

	@Override
	public DataNode fromElement(DataNode dataNode, Element element)
	{

		Value refVal = element.getAttribute(544);
		if (refVal != null)
		{
			Document doc = element.getDocument();
			List<byte[]> images = doc.getImages();
			int ref = refVal.getInt();

			// A negative or out-of-range index is skipped, so dataNode comes back as passed and
			// may still be null.
			if ((ref >= 0) && (ref < images.size()))
			{
				ByteArrayValue value = new ByteArrayValue(images.get(ref));
				Bitmap bmp = ValueUtils.toBitmap(value);
				if (dataNode == null)
				{
					dataNode = DataFactory.createBitmapNode();
				}

				((BitmapNode)dataNode).setBitmap(bmp);
				((BitmapElement)dataNode).value = value;
			}
		}

		return dataNode;
	}

}

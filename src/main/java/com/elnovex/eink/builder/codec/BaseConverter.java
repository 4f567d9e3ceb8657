/*
 * Default base for Converter implementations. Each of the four conversion methods throws
 * NotImplementedException, so a subclass overrides only the directions it supports, and calling
 * any other direction fails at runtime.
 */
package com.elnovex.eink.builder.codec;

import android.graphics.Bitmap;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.DataNode;
import com.elnovex.util.NotImplementedException;
import com.elnovex.util.ValueUtils;

public abstract class BaseConverter implements Converter {

	@Override
	public Element toElement(Document document, DataNode source) {
		throw new NotImplementedException();
	}

	@Override
	public Object fromValue(Value value) {
		throw new NotImplementedException();
	}

	@Override
	public Value toValue(Object modifier) {
		throw new NotImplementedException();
	}

	@Override
	public DataNode fromElement(DataNode parent, Element element) {
		throw new NotImplementedException();
	}

	/**
	 * Encodes the bitmap to bytes through ValueUtils and stores them in the document's image
	 * table. It returns the resulting image id wrapped in an IntValue, not the bytes.
	 */
	protected Value toImageValue(Document document, Bitmap image) {
		byte[] byteArray = ValueUtils.toValue(image).getByteArray();
		int id = document.addImage(byteArray);
		return new IntValue(id);
	}

}

package com.elnovex.dom;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of a DOM tree. Its children are the top-level elements; it also holds the images the
 * elements refer to by index and the plain text of the document.
 */
public class Document extends Element {
	private final List<byte[]> images = new ArrayList<byte[]>();
	private final StringBuilder text = new StringBuilder();

	public Document() {
		// The root has no owning document field; getDocument returns the root itself.
		super(null, 0);
	}

	@Override
	public Document getDocument() {
		return this;
	}

	public Element createElement(int tag) {
		return new Element(this, tag);
	}

	/**
	 * Returns the index of the added image.
	 */
	public int addImage(byte[] data) {
		images.add(data);
		// Indices run 0, 1, 2 in the order images are added.
		return images.size() - 1;
	}

	public List<byte[]> getImages() {
		return images;
	}

	public void addText(char[] chars) {
		text.append(chars);
	}

	public StringBuilder getText() {
		// The live builder; appending to it changes the document's text.
		return text;
	}
}

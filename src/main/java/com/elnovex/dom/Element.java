/*
 * Outside this package, elements are made only through Document, which passes itself so each
 * element knows its document. Attributes live in a SparseArray keyed by id, and children keep
 * insertion order.
 */
package com.elnovex.dom;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A DOM element: an int name, int-keyed attribute values and ordered child elements.
 */
public class Element {
	private final int name;
	private final Document document;
	private final SparseArray<Value> attributes = new SparseArray<Value>();
	private final List<Element> children = new ArrayList<Element>();

	/**
	 * Package-private, so outside code makes elements through Document.createElement.
	 */
	Element(Document document, int name) {
		this.document = document;
		this.name = name;
	}

	public int getName() {
		return name;
	}

	public int size() {
		return children.size();
	}

	public Element get(int index) {
		return children.get(index);
	}

	public void add(Element child) {
		children.add(child);
	}

	public Value getAttribute(int id) {
		return attributes.get(id);
	}

	/**
	 * A null value removes the attribute.
	 */
	public void setAttribute(int id, Value value) {
		if (value == null) {
			attributes.remove(id);
		} else {
			attributes.put(id, value);
		}
	}

	/**
	 * Returns the live attribute array; HandBuilder walks it by position when saving.
	 */
	public SparseArray<Value> getAttributes() {
		return attributes;
	}

	public Document getDocument() {
		return document;
	}
}

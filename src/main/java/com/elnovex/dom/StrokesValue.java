/*
 * Attribute value holding pen Strokes, which HandBuilder saves as points, pressures and times.
 */
package com.elnovex.dom;

import com.elnovex.epen.Strokes;

public class StrokesValue extends Value {
	private final Strokes value;

	public StrokesValue(Strokes value) {
		this.value = value;
	}

	@Override
	public Object getObject() {
		return value;
	}
}

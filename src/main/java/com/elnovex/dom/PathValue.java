/*
 * Attribute value holding a Path; HandBuilder saves it as approximated line segments.
 */
package com.elnovex.dom;

import android.graphics.Path;

public class PathValue extends Value {
	private final Path value;

	public PathValue(Path value) {
		this.value = value;
	}

	@Override
	public Object getObject() {
		return value;
	}
}

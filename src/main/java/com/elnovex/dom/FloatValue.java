/*
 * Attribute value holding one float, answered only through getFloat.
 */
package com.elnovex.dom;

public class FloatValue extends Value {
	private final float value;

	public FloatValue(float value) {
		this.value = value;
	}

	@Override
	public float getFloat() {
		return value;
	}
}

/*
 * Attribute value holding a float array, used by ValueUtils for matrices and rectangles.
 */
package com.elnovex.dom;

public class FloatArrayValue extends Value {
	private final float[] value;

	public FloatArrayValue(float[] value) {
		this.value = value;
	}

	@Override
	public float[] getFloatArray() {
		return value;
	}
}

/*
 * Attribute value holding one int, answered only through getInt.
 */
package com.elnovex.dom;

public class IntValue extends Value {
	private final int value;

	public IntValue(int value) {
		this.value = value;
	}

	@Override
	public int getInt() {
		return value;
	}
}

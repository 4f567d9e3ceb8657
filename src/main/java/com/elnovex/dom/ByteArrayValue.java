/*
 * Attribute value holding a byte array, returned exactly as stored.
 */
package com.elnovex.dom;

public class ByteArrayValue extends Value {
	private final byte[] value;

	public ByteArrayValue(byte[] value) {
		this.value = value;
	}

	@Override
	public byte[] getByteArray() {
		return value;
	}
}

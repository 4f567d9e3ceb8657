package com.elnovex.dom;

import java.nio.charset.Charset;

/**
 * Text value; as a byte array it gives the characters in UTF-16LE.
 */
public class CharArrayValue extends Value {
	private final char[] value;

	/**
	 * Holds the array given, not a copy.
	 */
	public CharArrayValue(char[] value) {
		this.value = value;
	}

	@Override
	public char[] getCharArray() {
		return value;
	}

	@Override
	public byte[] getByteArray() {
		// Two bytes per char, low byte first: "A" gives 0x41 0x00.
		return toString().getBytes(Charset.forName("UTF-16LE"));
	}

	@Override
	public String toString() {
		return new String(value);
	}
}

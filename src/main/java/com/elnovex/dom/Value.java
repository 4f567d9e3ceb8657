package com.elnovex.dom;

/**
 * An attribute value of a DOM element. Each subclass answers the getters of its own kind; the
 * others throw UnsupportedOperationException.
 */
public abstract class Value {
	/**
	 * Each subclass overrides only its own getters, so reading the wrong kind fails instead of
	 * giving a default.
	 */
	public int getInt() {
		throw new UnsupportedOperationException();
	}

	public float getFloat() {
		throw new UnsupportedOperationException();
	}

	public byte[] getByteArray() {
		throw new UnsupportedOperationException();
	}

	public float[] getFloatArray() {
		throw new UnsupportedOperationException();
	}

	public char[] getCharArray() {
		throw new UnsupportedOperationException();
	}

	public Object getObject() {
		throw new UnsupportedOperationException();
	}
}

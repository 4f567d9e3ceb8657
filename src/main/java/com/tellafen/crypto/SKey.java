package com.tellafen.crypto;

/** A named symmetric key of a device. */
public class SKey {
	private String name;
	private byte[] key;

	public SKey(String name, byte[] key) {
		this.name = name;
		// The array is kept as given, not copied, so later changes to it show through getKey.
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public byte[] getKey() {
		return key;
	}
}

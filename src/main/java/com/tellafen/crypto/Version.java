/*
 * Holds an unchangeable major and minor number, and toString joins them with a dot, e.g.
 * Version(2, 10) gives "2.10".
 */
package com.tellafen.crypto;

public class Version {
	private final int major;
	private final int minor;

	public Version(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	@Override
	public String toString() {
		return major + "." + minor;
	}
}

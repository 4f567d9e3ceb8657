package com.tellafen.crypto.config;

/** Checks that a configuration's version suits this library. */
public interface VersionChecker {
	/**
	 * version comes as text, not as a Version object.
	 */
	boolean check(String version);
}

package com.elnovex.util;

/**
 * An object that holds resources until it is disposed.
 */
public interface Disposable {
	/**
	 * Releases the resources the object holds.
	 */
	void dispose();
}

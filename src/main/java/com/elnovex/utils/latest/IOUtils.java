/*
 * Closing helper for finally blocks; an IOException is printed, not rethrown, so cleanup cannot
 * mask an earlier exception.
 */
package com.elnovex.utils.latest;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
	/**
	 * Closes without throwing; null is ignored.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

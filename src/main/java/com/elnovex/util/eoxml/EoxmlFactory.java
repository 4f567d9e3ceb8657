/*
 * Static entry points that open an archive for reading or create one for writing; the String
 * overloads wrap the path in a File, and getWriter replaces any existing file.
 */
package com.elnovex.util.eoxml;

import java.io.File;
import java.io.IOException;

/**
 * Opens Eoxml archives: zip files whose comment names the document type.
 */
public class EoxmlFactory {
	public static EoxmlReader getReader(File file) throws IOException {
		return new EoxmlReader(file);
	}

	public static EoxmlReader getReader(String file) throws IOException {
		return getReader(new File(file));
	}

	public static EoxmlWriter getWriter(File file, String docName) throws IOException {
		return new EoxmlWriter(file, docName);
	}

	public static EoxmlWriter getWriter(String file, String docName) throws IOException {
		return getWriter(new File(file), docName);
	}
}

/*
 * Wraps a ZipFile and hands out entries as this package's ZipEntry type, copying each one from the
 * standard entry.
 */
package com.elnovex.util.eoxml;

import com.elnovex.util.zip.ZipEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipFile;

/**
 * Reads the entries of an Eoxml archive.
 */
public class EoxmlReader {
	private final ZipFile zip;

	EoxmlReader(File file) throws IOException {
		zip = new ZipFile(file);
	}

	/**
	 * Null when there is no such entry.
	 */
	public ZipEntry getEntry(String name) {
		java.util.zip.ZipEntry entry = zip.getEntry(name);
		return entry == null ? null : new ZipEntry(entry);
	}

	public InputStream getInputStream(ZipEntry entry) throws IOException {
		// Accepts the wrapper, since it is a java.util.zip.ZipEntry with the same name.
		return zip.getInputStream(entry);
	}

	public Enumeration<? extends ZipEntry> entries() {
		// Wraps lazily: each entry is copied as it is taken, not all up front.
		final Enumeration<? extends java.util.zip.ZipEntry> e = zip.entries();
		return new Enumeration<ZipEntry>() {
			public boolean hasMoreElements() {
				return e.hasMoreElements();
			}

			public ZipEntry nextElement() {
				return new ZipEntry(e.nextElement());
			}
		};
	}

	/**
	 * Streams returned by getInputStream are closed along with the file.
	 */
	public void close() throws IOException {
		zip.close();
	}
}

package com.elnovex.util.zip;

/**
 * An entry of an Eoxml archive.
 */
public class ZipEntry extends java.util.zip.ZipEntry {
	public ZipEntry(java.util.zip.ZipEntry entry) {
		// Copies the fields of the given entry, so it can stand in wherever a
		// java.util.zip.ZipEntry is expected.
		super(entry);
	}
}

/*
 * Opens a ZipOutputStream on the file and sets the archive comment to the document name.
 */
package com.elnovex.util.eoxml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes an Eoxml archive, each entry in one piece and stored as given.
 */
public class EoxmlWriter {
	private final ZipOutputStream zip;

	EoxmlWriter(File file, String docName) throws IOException {
		zip = new ZipOutputStream(new FileOutputStream(file));
		zip.setComment(docName);
	}

	public void write(String name, byte[] data) throws IOException {
		write(name, data, 0, data.length);
	}

	public void write(String name, byte[] data, int off, int len) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		// STORED entries need their size and CRC set before putNextEntry, or ZipOutputStream
		// throws, so the CRC of just the bytes from off to off+len is computed first.
		CRC32 crc = new CRC32();
		crc.update(data, off, len);
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(len);
		entry.setCrc(crc.getValue());
		zip.putNextEntry(entry);
		zip.write(data, off, len);
		zip.closeEntry();
	}

	/**
	 * Writes the central directory and comment; without this the archive is unreadable.
	 */
	public void close() throws IOException {
		zip.close();
	}
}

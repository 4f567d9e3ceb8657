/*
 * Adapts an EoxmlReader to ArchiveReader: open finds an entry by name, entries lists every entry
 * name, and close releases the underlying reader.
 */
package com.elnovex.eink.builder.io;

import com.elnovex.eink.builder.ArchiveReader;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.zip.ZipEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

public class EoxmlInputSource implements ArchiveReader {
	private final EoxmlReader reader;
	
	public EoxmlInputSource(File file) throws IOException {
		reader = EoxmlFactory.getReader(file);
	}
	
	public EoxmlInputSource(String file) throws IOException {
		reader = EoxmlFactory.getReader(file);
	}
	
	@Override
	public InputStream open(String entryName) throws IOException {
		ZipEntry entry = reader.getEntry(entryName);
		// A missing entry gives null instead of an exception, so callers must check the result.
		return entry == null ? null : reader.getInputStream(entry);
	}
	
	@Override
	public Collection<String> entries() {
		// Builds a new list on every call, in the reader's enumeration order; changing it does not
		// affect the archive.
		final List<String> list = new ArrayList<String>();
		Enumeration<? extends ZipEntry> e =  reader.entries();
		while (e.hasMoreElements()) {
			ZipEntry entry = (ZipEntry)e.nextElement();
			list.add(entry.getName());
		}
		return list;
	}
	
	@Override
	public void close() throws IOException {
		reader.close();
	}
}

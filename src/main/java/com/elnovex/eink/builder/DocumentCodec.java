/*
 * Converts between archives and LookupContainer trees: read fills a parent from an archive's
 * entries, and write emits a container into an archive.
 */
package com.elnovex.eink.builder;

import com.elnovex.eink.data.LookupContainer;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

public interface DocumentCodec {

	void read(ArchiveReader container, LookupContainer parent)
			throws IOException, DataFormatException,SAXException;

	void write(LookupContainer container, ArchiveWriter provider)
			throws IOException;
}

/*
 * Lists an archive's entry names and opens each entry by name as a stream; closable.
 */
package com.elnovex.eink.builder;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

public interface ArchiveReader extends Closeable {
	Collection<String> entries();

	InputStream open(String name) throws IOException;
}

/*
 * Creates named entries in an archive as output streams; closable.
 */
package com.elnovex.eink.builder;

import java.io.Closeable;
import java.io.OutputStream;

public interface ArchiveWriter extends Closeable {
	OutputStream create(String name);
}

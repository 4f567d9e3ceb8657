/*
 * Adapts an EoxmlWriter to ArchiveWriter. Each create call returns a stream that forwards whole
 * byte-array writes to the one shared writer under the given entry name, so entries go straight to
 * the archive as they are written. Closing the target closes the writer.
 */
package com.elnovex.eink.builder.io;

import com.elnovex.eink.builder.ArchiveWriter;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class EoxmlOutputTarget implements ArchiveWriter {
	private final EoxmlWriter writer;
	
	private final boolean closed;
	
	public EoxmlOutputTarget(File file, String docName) throws IOException {
		writer = EoxmlFactory.getWriter(file, docName);
		closed = false;
	}
	
	public EoxmlOutputTarget(String file, String docName) throws IOException {
		writer = EoxmlFactory.getWriter(file, docName);
		closed = false;
	}
	
	@Override
	public OutputStream create(String entryName) {
		// A new stream for each call; nothing reaches the writer until that stream is written to.
		return new EntryOutputStream(writer, entryName);
	}

	@Override
	public void close() throws IOException {
		if (!closed) {
			writer.close();
		}
	}
	
	/**
	 * Maps each array write to one writer.write call for its entry name; single-byte writes throw,
	 * so callers must write whole arrays, as InkFileCodec does.
	 */
	static class EntryOutputStream extends OutputStream {
		private final EoxmlWriter writer;
		
		private final String entryName;
		
		private int writeCount = 0;
		
		public EntryOutputStream(EoxmlWriter writer, String entryName) {
			this.entryName = entryName;
			this.writer = writer;
		}
		
		@Override
		public void close() {
		}
	
		private void checkNotWritten() throws IOException {
			if (writeCount > 1) {
				throw new IOException("only write once");
			}
		}
		
		@Override
		public void write(int b) throws IOException {
			throw new IOException("can't write one byte");
		}
		
		@Override
		public void write(byte[] b) throws IOException {
			checkNotWritten();		
			writeCount++;
			writer.write(entryName, b);
		}
		
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			checkNotWritten();
			writeCount++;
			writer.write(entryName, b, off, len);
		}
	}
}

/*
 * Runs an underlying stream through a SymCrypter lazily. fill reads up to 4096 bytes at a time and
 * passes them to update, and at end of input it takes doFinal's output. Reads are served from the
 * resulting buffer. Because doFinal runs only once the source reports end of input, the caller
 * gets the cipher's final block only by reading to the end.
 */
package com.tellafen.crypto.util;

import com.tellafen.crypto.SymCrypter;
import com.tellafen.crypto.exception.SymCryptException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads through a SymCrypter. */
public class SymCrypterInputStream extends FilterInputStream {
	private final SymCrypter crypter;
	/**
	 * buf holds crypter output not yet handed out, and pos is the next byte in it; pos >=
	 * buf.length means the buffer is empty.
	 */
	private byte[] buf = new byte[0];
	private int pos;
	/**
	 * Set once doFinal has run; after that, an empty buffer means end of stream.
	 */
	private boolean done;

	public SymCrypterInputStream(InputStream in, SymCrypter crypter) {
		super(in);
		this.crypter = crypter;
	}

	private boolean fill() throws IOException {
		byte[] chunk = new byte[4096];
		// This loops because update may return no bytes while the cipher holds an incomplete
		// block; for example, 5 bytes into a 16-byte-block cipher yield nothing yet.
		while (pos >= buf.length) {
			if (done)
				return false;
			int n = in.read(chunk);
			try {
				if (n < 0) {
					buf = crypter.doFinal();
					done = true;
				} else {
					buf = crypter.update(chunk, 0, n);
				}
			} catch (SymCryptException e) {
				throw new IOException(e);
			}
			pos = 0;
		}
		return true;
	}

	@Override
	public int read() throws IOException {
		// Masking to 0..255 keeps a 0xFF byte from reading as -1, which would mean end of stream.
		return fill() ? buf[pos++] & 0xff : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		if (!fill())
			return -1;
		// Returns at most what the current buffer holds; the InputStream contract allows fewer
		// than len bytes.
		int n = Math.min(len, buf.length - pos);
		System.arraycopy(buf, pos, b, off, n);
		pos += n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long k = 0;
		// Skips by reading, so the skipped bytes still pass through the crypter and its chaining
		// state stays in step.
		while (k < n && read() >= 0)
			k++;
		return k;
	}

	@Override
	public int available() {
		// Counts only bytes already crypted, not what the underlying stream could still give.
		return buf.length - pos;
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}

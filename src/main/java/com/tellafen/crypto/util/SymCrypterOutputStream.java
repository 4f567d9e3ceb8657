/*
 * Passes each write through the crypter's update to the wrapped stream. On close it writes the
 * crypter's doFinal output, such as a last padded block, and then closes that stream.
 */
package com.tellafen.crypto.util;

import com.tellafen.crypto.SymCrypter;
import com.tellafen.crypto.exception.SymCryptException;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes through a SymCrypter; close finishes the cipher. */
public class SymCrypterOutputStream extends FilterOutputStream {
	private final SymCrypter crypter;

	public SymCrypterOutputStream(OutputStream out, SymCrypter crypter) {
		super(out);
		this.crypter = crypter;
	}

	@Override
	public void write(int b) throws IOException {
		// Routed through the array form, so single bytes take the same update path.
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		try {
			out.write(crypter.update(b, off, len));
		} catch (SymCryptException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void close() throws IOException {
		try {
			// This must come before super.close, because the cipher's final block and padding
			// appear only from doFinal and the wrapped stream cannot take them once closed.
			out.write(crypter.doFinal());
		} catch (SymCryptException e) {
			throw new IOException(e);
		}
		super.close();
	}
}

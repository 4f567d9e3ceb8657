/*
 * Pairs a byte-range string with a digest array; both are final public fields set by the
 * constructor.
 */
package com.quasadex.pdf.seal.sign;

public class PDFSealSignInternal {

	public final String mByteRange;
	public final byte[] mDigest;

	public PDFSealSignInternal(String byteRange, byte[] digest) {
		this.mByteRange = byteRange;
		this.mDigest = digest;
	}

}

/*
 * Hashes bytes with the algorithm chosen by init: SM3 via BouncyCastle's SM3Digest, any other name
 * via JCA MessageDigest, with lookup failures rethrown as CryptoException.
 */
package com.tellafen.crypto.imp;

import com.tellafen.crypto.exception.CryptoException;

import java.security.MessageDigest;

import org3.bouncycastle.crypto.digests.SM3Digest;

/** A message digest by name; SM3 when the name is empty. */
public class DigestImp {
	private String alg = "SM3";

	public void init(String alg) {
		this.alg = (alg == null || alg.length() == 0) ? "SM3" : alg;
	}

	public byte[] digest(byte[] data) throws CryptoException {
		// Compared without case, so "sm3" also takes the BouncyCastle path.
		if (alg.equalsIgnoreCase("SM3")) {
			SM3Digest d = new SM3Digest();
			d.update(data, 0, data.length);
			byte[] out = new byte[d.getDigestSize()];
			d.doFinal(out, 0);
			return out;
		}
		try {
			return MessageDigest.getInstance(alg).digest(data);
		} catch (Exception e) {
			throw new CryptoException(e);
		}
	}
}

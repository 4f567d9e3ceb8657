/*
 * Implements IDoSign by returning the SHA-1 digest of the given bytes and naming the algorithm
 * SHA1.
 */
package com.quasadex.seseal.tx.seal.written;

import com.quasadex.seseal.IDoSign;

import java.security.MessageDigest;

public class DoSignImpl implements IDoSign{

	
	public byte[] sign(byte[] data) throws Exception {
        return MessageDigest.getInstance( "SHA1" ).digest(data);
	}

	public String getSignAlgorithm() {
		return "SHA1";
	}

}

/*
 * Lets callers plug in their own signer, which names its algorithm and signs raw bytes.
 */
package com.quasadex.seseal;

public interface IDoSign {
	public String getSignAlgorithm();
	public byte[] sign(byte[] data) throws Exception;
}

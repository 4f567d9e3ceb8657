package com.tellafen.crypto.imp.lmkj;

import com.tellafen.crypto.Signer;
import com.tellafen.crypto.exception.SignException;

/** Signing on a LongMai key; with no key attached (the SDK is a stand-in) it fails. */
public class SignerLmkj implements Signer {
	private final ContainerLmkj container;

	public SignerLmkj(ContainerLmkj container, String signAlg, String type) {
		this.container = container;
	}

	@Override
	public byte[] sign(byte[] data) throws SignException {
		// Always throws and names the device, so signB64 throws as well.
		throw new SignException(container.getDevice().getName() + "未连接");
	}

	@Override
	public String signB64(byte[] data) throws SignException {
		return org3.bouncycastle.util.encoders.Base64.toBase64String(sign(data));
	}
}

package com.tellafen.crypto.imp.lmkj;

import com.tellafen.crypto.AsymCrypter;
import com.tellafen.crypto.exception.AsymCryptException;

/** Asymmetric crypting on a LongMai key; with no key attached (the SDK is a stand-in) it fails. */
public class AsymCrypterLmkj implements AsymCrypter {
	private final ContainerLmkj container;

	public AsymCrypterLmkj(ContainerLmkj container, boolean sign, String type) {
		this.container = container;
	}

	@Override
	public byte[] crypt(byte[] data) throws AsymCryptException {
		// Every call fails, naming the device as not connected, so no data reaches a key.
		throw new AsymCryptException(container.getDevice().getName() + "未连接");
	}
}

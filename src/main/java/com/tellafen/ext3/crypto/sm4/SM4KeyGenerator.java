/*
 * Generates SM4 keys: init converts the requested bit strength into a byte count, and the
 * inherited generateKey fills that many bytes from random.
 */
package com.tellafen.ext3.crypto.sm4;

import java.security.SecureRandom;

import org3.bouncycastle.crypto.CipherKeyGenerator;
import org3.bouncycastle.crypto.KeyGenerationParameters;

public class SM4KeyGenerator extends CipherKeyGenerator {
	private static final int KEYLENGTH = 16;

	@Override
	public void init(KeyGenerationParameters param) {
		this.random = param.getRandom();
		if (this.random == null) {
			this.random = new SecureRandom();
		}

		// Strength is converted from bits to bytes. Only 0 falls back to KEYLENGTH, 16.
		this.strength = (param.getStrength() + 7) / 8;
		if (this.strength == 0)
			this.strength = KEYLENGTH;
	}

	@Override
	public byte[] generateKey() {
		return super.generateKey();
	}
}

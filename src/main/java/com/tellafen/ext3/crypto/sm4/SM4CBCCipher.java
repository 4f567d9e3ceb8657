/*
 * Exposes SM4 in CBC mode as a JCA cipher by wrapping SM4Engine in CBCBlockCipher and handing that
 * to the base block cipher class.
 */
package com.tellafen.ext3.crypto.sm4;

import org3.bouncycastle.crypto.modes.CBCBlockCipher;
import org3.bouncycastle.jcajce.provider.symmetric.util.BaseBlockCipher;

public class SM4CBCCipher extends BaseBlockCipher {
	public SM4CBCCipher() {
		super(new CBCBlockCipher(new SM4Engine()), 128);
	}
}

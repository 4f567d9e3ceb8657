/*
 * Wraps raw key bytes as a SecretKeySpec whose algorithm name is SM4.
 */
package com.tellafen.ext3.crypto.sm4;

import javax.crypto.spec.SecretKeySpec;

public class SM4SecretKeySpec extends SecretKeySpec {

	private static final long serialVersionUID = -3315212819899104375L;

	public SM4SecretKeySpec(byte[] keySpec) {
		super(keySpec, "SM4"); // 密钥封装的算法应为SM4
	}

}

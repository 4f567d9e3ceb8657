/*
 * Generates SM4 parameters that hold an IV. engineInit records an optional caller-supplied
 * IvParameterSpec and a random source. engineGenerateParameters either reuses that IV or fills
 * strength bytes from the random source, then wraps the IV in an AlgorithmParameters object
 * obtained for the SM4 OID from the provider named BC3. Generating without any init call still
 * works, because a SecureRandom is created on demand.
 */
package com.tellafen.ext3.crypto.sm4;

import com.tellafen.ext3.asn1.SMObjectIdentifiers;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

public class SM4AlgorithmParameterGeneratorSpi extends AlgorithmParameterGeneratorSpi {
	SecureRandom rand;
	IvParameterSpec spec;
	int strength = 16;

	@Override
	protected AlgorithmParameters engineGenerateParameters() {
		if (rand == null)
			rand = new SecureRandom();

		// A fresh IV is generated on each call unless one was supplied through engineInit.
		IvParameterSpec ivSpec = spec;
		if (ivSpec == null) {
			// With strength fixed at 16, the generated IV is 16 bytes, one SM4 block.
			byte[] nbytes = new byte[strength];
			rand.nextBytes(nbytes);
			ivSpec = new IvParameterSpec(nbytes);
		}

		try {
			// 返回参数对象
			AlgorithmParameters params = AlgorithmParameters.getInstance(SMObjectIdentifiers.SM4.getId(), "BC3");
			params.init(ivSpec);

			return params;
		} catch (Exception e) {
			// Any lookup or init failure, such as the BC3 provider not being registered, surfaces
			// as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void engineInit(int strength, SecureRandom random) {
		// Delegates with a null spec, so each later generate call draws a fresh random IV.
		engineInit((AlgorithmParameterSpec) null, random, 16);
	}

	@Override
	protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		engineInit(genParamSpec, random, 16);
	}

	/** 初始化参数生成器 */
	protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random, int size) {

		// 仅仅支持初始化向量参数；为空时生成随机向量
		if (genParamSpec != null && !(genParamSpec instanceof IvParameterSpec))
			throw new RuntimeException("iv type  mismatch!");
		// A null spec passes the type check and makes generation random, while a non-null spec's
		// IV is reused on every generate call.
		spec = (IvParameterSpec) genParamSpec;
		rand = (random == null) ? new SecureRandom() : random;
		strength = 16;
	}
}

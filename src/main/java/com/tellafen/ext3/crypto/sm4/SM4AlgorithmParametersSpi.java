/*
 * Holds an SM4 IV as a JCA parameters object, converting between IvParameterSpec, raw bytes and a
 * DER OCTET STRING encoding. Every init path ends by storing a byte array in iv, and every getter
 * reads it back, so encoding before any init fails on the null iv. Formats the base class judges
 * to be ASN.1 wrap or unwrap the raw bytes in an OCTET STRING, and "RAW" uses the bytes as they
 * are.
 */
package com.tellafen.ext3.crypto.sm4;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

import org3.bouncycastle.asn1.ASN1InputStream;
import org3.bouncycastle.asn1.ASN1OctetString;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.jcajce.provider.symmetric.util.BaseAlgorithmParameters;

public class SM4AlgorithmParametersSpi extends BaseAlgorithmParameters {
	/** 初始化向量 */
	private byte[] iv;

	/**
	 * 方法定义语义：根据给出的密钥参数规范，得到算法参数的透明规范
	 */
	@Override
	protected AlgorithmParameterSpec localEngineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		// 仅仅支持IvParameterSpec参数规范
		if (paramSpec != IvParameterSpec.class)
			throw new InvalidParameterSpecException("unknown parameter spec passed to IV parameters object.");

		return new IvParameterSpec(iv);
	}

	/**
	 * 方法定义语义：根据指定的密钥参数规范初始化算法参数对象
	 */
	@Override
	protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		// 仅仅支持IvParameterSpec参数规范
		if (!(paramSpec instanceof IvParameterSpec))
			throw new InvalidParameterSpecException(
					"IvParameterSpec required to initialise a IV parameters algorithm parameters object");

		this.iv = ((IvParameterSpec) paramSpec).getIV();
	}

	/**
	 * 方法定义语义：以指定格式的字节数组初始化算法参数对象
	 */
	@Override
	protected void engineInit(byte[] params) throws IOException {
		// A 16-byte raw IV is a multiple of 8 and is kept as is. An 18-byte OCTET STRING holding a
		// 16-byte IV (tag 4, length byte 16 = 18 - 2) is not a multiple of 8, so it is unwrapped
		// first. An empty array is a multiple of 8 and skips the index checks.
		if (params.length % 8 != 0 && params[0] == 4 && params[1] == params.length - 2) { // 长度非8的整数倍且形如DER OCTET STRING时先解码
			ASN1InputStream aIn = new ASN1InputStream(params);
			ASN1OctetString oct = (ASN1OctetString) aIn.readObject();
			params = oct.getOctets();
		}

		// The bytes are copied into a new array, so later changes to the caller's buffer do not
		// reach the stored IV.
		this.iv = new byte[params.length];

		System.arraycopy(params, 0, iv, 0, iv.length);
	}

	/** 以指定格式的字节数组初始化算法参数对象 */

	@Override
	protected void engineInit(byte[] params, String format) throws IOException {
		if (isASN1FormatString(format)) {
			ASN1InputStream dIn = new ASN1InputStream(params);

			ASN1OctetString oct;
			try {
				oct = (ASN1OctetString) dIn.readObject();
				// The decoded octets go through the single-argument init, so the length check
				// there applies to them too.
				engineInit(oct.getOctets());
			} catch (Exception e) {
				// Any failure, including a ClassCastException when the decoded object is not an
				// OCTET STRING, is reported as an IOException.
				throw new IOException("Exception decoding: " + e);
			}

			return;
		}

		// A format that is neither ASN.1 nor exactly "RAW" is rejected here.
		if (!format.equals("RAW")) {
			throw new IOException("Unknown parameters format in IV parameters object");
		}

		engineInit(params);
	}

	/** 回算法参数对象的ASN.1编码 */
	@Override
	protected byte[] engineGetEncoded() throws IOException {
		return engineGetEncoded("ASN.1");
	}

	/** 回算法参数对象的指定格式编码 */
	@Override
	protected byte[] engineGetEncoded(String format) throws IOException {
		if (isASN1FormatString(format)) {
			// For example, a 16-byte IV encodes to 18 bytes: 0x04, 0x10 and then the IV. The
			// byte-array engineInit recognises that form and unwraps it.
			return new DEROctetString(engineGetEncoded("RAW")).getEncoded();
		}

		if (format.equals("RAW")) {
			byte[] out = new byte[this.iv.length];

			System.arraycopy(iv, 0, out, 0, out.length);

			return out;
		}

		// Unknown formats return null instead of throwing, unlike the init path.
		return null;
	}

	/** 返回代表此参数对象的字符串 */
	@Override
	protected String engineToString() {
		return "IV Parameters";
	}
}

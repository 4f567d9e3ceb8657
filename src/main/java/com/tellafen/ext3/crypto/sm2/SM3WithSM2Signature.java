package com.tellafen.ext3.crypto.sm2;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

import org3.bouncycastle.math.ec.ECPoint;

/** Signature "SM3withSM2" (GB/T 32918, default user id) for the "BC3" provider. */
public class SM3WithSM2Signature extends SignatureSpi {
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private BigInteger d;
	private ECPoint pub;

	@Override
	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		try {
			pub = SM2.publicPoint(publicKey);
		} catch (RuntimeException e) {
			throw new InvalidKeyException("not an SM2 public key", e);
		}
		d = null;
		data.reset();
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		try {
			d = SM2.privateValue(privateKey);
		} catch (RuntimeException e) {
			throw new InvalidKeyException("not an SM2 private key", e);
		}
		pub = SM2.publicKey(d);
		data.reset();
	}

	@Override
	protected void engineUpdate(byte b) {
		data.write(b);
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) {
		data.write(b, off, len);
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		if (d == null)
			throw new SignatureException("not initialised for signing");
		byte[] sig = SM2.signDigest(d, SM2.digest(pub, data.toByteArray()));
		data.reset();
		return sig;
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		if (pub == null)
			throw new SignatureException("not initialised for verifying");
		boolean ok = SM2.verifyDigest(pub, SM2.digest(pub, data.toByteArray()), sigBytes);
		data.reset();
		return ok;
	}

	@Override
	protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
		throw new InvalidParameterException("no parameters");
	}

	@Override
	protected Object engineGetParameter(String param) throws InvalidParameterException {
		throw new InvalidParameterException("no parameters");
	}
}

/*
 * Implements the SM2 primitives with the org3 BouncyCastle curve arithmetic and the SM3 digest:
 * key generation, signing and verifying, public-key encryption and decryption, and conversion
 * between points, SubjectPublicKeyInfo bytes and JCA keys. All random scalars, both private keys
 * and the k of each call, come from generatePrivateKey and its single SecureRandom. Signing and
 * verifying both derive Z from the public point and DEFAULT_ID, so a signature checks only under
 * the same id. Decryption recomputes C3 and refuses a text whose check fails.
 */
package com.tellafen.ext3.crypto.sm2;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.EllipticCurve;
import java.util.Arrays;

import com.tellafen.ext3.asn1.SMObjectIdentifiers;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Encoding;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org3.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org3.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org3.bouncycastle.crypto.digests.SM3Digest;
import org3.bouncycastle.math.ec.ECCurve;
import org3.bouncycastle.math.ec.ECPoint;
import org3.bouncycastle.util.BigIntegers;

/**
 * SM2 over the recommended curve sm2p256v1 (GB/T 32918): signature with SM3 over Z || M, DER
 * SEQUENCE { r, s }; public-key encryption as C1 || C3 || C2 (C1 an uncompressed point).
 */
public class SM2 {
	public static final BigInteger P = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", 16);
	public static final BigInteger A = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);
	public static final BigInteger B = new BigInteger("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16);
	public static final BigInteger N = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", 16);
	public static final BigInteger GX = new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16);
	public static final BigInteger GY = new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16);
	/**
	 * Built with order N and cofactor 1, the same values that SPEC carries for JCA.
	 */
	public static final ECCurve CURVE = new ECCurve.Fp(P, A, B, N, BigInteger.ONE);
	public static final ECPoint G = CURVE.createPoint(GX, GY);
	/** The default user id of GM/T 0009. */
	public static final byte[] DEFAULT_ID = "1234567812345678".getBytes();

	private static final SecureRandom random = new SecureRandom();

	/** A new private key d in [1, n-2]. */
	public static BigInteger generatePrivateKey() {
		BigInteger d;
		do {
			// Draws N.bitLength() random bits and rejects 0 and any value ≥ n-1. The value n-1 is
			// excluded because signDigest inverts 1 + d mod n, which would be 0 for d = n-1.
			d = new BigInteger(N.bitLength(), random);
		} while (d.signum() == 0 || d.compareTo(N.subtract(BigInteger.ONE)) >= 0);
		return d;
	}

	public static ECPoint publicKey(BigInteger d) {
		// normalize gives affine coordinates, which z and encodePublicKey read directly.
		return G.multiply(d).normalize();
	}

	/** The point from its encoding (04 || x || y, or the compressed form); it must lie on the curve. */
	public static ECPoint decodePoint(byte[] encoded) {
		ECPoint q = CURVE.decodePoint(encoded).normalize();
		// A point off the curve or at infinity is refused here, so decrypt and verify never
		// multiply outside the group.
		if (q.isInfinity() || !q.isValid())
			throw new IllegalArgumentException("not a point of sm2p256v1");
		return q;
	}

	/** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA). */
	public static byte[] z(byte[] id, ECPoint pub) {
		SM3Digest d = new SM3Digest();
		// ENTL is the id's length in bits, written as two big-endian bytes. The 16-byte DEFAULT_ID
		// gives 128, written as 0x00 0x80; an id of 8192 bytes or more would not fit in two bytes.
		int entl = id.length * 8;
		d.update((byte) (entl >> 8));
		d.update((byte) entl);
		d.update(id, 0, id.length);
		// update writes each curve value and coordinate as exactly 32 bytes, with leading zeros
		// where needed.
		update(d, A);
		update(d, B);
		update(d, GX);
		update(d, GY);
		update(d, pub.getAffineXCoord().toBigInteger());
		update(d, pub.getAffineYCoord().toBigInteger());
		return doFinal(d);
	}

	/** e = SM3(Z || M). */
	public static byte[] digest(ECPoint pub, byte[] message) {
		SM3Digest d = new SM3Digest();
		// This always uses the default id; there is no path here for signing or verifying under
		// another user id.
		byte[] z = z(DEFAULT_ID, pub);
		d.update(z, 0, z.length);
		d.update(message, 0, message.length);
		return doFinal(d);
	}

	/** Signs the digest e (from {@link #digest}) with d: DER SEQUENCE { r, s }. */
	public static byte[] signDigest(BigInteger d, byte[] e) {
		// e is read as an unsigned big-endian integer, so a leading 1 bit does not make it
		// negative.
		BigInteger ei = new BigInteger(1, e);
		BigInteger r, s;
		do {
			BigInteger k = generatePrivateKey();
			BigInteger x1 = G.multiply(k).normalize().getAffineXCoord().toBigInteger();
			r = ei.add(x1).mod(N);
			// A zero r, or r + k = n, is rejected, and the loop draws a new k.
			if (r.signum() == 0 || r.add(k).equals(N))
				continue;
			// s = (1 + d)^-1 · (k − r·d) mod n. The mod keeps the result in [0, n) even when k −
			// r·d is negative, and s = 0 also forces a new k.
			s = d.add(BigInteger.ONE).modInverse(N).multiply(k.subtract(r.multiply(d))).mod(N);
			if (s.signum() != 0)
				break;
		} while (true);
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(r));
		v.add(new ASN1Integer(s));
		try {
			return new DERSequence(v).getEncoded(ASN1Encoding.DER);
		} catch (IOException ex) {
			// Encoding in memory is not expected to fail, so the checked exception becomes
			// unchecked.
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Returns false, not an exception, for malformed DER, r or s outside [1, n-1], t = 0, or a sum
	 * at infinity. It accepts when (e + x1) mod n equals r, where x1 is the x coordinate of s·G +
	 * t·P.
	 */
	public static boolean verifyDigest(ECPoint pub, byte[] e, byte[] signature) {
		BigInteger r, s;
		try {
			ASN1Sequence seq = ASN1Sequence.getInstance(signature);
			r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
			s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
		} catch (RuntimeException ex) {
			return false;
		}
		if (r.signum() <= 0 || r.compareTo(N) >= 0 || s.signum() <= 0 || s.compareTo(N) >= 0)
			return false;
		BigInteger t = r.add(s).mod(N);
		// A zero t would drop the public key from the sum, so it fails the check.
		if (t.signum() == 0)
			return false;
		ECPoint p = G.multiply(s).add(pub.multiply(t)).normalize();
		if (p.isInfinity())
			return false;
		BigInteger x1 = p.getAffineXCoord().toBigInteger();
		return new BigInteger(1, e).add(x1).mod(N).equals(r);
	}

	/**
	 * Derives the public point from d to compute Z, which costs one point multiplication on every
	 * call.
	 */
	public static byte[] sign(BigInteger d, byte[] message) {
		return signDigest(d, digest(publicKey(d), message));
	}

	/**
	 * pub must be the signer's key: digest also uses it for Z, so another key gives a different e
	 * even before the curve check.
	 */
	public static boolean verify(ECPoint pub, byte[] message, byte[] signature) {
		return verifyDigest(pub, digest(pub, message), signature);
	}

	/** C1 || C3 || C2. */
	public static byte[] encrypt(ECPoint pub, byte[] m) {
		// Repeats only when the KDF output is all zeros for a non-empty message, since C2 would
		// then equal M; a fresh k is drawn.
		while (true) {
			BigInteger k = generatePrivateKey();
			// C1 = k·G uncompressed: the byte 0x04 and then 32-byte x and y, 65 bytes in all,
			// which is the length decrypt expects.
			byte[] c1 = G.multiply(k).normalize().getEncoded(false);
			ECPoint s = pub.multiply(k).normalize();
			byte[] x2 = BigIntegers.asUnsignedByteArray(32, s.getAffineXCoord().toBigInteger());
			byte[] y2 = BigIntegers.asUnsignedByteArray(32, s.getAffineYCoord().toBigInteger());
			byte[] t = kdf(x2, y2, m.length);
			// An empty message gives an empty t, which isZero reports as zero; the length test
			// lets it through, and the result is a 97-byte text.
			if (m.length > 0 && isZero(t))
				continue;
			// The output length is 65 + 32 + m.length, so a 10-byte message gives 107 bytes.
			byte[] out = new byte[c1.length + 32 + m.length];
			System.arraycopy(c1, 0, out, 0, c1.length);
			System.arraycopy(c3(x2, m, y2), 0, out, c1.length, 32);
			for (int i = 0; i < m.length; i++)
				out[c1.length + 32 + i] = (byte) (m[i] ^ t[i]);
			return out;
		}
	}

	public static byte[] decrypt(BigInteger d, byte[] c) {
		// Requires at least C1 (65 bytes) and C3 (32 bytes), and an uncompressed C1. A compressed
		// point fails here even though decodePoint would accept it.
		if (c.length < 65 + 32 || c[0] != 4)
			throw new IllegalArgumentException("not an SM2 cipher text");
		ECPoint c1 = decodePoint(Arrays.copyOfRange(c, 0, 65));
		ECPoint s = c1.multiply(d).normalize();
		byte[] x2 = BigIntegers.asUnsignedByteArray(32, s.getAffineXCoord().toBigInteger());
		byte[] y2 = BigIntegers.asUnsignedByteArray(32, s.getAffineYCoord().toBigInteger());
		int len = c.length - 65 - 32;
		byte[] t = kdf(x2, y2, len);
		byte[] m = new byte[len];
		for (int i = 0; i < len; i++)
			m[i] = (byte) (c[65 + 32 + i] ^ t[i]);
		// The SM3 check over x2 || m || y2 fails on a wrong key or an altered text, and then no
		// plaintext is returned.
		if (!Arrays.equals(c3(x2, m, y2), Arrays.copyOfRange(c, 65, 97)))
			throw new IllegalArgumentException("SM2 cipher text check failed");
		return m;
	}

	/**
	 * C3 = SM3(x2 || M || y2). encrypt and decrypt share this method, so both hash in the same
	 * order.
	 */
	private static byte[] c3(byte[] x2, byte[] m, byte[] y2) {
		SM3Digest d = new SM3Digest();
		d.update(x2, 0, x2.length);
		d.update(m, 0, m.length);
		d.update(y2, 0, y2.length);
		return doFinal(d);
	}

	/**
	 * The counter starts at 1 and goes in as 4 big-endian bytes, and each round gives one 32-byte
	 * SM3 block. For len 40, ct 1 fills bytes 0–31 and ct 2 supplies the first 8 bytes of its hash
	 * for bytes 32–39.
	 */
	private static byte[] kdf(byte[] x2, byte[] y2, int len) {
		byte[] out = new byte[len];
		int ct = 1;
		for (int off = 0; off < len; off += 32, ct++) {
			SM3Digest d = new SM3Digest();
			d.update(x2, 0, x2.length);
			d.update(y2, 0, y2.length);
			d.update((byte) (ct >> 24));
			d.update((byte) (ct >> 16));
			d.update((byte) (ct >> 8));
			d.update((byte) ct);
			byte[] h = doFinal(d);
			System.arraycopy(h, 0, out, off, Math.min(32, len - off));
		}
		return out;
	}

	/**
	 * Returns true for an empty array too, which is why encrypt tests the message length first.
	 */
	private static boolean isZero(byte[] t) {
		for (byte b : t)
			if (b != 0)
				return false;
		return true;
	}

	private static void update(SM3Digest d, BigInteger v) {
		// Left-pads with zeros to exactly 32 bytes, so a small coordinate still hashes at full
		// width.
		byte[] b = BigIntegers.asUnsignedByteArray(32, v);
		d.update(b, 0, b.length);
	}

	private static byte[] doFinal(SM3Digest d) {
		// Sized by getDigestSize, which is 32 for SM3.
		byte[] out = new byte[d.getDigestSize()];
		d.doFinal(out, 0);
		return out;
	}

	/** sm2p256v1 as a JCA parameter spec (explicit parameters). */
	public static final java.security.spec.ECParameterSpec SPEC = new java.security.spec.ECParameterSpec(
			new EllipticCurve(new ECFieldFp(P), A, B), new java.security.spec.ECPoint(GX, GY), N, 1);

	/** The public point of an EC public key (a JCA ECPublicKey, or any key with an X.509 encoding). */
	public static ECPoint publicPoint(PublicKey key) {
		// A JCA ECPublicKey's affine W is placed on CURVE directly; any other key goes through its
		// encoded SubjectPublicKeyInfo.
		if (key instanceof ECPublicKey) {
			java.security.spec.ECPoint w = ((ECPublicKey) key).getW();
			return CURVE.createPoint(w.getAffineX(), w.getAffineY());
		}
		return publicPoint(key.getEncoded());
	}

	/** The public point of a SubjectPublicKeyInfo. */
	public static ECPoint publicPoint(byte[] subjectPublicKeyInfo) {
		// The BIT STRING content is taken as the point encoding; the curve named in the algorithm
		// parameters is not read.
		return decodePoint(SubjectPublicKeyInfo.getInstance(subjectPublicKeyInfo).getPublicKeyData().getBytes());
	}

	/** The SubjectPublicKeyInfo of a public point: id-ecPublicKey with the named curve sm2p256v1. */
	public static byte[] encodePublicKey(ECPoint q) {
		try {
			// id-ecPublicKey is the algorithm, which SoftCrypto.isSM2 tests to route keys to SM2,
			// and the SM2 curve OID is its parameter.
			return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, SMObjectIdentifiers.SM2),
					q.getEncoded(false)).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static BigInteger privateValue(PrivateKey key) {
		// Works only for a java.security.interfaces.ECPrivateKey; any other key raises
		// ClassCastException, which the SoftCrypto methods turn into their checked exceptions.
		return ((ECPrivateKey) key).getS();
	}
}

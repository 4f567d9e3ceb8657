/*
 * Computes the 256-bit SM3 hash on top of GeneralDigest, which buffers input into 4-byte
 * big-endian words for processWord and calls processLength and processBlock in finish. Words fill
 * X[0..15], and every sixteenth word triggers processBlock. That method expands the block, runs 64
 * rounds over copies of the chaining words H1–H8, and XORs the result back in. doFinal writes
 * H1–H8 and resets, so the engine can be reused for the next message.
 */
package com.tellafen.ext3.digest.sm3;

import org3.bouncycastle.crypto.digests.GeneralDigest;
import org3.bouncycastle.crypto.util.Pack;
import org3.bouncycastle.util.Memoable;

public class SM3Engine extends GeneralDigest {
	private static final int DIGEST_LENGTH = 32; // bytes 256 bits

	private static final int T1 = 0x79CC4519;
	private static final int T2 = 0x7A879D8A;

	private int H1, H2, H3, H4, H5, H6, H7, H8;
	/**
	 * X holds the 16 message words of the current block followed by 52 expanded words. xOff counts
	 * the message words loaded so far.
	 */
	private int[] X = new int[68];
	private int xOff;


	/**
	 * Y[j] is X[j] ^ X[j + 4], the word stream fed into tt1 in each of the 64 rounds.
	 */
	private int Y[] = new int[64];

	public SM3Engine() {
		reset();
	}

	/**
	 * Copy constructor.
	 */
	public SM3Engine(SM3Engine t) {
		super(t);

		H1 = t.H1;
		H2 = t.H2;
		H3 = t.H3;
		H4 = t.H4;
		H5 = t.H5;
		H6 = t.H6;
		H7 = t.H7;
		H8 = t.H8;

		System.arraycopy(t.X, 0, X, 0, t.X.length);
		System.arraycopy(t.Y, 0, Y, 0, t.Y.length);
		xOff = t.xOff;
	}

	// 512位(64字节)分组处理
	protected void processBlock() {
		// expansion
		for (int j = 16; j < 68; j++) {
			// Each new word mixes the words 16, 9, 3, 13 and 6 places back, using rotations by 15
			// and 7 and expandPermute. The loop starts at 16 so that all of its inputs already
			// exist.
			X[j] = expandPermute(X[j - 16] ^ X[j - 9] ^ ((X[j - 3] << 15) | (X[j - 3] >>> (32 - 15)))) ^ (X[j - 13]
					<< 7 | (X[j - 13] >>> (32 - 7))) ^ X[j - 6];
		}

		for (int j = 0; j < 64; j++) {
			Y[j] = X[j] ^ X[j + 4];
		}

		int A = H1;
		int B = H2;
		int C = H3;
		int D = H4;
		int E = H5;
		int F = H6;
		int G = H7;
		int H = H8;

		for (int j = 0; j < 16; j++) {
			int a12 = (A << 12) | (A >>> (32 - 12));
			// T1 is rotated left by the round number. At j = 0 the shift 32 - j is 32, which Java
			// reduces mod 32 to 0, so the term is T1 | T1, which is still T1.
			int ss1 = a12 + E + (T1 << j | T1 >>> (32 - j));
			ss1 = (ss1 << 7) | (ss1 >>> (32 - 7));
			int ss2 = ss1 ^ a12;
			int tt1 = parity(A, B, C) + D + ss2 + Y[j];
			int tt2 = parityGate(E, F, G) + H + ss1 + X[j];
			D = C;
			C = (B >>> (32 - 9)) | (B << 9);
			B = A;
			A = tt1;
			H = G;
			G = (F >>> (32 - 19)) | (F << 19);
			F = E;
			E = compressPermute(tt2);
		}

		for (int i = 16; i < 64; i++) {
			int a12 = (A << 12) | (A >>> (32 - 12));
			// Rounds 16 to 63 switch to the constant T2 and to majority and choose. Java takes
			// shifts mod 32, so at i = 40 T2 << 40 acts as << 8 and >>> -8 acts as >>> 24, a left
			// rotation by 8.
			int ss1 = a12 + E + (T2 << i | T2 >>> (32 - i));
			ss1 = (ss1 << 7) | (ss1 >>> (32 - 7));
			int ss2 = ss1 ^ a12;
			int tt1 = majority(A, B, C) + D + ss2 + Y[i];
			int tt2 = choose(E, F, G) + H + ss1 + X[i];
			D = C;
			C = (B >>> (32 - 9)) | (B << 9);
			B = A;
			A = tt1;
			H = G;
			G = (F >>> (32 - 19)) | (F << 19);
			F = E;
			E = compressPermute(tt2);
		}

		H1 ^= A;
		H2 ^= B;
		H3 ^= C;
		H4 ^= D;
		H5 ^= E;
		H6 ^= F;
		H7 ^= G;
		H8 ^= H;
		// Resetting the word index makes the next processWord start a new block.
		xOff = 0;
		for (int i = 0; i < 16; i++) {
			X[i] = 0;
		}

	}

	// 消息填充
	protected void processLength(long bitLength) {
		// xOff can only be 15 here, because 16 would already have triggered a block. No room is
		// left for the 64-bit length, so the current block is compressed first and the length goes
		// into a cleared block.
		if (xOff > 14) {
			processBlock();
		}

		X[14] = (int) (bitLength >>> 32);
		// For example, a 3-byte message gives a bitLength of 24, so X[14] = 0 and X[15] = 24.
		X[15] = (int) (bitLength & 0xffffffff);
	}

	protected void processWord(byte[] in, int inOff) {
		// The first byte needs no mask, because shifting it by 24 discards the sign-extended high
		// bits.
		int n = in[inOff] << 24;
		n |= (((int) in[++inOff]) & 0xff) << 16;
		n |= (((int) in[++inOff]) & 0xff) << 8;
		n |= (((int) in[++inOff]) & 0xff);

		X[xOff] = n;
		if (++xOff == 16) {
			processBlock();
		}
	}

	public int doFinal(byte[] out, int outOff) {
		finish();
		Pack.intToBigEndian(H1, out, outOff);
		Pack.intToBigEndian(H2, out, outOff + 4);
		Pack.intToBigEndian(H3, out, outOff + 8);
		Pack.intToBigEndian(H4, out, outOff + 12);
		Pack.intToBigEndian(H5, out, outOff + 16);
		Pack.intToBigEndian(H6, out, outOff + 20);
		Pack.intToBigEndian(H7, out, outOff + 24);
		Pack.intToBigEndian(H8, out, outOff + 28);
		// After this reset, the next update starts a new message from the initial chaining values.
		reset();
		return DIGEST_LENGTH;
	}

	/**
	 * reset the chaining variables
	 */
	public void reset() {
		super.reset();
		// These eight words are the SM3 initial value, and changing any of them changes every
		// digest.
		H1 = 0x7380166f;
		H2 = 0x4914b2b9;
		H3 = 0x172442d7;
		H4 = 0xda8a0600;
		H5 = 0xa96f30bc;
		H6 = 0x163138aa;
		H7 = 0xe38dee4d;
		H8 = 0xb0fb0e4e;

		xOff = 0;

		for (int i = 0; i != X.length; i++) {
			X[i] = 0;
		}
		for (int i = 0; i != Y.length; i++) {
			Y[i] = 0;
		}
	}

	public Memoable copy() {
		return new SM3Engine(this);
	}

	public void reset(Memoable other) {
		SM3Engine d = (SM3Engine) other;
		// copyIn restores GeneralDigest's buffer and length count, and the lines below restore
		// this class's state. If other is not an SM3Engine, the cast above throws a
		// ClassCastException.
		super.copyIn(d);
		H1 = d.H1;
		H2 = d.H2;
		H3 = d.H3;
		H4 = d.H4;
		H5 = d.H5;
		H6 = d.H6;
		H7 = d.H7;
		H8 = d.H8;

		System.arraycopy(d.X, 0, X, 0, d.X.length);
		System.arraycopy(d.Y, 0, Y, 0, d.Y.length);
		xOff = d.xOff;
	}

	private int compressPermute(int x) {
		return x ^ (x << 9 | (x >>> (32 - 9))) ^ (x << 17 | (x >>> (32 - 17)));
	}

	private int expandPermute(int x) {
		return x ^ (x << 15 | (x >>> (32 - 15))) ^ (x << 23 | (x >>> (32 - 23)));
	}

	private int parity(int x, int y, int z) {
		return x ^ y ^ z;
	}

	private int majority(int x, int y, int z) {

		// For each bit, majority returns the value held by at least two of the three inputs.
		return (x & y) | (x & z) | (y & z);
	}

	private int parityGate(int x, int y, int z) {
		return x ^ y ^ z;
	}

	private int choose(int x, int y, int z) {
		// choose takes each bit from y where x is 1 and from z where x is 0.
		return ((x & y) | ((~x) & z));
	}

	public String getAlgorithmName() {
		return "SM3";
	}

	public int getDigestSize() {
		return DIGEST_LENGTH;
	}
}

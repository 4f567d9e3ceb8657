/*
 * Cross-checks ext3's SM2 against BouncyCastle's SM2Signer and SM2Engine on the sm2p256v1 curve. A
 * signature made by either side must verify on the other. ext3's ciphertext must decrypt in
 * BouncyCastle's C1C3C2 mode, and a ciphertext with one altered check-value byte must be refused.
 */
package com.tellafen.ext3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tellafen.ext3.crypto.sm2.SM2;

import java.math.BigInteger;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.junit.Test;

/** The SM2 of ext3 against the SM2 of a current BouncyCastle (the one the tests run with). */
public class SM2Test {
    private static final X9ECParameters X9 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(X9.getCurve(), X9.getG(), X9.getN());
    /**
     * JUnit builds a new instance for each test, so each test gets its own key pair. pub is the
     * uncompressed point encoding, which both libraries decode.
     */
    private final BigInteger d = SM2.generatePrivateKey();
    private final byte[] pub = SM2.publicKey(d).getEncoded(false);
    private final byte[] message = "message digest".getBytes();

    @Test
    public void signaturesAreInterchangeable() throws Exception {
        SM2Signer bc = new SM2Signer();
        // Both directions use SM2.DEFAULT_ID as the signer ID. SM2 hashes the ID into the signed
        // value, so differing IDs would make the two sides disagree.
        bc.init(false, new ParametersWithID(new ECPublicKeyParameters(X9.getCurve().decodePoint(pub), DOMAIN), SM2.DEFAULT_ID));
        bc.update(message, 0, message.length);
        assertTrue(bc.verifySignature(SM2.sign(d, message)));

        bc.init(true, new ParametersWithID(new ECPrivateKeyParameters(d, DOMAIN), SM2.DEFAULT_ID));
        bc.update(message, 0, message.length);
        byte[] sig = bc.generateSignature();
        assertTrue(SM2.verify(SM2.decodePoint(pub), message, sig));
        assertFalse(SM2.verify(SM2.decodePoint(pub), "other".getBytes(), sig));
    }

    @Test
    public void cipherTextIsC1C3C2AndItsCheckValueIsVerified() throws Exception {
        byte[] c = SM2.encrypt(SM2.decodePoint(pub), message);
        SM2Engine bc = new SM2Engine(SM2Engine.Mode.C1C3C2);
        bc.init(false, new ECPrivateKeyParameters(d, DOMAIN));
        assertArrayEquals(message, bc.processBlock(c, 0, c.length));
        assertArrayEquals(message, SM2.decrypt(d, c));
        // The uncompressed C1 comes first and takes 65 bytes. Bytes 65 to 96 then hold the 32-byte
        // SM3 check value C3, so index 70 flips a bit inside C3, and decrypt must then throw
        // IllegalArgumentException.
        c[70] ^= 1;
        try {
            SM2.decrypt(d, c);
            fail("altered C3 accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}

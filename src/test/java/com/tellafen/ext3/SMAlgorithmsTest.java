/*
 * Checks com.tellafen.ext3's SM3 and SM4 against known answers, with every JCA service looked up
 * from the provider named "BC3". It covers the SM3 digest of "abc", both directly and through
 * MessageDigest, and one SM4 block encrypted and decrypted through Cipher. It also checks that SM4
 * parameters generated by name can be reloaded through the algorithm's OID.
 */
package com.tellafen.ext3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tellafen.ext3.asn1.SMObjectIdentifiers;
import com.tellafen.ext3.digest.sm3.SM3Digest;

import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org3.bouncycastle.jce.provider.BouncyCastleProvider;
import org3.bouncycastle.util.encoders.Hex;

/** SM3 and SM4 of com.tellafen.ext3 against the standards' known answers, through "BC3" as the app asks. */
@RunWith(RobolectricTestRunner.class)
public class SMAlgorithmsTest {
    /**
     * The 16-byte SM4 key, which also serves as the one-block plaintext of the known answer.
     */
    private static final byte[] SM4_KEY = Hex.decode("0123456789abcdeffedcba9876543210");

    @Before
    public void registerProvider() {
        // Runs before every test. Security.addProvider returns -1 and changes nothing when a
        // provider with the same name is already installed, so repeated calls have no further
        // effect.
        Security.addProvider(new BouncyCastleProvider());
    }

    @Test
    public void sm3DigestOfAbc() throws Exception {
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        byte[] expected = Hex.decode("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0");
        assertArrayEquals(expected, new SM3Digest().digest(abc));
        assertArrayEquals(expected, MessageDigest.getInstance("SM3", "BC3").digest(abc));
    }

    @Test
    public void sm4CipherEncryptsAndDecryptsTheStandardBlock() throws Exception {
        Cipher cipher = Cipher.getInstance("SM4", "BC3");
        // XOR with this IV leaves the first plaintext block unchanged, so the first 16 ciphertext
        // bytes equal the single-block SM4 result checked below.
        IvParameterSpec zeroIv = new IvParameterSpec(new byte[16]);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SM4_KEY, "SM4"), zeroIv);
        byte[] sealed = cipher.doFinal(SM4_KEY);
        // "SM4" is CBC with PKCS#7 padding: the standard block, then one block of padding.
        assertEquals(32, sealed.length);
        // substring(0, 32) takes 32 hex digits, which is the first 16-byte block. The padding
        // block is not compared.
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(sealed).substring(0, 32));

        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SM4_KEY, "SM4"), zeroIv);
        assertArrayEquals(SM4_KEY, cipher.doFinal(sealed));
    }

    @Test
    public void sm4ParametersAreFoundByTheirOid() throws Exception {
        // The generated parameters carry a 16-byte IV. Their encoding, loaded into parameters
        // found by the OID string of SMObjectIdentifiers.SM4, must give back the same IV.
        AlgorithmParameters params = AlgorithmParameterGenerator.getInstance("SM4", "BC3").generateParameters();
        assertEquals(16, params.getParameterSpec(IvParameterSpec.class).getIV().length);
        AlgorithmParameters byOid = AlgorithmParameters.getInstance(SMObjectIdentifiers.SM4.getId(), "BC3");
        byOid.init(params.getEncoded());
        assertArrayEquals(params.getParameterSpec(IvParameterSpec.class).getIV(),
                byOid.getParameterSpec(IvParameterSpec.class).getIV());
    }
}

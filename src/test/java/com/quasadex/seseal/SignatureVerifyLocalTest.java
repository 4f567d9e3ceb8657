/*
 * Checks signature building, parsing and local verification for the TX, PKCS#7 and GM seal
 * formats. Each test instance issues a device certificate under TestPki's CA and takes the SHA-1
 * digest of a fixed text. Setup writes two local verification chains into ConfigManager: the CA,
 * and the timestamping certificate read from a token that the server at the configured timestamp
 * URL issues. It then clears Config's cached properties so the verifier built afterwards reads
 * them. txSeal, fields and sign assemble a Signature and serialize it through the format's util
 * factory; the parse factory and the verifier read those bytes back.
 */
package com.quasadex.seseal;

import android.content.Context;

import com.quasadex.base.ConfigConstant;
import com.quasadex.base.ConfigManager;
import com.quasadex.seseal.pkcs7.parse.PKCS7SignatureParse;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.quasadex.seseal.tx.seal.written.HSCert;
import com.quasadex.seseal.tx.seal.written.HSSeal;
import com.quasadex.seseal.tx.signature.parse.TXSignatureParser;
import com.quasadex.seseal.verify.cert.CertVerifyFactory;
import com.quasadex.seseal.verify.cert.ICertVerify;
import com.quasadex.seseal.verify.result.ResultDetail;
import com.quasadex.seseal.verify.signature.ISignatureVerfiy;
import com.quasadex.seseal.verify.signature.SignatureVerifyFactory;
import com.quasadex.tsp.TSGenerator;
import com.quasadex.tsp.TSParse;
import com.quasadex.tsp.TSVerifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org3.bouncycastle.util.encoders.Base64;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * TX and PKCS#7 signatures over a digest, written and parsed through the factories, verified locally
 * by SignatureVerifySingle against the test CA configured as a local chain.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureVerifyLocalTest {

    /**
     * Milliseconds in a day, used for seal validity dates.
     */
    private static final long DAY = 86400000L;

    /**
     * These fields are built for each test instance, so every test gets a fresh CA, device key
     * pair and certificate.
     */
    private final TestPki pki = new TestPki();
    private final KeyPair deviceKeys = TestPki.keys();
    private final X509Certificate device = pki.issue("CN=Zhang San,O=Test,C=CN", deviceKeys, 365);
    /**
     * The data that every signature here covers.
     */
    private final byte[] digest = sha1("contract text".getBytes());
    private ISignatureVerfiy verifier;

    @Before
    public void trustTheTestChains() throws Exception {
        // The server must be running before token() asks it for a timestamp.
        StubServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        // chain 1: the test CA; chain 2: the stand-in authority's self-signed timestamping certificate
        ConfigManager config = new ConfigManager(context);
        // The chain count first, then one Base64 certificate under each numbered key.
        config.setLocalKeyValue("cert.localverify.chaincount", "2");
        config.setLocalKeyValue("cert.localverify.chaincount.1", TestPki.b64(pki.ca));
        config.setLocalKeyValue("cert.localverify.chaincount.2",
                new String(Base64.encode(new TSParse(token(digest)).getCert())));
        // Must follow the writes, or the verifier could read properties cached before them.
        reloadConfig();
        verifier = SignatureVerifyFactory.getInstance(1, context, "");
    }

    /** Config keeps the first properties it loads for the whole run: have it load this test's. */
    private static void reloadConfig() throws Exception {
        // Nulling the static field makes the next read load the properties again.
        Field cached = Config.class.getDeclaredField("properties");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @Test
    public void txAndPkcs7SignaturesOverADigestVerifyLocally() throws Exception {
        // Each format is signed, then parsed by the factory; it must come back as the matching
        // parser type, carrying the same digest.
        for (int format : new int[] { HSConstant.SEAL_DATA_TYPE_TX, HSConstant.SEAL_DATA_TYPE_PKCS7 }) {
            byte[] sig = sign(format, device, deviceKeys, txSeal(1), null);
            ISignatureParser p = SESignatureParseFactory.getInstance(new String(Base64.encode(sig)), 100);
            assertTrue((format == HSConstant.SEAL_DATA_TYPE_TX ? TXSignatureParser.class : PKCS7SignatureParse.class).isInstance(p));
            assertArrayEquals(digest, p.getDigest());
            // 0 is success, both for the overall result and for every detail item
            // verifyDetailAndroid returns.
            assertEquals(0, verifier.verify(sig, digest).getResult());
            for (ResultDetail d : verifier.verifyDetailAndroid(sig, digest, 0xFFFF, true))
                assertEquals("item " + d.getType(), 0, d.getResult());
        }
    }

    @Test
    public void tamperedDigestForeignCertificateAndExpiredSealFail() throws Exception {
        byte[] sig = sign(HSConstant.SEAL_DATA_TYPE_PKCS7, device, deviceKeys, txSeal(1), null);
        byte[] tampered = digest.clone();
        // Flipping the low bit of the first byte makes the digest differ from the signed one.
        tampered[0] ^= 1;
        assertEquals(HSConstant.HSR_SEAL_FALSIFIED_CODE, verifier.verify(sig, tampered).getResult());

        // another holder under the same CA: the seal is not bound to it
        KeyPair otherKeys = TestPki.keys();
        X509Certificate other = pki.issue("CN=Li Si,O=Test,C=CN", otherKeys, 365);
        assertEquals(HSConstant.HSR_INVALID_SEAL_BINDING,
                verifier.verify(sign(HSConstant.SEAL_DATA_TYPE_TX, other, otherKeys, txSeal(1), null), digest).getResult());
        // a certificate of a CA no chain names
        KeyPair strayKeys = TestPki.keys();
        // Signed by a throwaway key under a CA name that no configured chain holds.
        X509Certificate stray = TestPki.issue("CN=Zhang San,O=Test,C=CN", strayKeys, "CN=Other CA,C=CN", TestPki.keys().getPrivate(), 365);
        assertEquals(HSConstant.HSR_CERT_VERIFY_ERROR,
                verifier.verify(sign(HSConstant.SEAL_DATA_TYPE_TX, stray, strayKeys, txSeal(1), null), digest).getResult());
        // a seal whose validity ended before the signing time
        assertEquals(HSConstant.HSR_SEAL_INVALID_DATE,
                verifier.verify(sign(HSConstant.SEAL_DATA_TYPE_TX, device, deviceKeys, txSeal(-1), null), digest).getResult());
    }

    @Test
    public void certificateVerifierRefusesASignatureOverOtherData() throws Exception {
        // A raw signature over the text itself rather than the digest, with the certificate's own
        // algorithm.
        java.security.Signature signer = java.security.Signature.getInstance(device.getSigAlgName());
        signer.initSign(deviceKeys.getPrivate());
        signer.update("contract text".getBytes());
        String sig = new String(Base64.encode(signer.sign()));
        // both chains configured: the device's certificate is under the first only
        ICertVerify certs = CertVerifyFactory.getInstance();
        // 0 means the certificate passed the chain check.
        assertEquals(0, certs.verifyReturnResult(TestPki.b64(device), null).getResult());
        X509Certificate stray = TestPki.issue("CN=Zhang San,O=Test,C=CN", TestPki.keys(), "CN=Other CA,C=CN", TestPki.keys().getPrivate(), 365);
        assertEquals(HSConstant.HSR_CERT_VERIFY_CHAIN, certs.verifyReturnResult(TestPki.b64(stray), null).getResult());
        // The throwing variant must return normally when the data matches.
        certs.verifyCertAndSignature("contract text".getBytes(), TestPki.b64(device), sig);
        assertEquals(0, certs.verifyCertAndSignatureReturnResult("contract text".getBytes(), TestPki.b64(device), sig).getResult());
        assertEquals(HSConstant.HSR_VERIFY_SIGNATURE,
                certs.verifyCertAndSignatureReturnResult("other text".getBytes(), TestPki.b64(device), sig).getResult());
        // The same mismatch makes the throwing variant throw instead of returning a code.
        try {
            certs.verifyCertAndSignature("other text".getBytes(), TestPki.b64(device), sig);
            fail("a signature over other data");
        } catch (Exception expected) {
        }
    }

    @Test
    public void signatureWithAnAuthorityTimestampVerifies() throws Exception {
        // the token is over the digest's digest, as SealFactory asks for it
        String ts = token(sha1(digest));
        byte[] sig = sign(HSConstant.SEAL_DATA_TYPE_PKCS7, device, deviceKeys, txSeal(1), ts);
        ISignatureParser p = SESignatureParseFactory.getInstance(new String(Base64.encode(sig)), 100);
        assertEquals(ts, p.getTimeStampB64());
        // A token over sha1(digest) verifies against the plain digest and fails with HSR_TS_DIGEST
        // against its hash, so TSVerifier hashes its input once more.
        assertEquals(0, TSVerifier.verify(ts, digest, null).getResult());
        assertEquals(HSConstant.HSR_TS_DIGEST, TSVerifier.verify(ts, sha1(digest), null).getResult());
        assertEquals(0, verifier.verify(sig, digest).getResult());
    }

    @Test
    public void signingWithTheTimeShownButNoFontOrPositionWritesEachFormat() throws Exception {
        for (int format : new int[] { HSConstant.SEAL_DATA_TYPE_TX, HSConstant.SEAL_DATA_TYPE_PKCS7, HSConstant.SEAL_DATA_TYPE_GM }) {
            // The GM format takes a GM seal from SealJobsTest; the others take a TX seal that
            // expires one day from now.
            Signature s = fields(digest, "SHA1", device, format == HSConstant.SEAL_DATA_TYPE_GM ? new SealJobsTest().gmSeal() : txSeal(1));
            s.setDataHash(digest);
            s.setTimeInfo(new Date());
            // Display format and font size are set, but no font name or position; the parser must
            // report display format 1 back for every format.
            s.setFormat(1);
            s.setFontSize(12);
            byte[] sig = SESigntureUtilFactory.getInstance(format).SESignatureToBytes(s, TestPki.signer(deviceKeys.getPrivate()));
            ISignatureParser p = SESignatureParseFactory.getInstance(new String(Base64.encode(sig)), 100);
            assertEquals("format " + format, Integer.valueOf(1), p.getSignTimeShowFormat());
        }
    }

    /** A TX seal bound by CN to Zhang San, ending daysLeft days from now (before now when negative). */
    private String txSeal(int daysLeft) throws Exception {
        // Issued three days back and started two days back. The expiry is now plus daysLeft days,
        // so -1 ends yesterday.
        Date now = new Date();
        HSSeal seal = new HSSeal();
        seal.setSealSn(String.valueOf(System.nanoTime()));
        seal.setSealCn("hand-" + now.getTime());
        seal.setSealName("Hand Seal");
        seal.setSealOwner("Zhang San");
        seal.setSealIssueDate(new Date(now.getTime() - 3 * DAY));
        seal.setSealStartDate(new Date(now.getTime() - 2 * DAY));
        seal.setSealExpiryDate(new Date(now.getTime() + daysLeft * DAY));
        // Bound to the device certificate, which is what a signature by another holder's
        // certificate fails on.
        return new TXSealUtil().makeSeal("CN=HeBeiRSACA,C=CN", seal, new HSCert(TestPki.b64(device)),
                new String(Base64.encode(new byte[] { 9, 8, 7 })), 30, 20, "png");
    }

    /** A signature of the format over the digest, with the fields SealFactory.SignSeal sets. */
    private byte[] sign(int format, X509Certificate cert, KeyPair keys, String seal, String timestamp) throws Exception {
        Signature s = fields(digest, "SHA1", cert, seal);
        // A timestamp takes the place of the local signing time.
        if (timestamp != null)
            s.setTimestamp(timestamp);
        else
            s.setTimeInfo(new Date());
        return SESigntureUtilFactory.getInstance(format).SESignatureToBytes(s, TestPki.signer(keys.getPrivate()));
    }

    /** The fields SealFactory.SignSeal sets, but the time, for a signature of the digest by the certificate. */
    static Signature fields(byte[] digest, String digestAlgorithm, X509Certificate cert, String seal) throws Exception {
        // Signature here is this package's class, not java.security's, which is written in full
        // where it is used.
        Signature s = new Signature();
        s.setVersion(1);
        s.setDigest(digest);
        s.setDigestAlgorithm(digestAlgorithm);
        s.setSignCertNotAfter(cert.getNotAfter());
        s.setSignCertSN(cert.getSerialNumber().toString());
        // Takes the issuer's name, not the subject's.
        s.setSignCertDN(new DN(cert.getIssuerX500Principal().getName()));
        s.setAppName("mobile sign");
        s.setAppVersion("1.0");
        s.setSoftVersion("1.0");
        s.setSoftVersionType(1);
        s.setDocName("contract.pdf");
        s.setComputerName("phone");
        s.setHostIp("127.0.0.1");
        s.setHostMac("00:00:00:00:00:00");
        s.setCert(TestPki.b64(cert));
        // The certificate list holds only the signer's certificate.
        s.setCertificates(Collections.singletonList(TestPki.b64(cert)));
        s.setSealBase64(seal);
        return s;
    }

    private static String token(byte[] imprint) throws Exception {
        // Asks the server at the configured timestamp URL for a Base64 token over the given
        // imprint, naming SHA1 as its hash.
        return TSGenerator.getTSResponseBase64(ConfigConstant.getValue("base.timeStamp.url"), imprint, "SHA1", true);
    }

    private static byte[] sha1(byte[] data) {
        try {
            // The checked exception is wrapped unchecked so this helper can initialize fields.
            return MessageDigest.getInstance("SHA1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

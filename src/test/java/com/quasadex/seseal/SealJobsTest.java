/*
 * A TestPki per test instance issues the maker and device certificates. The tests make GM and TX
 * seals and GM signatures, parse them back through the factory and the util parsers, and run the
 * verify items on the results. Every negative case goes through expect, which requires the item to
 * throw VerifyException with a given code. gmSeal is the shared input: a GM seal bound to the
 * device certificate, signed by the maker key with SHA1WithRSA, and valid from one day before to
 * 30 days after it is made. The timestamp test also requests a token from the configured timestamp
 * address after StubServer.ensureStarted.
 */
package com.quasadex.seseal;

import com.quasadex.seseal.gm.seal.GMSealUtil;
import com.quasadex.seseal.gm.seal.parse.GMSealParser;
import com.quasadex.seseal.gm.signature.GMSignatureUtil;
import com.quasadex.seseal.gm.signature.parse.GMSignatureParser;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;
import com.quasadex.seseal.tx.seal.written.HSCert;
import com.quasadex.seseal.tx.seal.written.HSSeal;
import com.quasadex.seseal.verify.VerifyException;
import com.quasadex.seseal.verify.seal.SealVerifyItemDigest;
import com.quasadex.seseal.verify.seal.impl.gm.SealVerifyItemSignatureGM;
import com.quasadex.seseal.verify.seal.impl.gm.SealVerifyItemTimeGM;
import com.quasadex.seseal.verify.seal.impl.tx.SealVerifyItemTimeTX;
import com.quasadex.seseal.verify.signature.SignatureVerifyItemContent;
import com.quasadex.seseal.verify.signature.SignatureVerifyItemSignature;

import com.quasadex.base.ConfigConstant;
import com.quasadex.tsp.TSGenerator;
import com.quasadex.tsp.TSParse;

import org.junit.Test;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Date;

import org3.bouncycastle.util.encoders.Base64;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Seals (GM, TX) and GM signatures made, parsed back and checked with the code's verify items. */
public class SealJobsTest {

    private static final long DAY = 86400000L;

    /**
     * Instance initializers run in text order, so pki and its CA key exist before maker and device
     * are issued from it.
     */
    private final TestPki pki = new TestPki();
    private final KeyPair makerKeys = TestPki.keys();
    private final X509Certificate maker = pki.issue("CN=Seal Maker,O=Test,C=CN", makerKeys, 365);
    private final KeyPair deviceKeys = TestPki.keys();
    private final X509Certificate device = pki.issue("CN=Zhang San,O=Test,C=CN", deviceKeys, 365);

    /**
     * The serial number and identifier are fixed. Each call re-signs, so two calls can differ in
     * times and signature.
     */
    String gmSeal() throws Exception {
        Date now = new Date();
        SealInfo info = new SealInfo();
        info.setVersion(4);
        info.setSealVersion(2);
        info.setSealSerialNumber("1001");
        info.setAlgorithmIdentifier("SHA1WithRSA");
        info.setSealIdentifier("seal-1001");
        info.setSealName("Test Seal");
        info.setSealHolder("Zhang San");
        info.setSealHolderPhone("13800000000");
        // Binding type 1 with name CN binds the device certificate's CN, which the parser returns
        // as getCertBindingValue.
        info.setCertBindingType(1);
        info.setCertBindingName("CN");
        info.setIssuerTime(now);
        info.setBeginDate(new Date(now.getTime() - DAY));
        // 30 * DAY = 2,592,000,000 fits in long because DAY is long. Checks 60 days out therefore
        // fall after this end date.
        info.setEndDate(new Date(now.getTime() + 30 * DAY));
        info.setWidth(40);
        info.setHeight(40);
        info.setPictureType("png");
        // The picture is three arbitrary bytes, not an image. No check in this class reads it
        // back.
        info.setPicture(new String(Base64.encode(new byte[] { 1, 2, 3 })));
        info.setCert(TestPki.b64(device));
        info.setSealMakerCert(TestPki.b64(maker));
        return new GMSealUtil().SESealToBase64(info, TestPki.signer(makerKeys.getPrivate()));
    }

    @Test
    public void gmSealIsMadeParsedAndVerified() throws Exception {
        String seal = gmSeal();
        // Without a type argument the factory picks GMSealParser for this data, as the next
        // assertion checks.
        ISealParser p = SESealParseFactory.getInstance(seal);
        assertTrue(p instanceof GMSealParser);
        assertEquals("Test Seal", p.getSealName());
        assertEquals("seal-1001", p.getSealIdentifier());
        assertEquals(2, p.getSealVersion());
        assertEquals("Zhang San", p.getCertBindingValue());
        assertEquals(TestPki.b64(device), p.getCert());
        SealInfo back = new GMSealUtil().parseSeal(seal);
        assertEquals("13800000000", back.getSealHolderPhone());
        // The seal user comes back as the CN item with its "CN=" prefix, while getCertBindingValue
        // gives only the value.
        assertEquals("CN=Zhang San", back.getSealUser());

        // Passes by returning normally. The item checks the signed data over the TBS bytes with
        // the maker certificate and the named algorithm.
        new SealVerifyItemSignatureGM().verify(p.getTBSign(), p.getSignedData(), p.getSealMakerCert(), p.getSignatureAlgorithm());
        new SealVerifyItemTimeGM().verify(p.getIssuerTime(), p.getSealStartTime(), p.getSealExpiryTime(), new Date(), true);
        // another maker's certificate, and a verify time past the seal's end
        expect(HSConstant.HSR_SEAL_FALSIFIED_CODE, () -> new SealVerifyItemSignatureGM()
                .verify(p.getTBSign(), p.getSignedData(), TestPki.b64(device), p.getSignatureAlgorithm()));
        // 60 days from now is past the seal's 30-day end, so the time item throws
        // HSR_SEAL_INVALID_DATE.
        expect(HSConstant.HSR_SEAL_INVALID_DATE, () -> new SealVerifyItemTimeGM().verify(p.getIssuerTime(),
                p.getSealStartTime(), p.getSealExpiryTime(), new Date(System.currentTimeMillis() + 60 * DAY), true));
    }

    @Test
    public void txSealIsMadeParsedAndVerified() throws Exception {
        Date now = new Date();
        HSSeal seal = new HSSeal();
        // The serial and CN use the current time, so each run's seal differs.
        seal.setSealSn(String.valueOf(now.getTime()));
        seal.setSealCn("hand-" + now.getTime());
        seal.setSealName("Hand Seal");
        seal.setSealOwner("Zhang San");
        seal.setSealIssueDate(now);
        seal.setSealStartDate(new Date(now.getTime() - DAY));
        seal.setSealExpiryDate(new Date(now.getTime() + DAY));
        // makeSeal takes the issuer DN text, the seal, the device certificate, a Base64 picture,
        // two numbers and the picture type. The parser reads "png" back.
        String b64 = new TXSealUtil().makeSeal("CN=HeBeiRSACA,C=CN", seal, new HSCert(TestPki.b64(device)),
                new String(Base64.encode(new byte[] { 9, 8, 7 })), 30, 20, "png");

        // TX data needs the explicit type argument for the factory to choose TXSealParse.
        ISealParser p = SESealParseFactory.getInstance(b64, HSConstant.SEAL_DATA_TYPE_TX);
        assertTrue(p instanceof TXSealParse);
        assertEquals("Hand Seal", p.getSealName());
        assertEquals("CN", p.getCertBindingName());
        assertEquals("Zhang San", p.getCertBindingValue());
        assertEquals("png", p.getSealPicType());
        // TXSealUtil.parseSeal returns null for GM seal data rather than misreading it.
        assertNull(new TXSealUtil().parseSeal(gmSeal()));

        new SealVerifyItemDigest().verify(p.getSignatureAlgorithm(), p.getTBSign(), p.getSignedData());
        byte[] tampered = p.getTBSign();
        // Flipping the last bit of the TBS bytes breaks the digest check against the unchanged
        // signed data.
        tampered[tampered.length - 1] ^= 1;
        expect(HSConstant.HSR_SEAL_FALSIFIED_CODE,
                () -> new SealVerifyItemDigest().verify(p.getSignatureAlgorithm(), tampered, p.getSignedData()));
        // The TX seal ends one day after now, so a verify time two days out throws
        // HSR_SEAL_INVALID_DATE.
        expect(HSConstant.HSR_SEAL_INVALID_DATE, () -> new SealVerifyItemTimeTX().verify(p.getIssuerTime(),
                p.getSealStartTime(), p.getSealExpiryTime(), new Date(now.getTime() + 2 * DAY), true));
    }

    @Test
    public void gmAndTxSealsBoundToTheWholeSubjectGiveTheirBindingName() throws Exception {
        // A GM seal is parsed to SealInfo, its binding type switched to 3, and re-encoded in both
        // GM and TX form with the maker signer. Both parse back with binding name CN.
        SealInfo info = new GMSealUtil().parseSeal(gmSeal());
        info.setCertBindingType(3);
        String gm = new GMSealUtil().SESealToBase64(info, TestPki.signer(makerKeys.getPrivate()));
        String tx = new TXSealUtil().SESealToBase64(info, TestPki.signer(makerKeys.getPrivate()));
        assertEquals("CN", SESealParseFactory.getInstance(gm).getCertBindingName());
        assertEquals("CN", SESealParseFactory.getInstance(tx, HSConstant.SEAL_DATA_TYPE_TX).getCertBindingName());
        assertEquals("Test Seal", new TXSealUtil().parseSeal(tx).getSealName());
    }

    @Test
    public void gmSignatureOverADigestIsBuiltParsedAndVerified() throws Exception {
        byte[] content = "contract text".getBytes("UTF-8");
        Signature sig = new Signature();
        sig.setVersion(1);
        sig.setCert(TestPki.b64(device));
        // The data hash is a SHA1 digest of content. SignatureVerifyItemContent later recomputes
        // it from the raw bytes.
        sig.setDataHash(MessageDigest.getInstance("SHA1").digest(content));
        sig.setSealBase64(gmSeal());
        sig.setTimeInfo(new Date());
        sig.setDocName("contract.pdf");
        // Signed with the device key, so the device certificate verifies this signature and the
        // maker certificate does not.
        String b64 = new GMSignatureUtil().SESignatureToBase64(sig, TestPki.signer(deviceKeys.getPrivate()));

        GMSignatureParser p = new GMSignatureParser(b64);
        assertEquals("contract.pdf", p.getDocName());
        // Neither field is set on sig, so auth type and soft version type come back as 0.
        assertEquals(Integer.valueOf(0), p.getSealAuthType());
        assertEquals(0, new GMSignatureUtil().parseSignature(b64).getSoftVersionType());
        new SignatureVerifyItemSignature().verify(p.getTbsSign(), p.getSignedValue(), p.getSignCert(), p.getAuthSignAlg());
        new SignatureVerifyItemContent().verfiy(content, null, p.getDigest(), p.getDigestAlgorithm());

        // a foreign certificate, and a digest of other content
        expect(HSConstant.HSR_SEAL_FALSIFIED_CODE, () -> new SignatureVerifyItemSignature()
                .verify(p.getTbsSign(), p.getSignedValue(), TestPki.b64(maker), p.getAuthSignAlg()));
        // The digest of "other text" differs from the signed one, giving HSR_SEAL_SIGNATURE_DIGEST
        // rather than the falsified-code error.
        expect(HSConstant.HSR_SEAL_SIGNATURE_DIGEST, () -> new SignatureVerifyItemContent()
                .verfiy("other text".getBytes("UTF-8"), null, p.getDigest(), p.getDigestAlgorithm()));
    }

    @Test
    public void gmSignatureCarriesATimestampFromTheAuthority() throws Exception {
        StubServer.ensureStarted();
        byte[] hash = MessageDigest.getInstance("SHA1").digest("contract text".getBytes("UTF-8"));
        // the token is over the digest's digest, as the signing code asks for it and TSVerifier checks it
        byte[] imprint = MessageDigest.getInstance("SHA1").digest(hash);
        // The token is requested from the base.timeStamp.url value, with SHA1 as the imprint
        // algorithm.
        String ts = TSGenerator.getTSResponseBase64(ConfigConstant.getValue("base.timeStamp.url"), imprint, "SHA1", true);
        Signature sig = new Signature();
        sig.setVersion(1);
        sig.setCert(TestPki.b64(device));
        sig.setDataHash(hash);
        sig.setSealBase64(gmSeal());
        sig.setTimestamp(ts);
        GMSignatureParser p = new GMSignatureParser(new GMSignatureUtil().SESignatureToBase64(sig, TestPki.signer(deviceKeys.getPrivate())));
        // setTimeInfo is never called here, yet the parsed time equals the token's generation
        // time. The signature's time therefore comes from the timestamp.
        assertEquals(new TSParse(ts).getGenTime(), p.getTime());
        assertEquals(ts, p.getTimeStampB64());
    }

    /**
     * Like Runnable, but run may throw checked exceptions, so lambdas can call the verify methods
     * directly.
     */
    interface Check {
        void run() throws Exception;
    }

    /**
     * fail throws AssertionError, not VerifyException, so a check that passes is never swallowed
     * by the catch. Any other exception propagates and fails the test.
     */
    static void expect(int code, Check check) throws Exception {
        try {
            check.run();
            fail("verified");
        } catch (VerifyException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}

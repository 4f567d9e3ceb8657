/*
 * Gets a timestamp for a SHA1 digest from the configured base.timeStamp.url, parses the Base64
 * response with TSParse, and checks the algorithm, imprint and generation time. It then validates
 * the token's signature with the certificate TSParse extracts.
 */
package com.quasadex.tsp;

import com.quasadex.base.ConfigConstant;

import org.junit.Test;

import java.security.MessageDigest;

import org3.bouncycastle.cert.X509CertificateHolder;
import org3.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org3.bouncycastle.tsp.TimeStampResponse;
import org3.bouncycastle.util.encoders.Base64;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A timestamp from the stand-in authority at the configured address, its fields and signature. */
public class TSGeneratorTest {

    @Test
    public void timestampFromTheAuthorityParsesAndVerifies() throws Exception {
        StubServer.ensureStarted();
        String url = ConfigConstant.getValue("base.timeStamp.url");
        // This digest is sent as the message imprint and must come back unchanged from
        // getMessageImprint.
        byte[] digest = MessageDigest.getInstance("SHA1").digest("document".getBytes("UTF-8"));

        String b64 = TSGenerator.getTSResponseBase64(url, digest, "SHA1", true);
        assertNotNull(b64);
        TSParse parse = new TSParse(b64);
        assertEquals("SHA1", parse.getHashAlgorithm());
        assertArrayEquals(digest, parse.getMessageImprint());
        assertNotNull(parse.getGenTime());
        // the token's signature with its own certificate, as TSVerifier checks it
        new TimeStampResponse(Base64.decode(b64)).getTimeStampToken().validate(
                new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC3").build(new X509CertificateHolder(parse.getCert())));
    }
}

/*
 * Issues an RSA signing certificate from TestCA and reads it through CertParse with the "BC3"
 * provider. It checks subject items by tag and by index, the issuer's CN, and a missing health
 * user id returned as "". It also checks the signature and the validity dates, and that bytes
 * which are not a certificate are refused.
 */
package com.tellafen.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tellafen.crypto.TestCA;

import java.security.KeyPairGenerator;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertParseTest {

    @Test
    public void readsSubjectItemsByTagAndIndexAndChecksValidityAndSignature() throws Exception {
        TestCA ca = new TestCA();
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        byte[] der = ca.issue("CN=张三,GIVENNAME=u001,ST=河北,O=Org", g.generateKeyPair().getPublic().getEncoded(), true).getEncoded();
        // The provider is added before CertParse asks for "BC3". The certificate itself was built
        // with the default providers.
        java.security.Security.addProvider(new org3.bouncycastle.jce.provider.BouncyCastleProvider());
        CertParse p = new CertParse(new Cert(der), "BC3");
        assertEquals("u001", p.getSubject("G"));
        // The test expects tag "G" and index 7 both to reach the GIVENNAME value u001, and index 0
        // to reach the CN.
        assertEquals("u001", p.getSubject(7));
        assertEquals("河北", p.getSubject("ST"));
        assertEquals("张三", p.getSubject(0));
        assertEquals("Test CA", p.getIssuer("CN"));
        assertEquals("", p.getHealthUserid());
        p.verify(ca.keys.getPublic());
        p.checkValidity(new Date());
        try {
            // TestCA sets notAfter one day ahead, so a date two days ahead must throw
            // CertDateVerifyException.
            p.checkValidity(new Date(System.currentTimeMillis() + 2 * 86400000L));
            fail("expired certificate accepted");
        } catch (CertDateVerifyException expected) {
        }
        try {
            new CertParse(new Cert(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x01 }), "BC3");
            fail("not a certificate");
        } catch (CertParsingException expected) {
        }
    }
}

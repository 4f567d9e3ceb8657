/*
 * Certificates come from the BouncyCastle builder. Each instance makes its own self-signed CA,
 * whose key signs every certificate from issue(subject, keys, days). Keys are 1024-bit RSA and
 * certificates are signed with SHA1withRSA. signer wraps a private key as an IDoSign using that
 * same algorithm, so seals and signatures made with it check against these certificates.
 */
package com.quasadex.seseal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

import org3.bouncycastle.util.encoders.Base64;

/** Test certificates: a CA and RSA end-entity certificates it issues, and an IDoSign over a key. */
class TestPki {

    static {
        // the seal code reads certificates with provider "BC" (Robolectric registers it; plain JUnit does not)
        Security.addProvider(new BouncyCastleProvider());
    }

    final KeyPair caKeys = keys();
    /**
     * Self-signed: subject and issuer are the same name and caKeys signs it. caKeys is declared
     * first so this initializer can use it.
     */
    final X509Certificate ca = issue("CN=Test Seal CA,O=Test,C=CN", caKeys, "CN=Test Seal CA,O=Test,C=CN", caKeys.getPrivate(), 3650);

    static KeyPair keys() {
        try {
            // Checked exceptions are wrapped in IllegalStateException so field initializers can
            // call keys().
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    X509Certificate issue(String subject, KeyPair keys, int days) {
        // The issuer text equals the CA's subject, so certificates from here name this instance's
        // CA as issuer.
        return issue(subject, keys, "CN=Test Seal CA,O=Test,C=CN", caKeys.getPrivate(), days);
    }

    static X509Certificate issue(String subject, KeyPair keys, String issuer, PrivateKey signer, int days) {
        try {
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(now),
                    new Date(now - 86400000L), new Date(now + days * 86400000L), new X500Name(subject), keys.getPublic());
            return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA1withRSA").build(signer)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(X509Certificate cert) throws Exception {
        // DER bytes are Base64 encoded into the form the seal and signature setters take.
        return new String(Base64.encode(cert.getEncoded()));
    }

    static IDoSign signer(final PrivateKey key) {
        return new IDoSign() {
            public String getSignAlgorithm() {
                return "SHA1WithRSA";
            }

            public byte[] sign(byte[] data) throws Exception {
                // A new Signature per call means the signer keeps no state between sign calls.
                Signature s = Signature.getInstance("SHA1withRSA");
                s.initSign(key);
                s.update(data);
                return s.sign();
            }
        };
    }
}

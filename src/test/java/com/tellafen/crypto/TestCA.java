/*
 * Issues X.509 v3 certificates for tests from one RSA key pair made at construction. Each
 * certificate is signed with SHA256withRSA under a fixed issuer name. The caller supplies the
 * subject DN and the DER SubjectPublicKeyInfo of the key to certify, so keys made anywhere else
 * can be certified.
 */
package com.tellafen.crypto;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org3.bouncycastle.asn1.x500.X500Name;
import org3.bouncycastle.asn1.x509.Extension;
import org3.bouncycastle.asn1.x509.KeyUsage;
import org3.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org3.bouncycastle.cert.X509v3CertificateBuilder;
import org3.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org3.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** A certification authority of the tests: an RSA key issuing certificates for given public keys. */
public class TestCA {
    public final KeyPair keys;
    private final X500Name name = new X500Name("CN=Test CA,O=Tests");
    /**
     * Next serial number. It starts at 1 and each issue call takes one and adds one, so
     * certificates from one instance do not share a serial.
     */
    private long serial = 1;

    public TestCA() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        keys = g.generateKeyPair();
    }

    /**
     * Returns only the private half of a fresh 1024-bit RSA pair, which is unrelated to the CA
     * key.
     */
    public java.security.PrivateKey newRsaKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair().getPrivate();
    }

    /** A certificate for the SubjectPublicKeyInfo, for signing or for encryption. */
    public X509Certificate issue(String subject, byte[] publicKeyInfo, boolean sign) throws Exception {
        Date now = new Date();
        // Validity runs from one minute (60000 ms) before now to one day (86400000 ms) after, so a
        // check two days ahead fails.
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(name, BigInteger.valueOf(serial++),
                new Date(now.getTime() - 60000), new Date(now.getTime() + 86400000L), new X500Name(subject),
                SubjectPublicKeyInfo.getInstance(publicKeyInfo));
        // Key usage is marked critical. With sign true the certificate gets digitalSignature and
        // nonRepudiation; with sign false it gets keyEncipherment and dataEncipherment.
        b.addExtension(Extension.keyUsage, true, new KeyUsage(sign ? KeyUsage.digitalSignature | KeyUsage.nonRepudiation
                : KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
        return new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }
}

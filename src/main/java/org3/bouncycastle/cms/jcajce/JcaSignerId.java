package org3.bouncycastle.cms.jcajce;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org3.bouncycastle.asn1.x500.X500Name;
import org3.bouncycastle.cms.SignerId;

/**
 * JcaSignerId allows a signer ID to be constructed using key and issuer details from an associated certificate.
 */
public class JcaSignerId
    extends SignerId
{
    /**
     * Base constructor - construct the signer ID from an X.509 certificate.
     *
     * @param cert the certificate  that will be used to verify a signature.
     */
    public JcaSignerId(X509Certificate cert)
    {
        // Issuer, serial number and subject key identifier are all taken from the one certificate.
        super(convertPrincipal(cert.getIssuerX500Principal()), cert.getSerialNumber(), CMSUtils.getSubjectKeyId(cert));
    }

    public JcaSignerId(X500Principal issuer, BigInteger serialNumber)
    {
        super(convertPrincipal(issuer), serialNumber);
    }

    public JcaSignerId(X500Principal issuer, BigInteger serialNumber, byte[] subjectKeyId)
    {
        super(convertPrincipal(issuer), serialNumber, subjectKeyId);
    }

    /**
     * A null issuer stays null instead of failing. Otherwise the principal's DER encoding is
     * parsed into an X500Name.
     */
    private static X500Name convertPrincipal(X500Principal issuer)
    {
        if (issuer == null)
        {
            return null;
        }
        else
        {
            return X500Name.getInstance(issuer.getEncoded());
        }
    }
}

/*
 * Turns a JDK X509CertSelector into a signer identifier or a key-transport recipient identifier by
 * reading its issuer, its serial number and, when present, its subject key identifier. Both
 * methods follow the same steps and differ only in the identifier type they build.
 */
package org3.bouncycastle.cms.jcajce;

import java.io.IOException;
import java.security.cert.X509CertSelector;

import org3.bouncycastle.asn1.ASN1OctetString;
import org3.bouncycastle.asn1.x500.X500Name;
import org3.bouncycastle.cms.KeyTransRecipientId;
import org3.bouncycastle.cms.SignerId;

/**
 * Utility class for converting JCA/JDK X509CertSelector example into BC wrapped versions.
 */
public class JcaSelectorConverter {
    public SignerId getSignerId(X509CertSelector _selector)
    {
        try
        {
            // The selector returns the subject key identifier DER-encoded as an OCTET STRING, so
            // ASN1OctetString unwraps it before the inner bytes are used. When there is none, the
            // two-argument constructor is used instead.
            if (_selector.getSubjectKeyIdentifier() != null)
            {
                return new SignerId(X500Name.getInstance(_selector.getIssuerAsBytes()), _selector.getSerialNumber(), ASN1OctetString.getInstance(_selector.getSubjectKeyIdentifier()).getOctets());
            }
            else
            {
                return new SignerId(X500Name.getInstance(_selector.getIssuerAsBytes()), _selector.getSerialNumber());
            }
        }
        catch (IOException _ex)
        {
            // getIssuerAsBytes throws IOException when the issuer cannot be encoded, and it is
            // rethrown unchecked with only its message.
            throw new IllegalArgumentException("unable to convert issuer: " + _ex.getMessage());
        }
    }

    public KeyTransRecipientId getKeyTransRecipientId(X509CertSelector _selector)
    {
        try
        {
            if (_selector.getSubjectKeyIdentifier() != null)
            {
                return new KeyTransRecipientId(X500Name.getInstance(_selector.getIssuerAsBytes()), _selector.getSerialNumber(), ASN1OctetString.getInstance(_selector.getSubjectKeyIdentifier()).getOctets());
            }
            else
            {
                return new KeyTransRecipientId(X500Name.getInstance(_selector.getIssuerAsBytes()), _selector.getSerialNumber());
            }
        }
        catch (IOException _ex)
        {
            throw new IllegalArgumentException("unable to convert issuer: " + _ex.getMessage());
        }
    }
}

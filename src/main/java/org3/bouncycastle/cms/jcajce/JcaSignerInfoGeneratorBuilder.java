package org3.bouncycastle.cms.jcajce;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org3.bouncycastle.cert.X509CertificateHolder;
import org3.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org3.bouncycastle.cms.CMSAttributeTableGenerator;
import org3.bouncycastle.cms.SignerInfoGenerator;
import org3.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org3.bouncycastle.operator.ContentSigner;
import org3.bouncycastle.operator.DigestCalculatorProvider;
import org3.bouncycastle.operator.OperatorCreationException;

/**
 * Builder class for SignerInfoGenerator objects.
 */
public class JcaSignerInfoGeneratorBuilder
{
    /**
     * Every setter and build call is forwarded to this builder. Setters return this for chaining
     * and only affect generators built after they are called.
     */
    private SignerInfoGeneratorBuilder builder;

    public JcaSignerInfoGeneratorBuilder(DigestCalculatorProvider digestProvider)
    {
        builder = new SignerInfoGeneratorBuilder(digestProvider);
    }

    /**
     * If the passed in flag is true, the signer signature will be based on the data, not
     * a collection of signed attributes, and no signed attributes will be included.
     *
     * @return the builder object
     */
    public JcaSignerInfoGeneratorBuilder setDirectSignature(boolean hasNoSignedAttributes)
    {
        // With true, the signature covers the content directly and the signed-attribute generator
        // is not used.
        builder.setDirectSignature(hasNoSignedAttributes);

        return this;
    }

    /**
     * Provide a custom signed attribute generator.
     *
     * @param signedGen a generator of signed attributes.
     * @return the builder object
     */
    public JcaSignerInfoGeneratorBuilder setSignedAttributeGenerator(CMSAttributeTableGenerator signedGen)
    {
        builder.setSignedAttributeGenerator(signedGen);

        return this;
    }

    /**
     * Provide a generator of unsigned attributes.
     *
     * @param unsignedGen  a generator for unsigned attributes.
     * @return the builder object
     */
    public JcaSignerInfoGeneratorBuilder setUnsignedAttributeGenerator(CMSAttributeTableGenerator unsignedGen)
    {
        builder.setUnsignedAttributeGenerator(unsignedGen);

        return this;
    }

    /**
     * Create a generator that calculates the required fields based on the generated signature
     * using the passed in ContentSigner, and calculator provider, and binds the result to the
     * certificate holder using the passed in X509CertificateHolder
     *
     * @param contentSigner a signature operator for generating the signature data for the signer info.
     * @param certHolder the holder of the certificate that will be used for signature verification.
     * @return a suitable generator for creating SignerInfo types for a CMS SignedData object.
     */
    public SignerInfoGenerator build(ContentSigner contentSigner, X509CertificateHolder certHolder)
        throws OperatorCreationException
    {
        return builder.build(contentSigner, certHolder);
    }

    /**
     * Create a generator that calculates the required fields based on the generated signature
     * using the passed in ContentSigner, and calculator provider, and binds the result to the
     * passed in subject key identifier.
     *
     * @param contentSigner a signature operator for generating the signature data for the signer info.
     * @param subKeyID the subject key identifier of the associated certificate.
     * @return a suitable generator for creating SignerInfo types for a CMS SignedData object.
     */
    public SignerInfoGenerator build(ContentSigner contentSigner, byte[] subKeyID)
        throws OperatorCreationException
    {
        return builder.build(contentSigner, subKeyID);
    }

    /**
     * Create a generator that calculates the required fields based on the generated signature
     * using the passed in ContentSigner, and calculator provider, and binds the result to the
     * passed in certificate.
     *
     * @param contentSigner a signature operator for generating the signature data for the signer info.
     * @param certificate the certificate that will be used for signature verification.
     * @return a suitable generator for creating SignerInfo types for a CMS SignedData object.
     * @throws OperatorCreationException on any error creating underlying operators.
     * @throws CertificateEncodingException on error decoding the passed in certificate.
     */
    public SignerInfoGenerator build(ContentSigner contentSigner, X509Certificate certificate)
        throws OperatorCreationException, CertificateEncodingException
    {
        // The JCA certificate is first converted to a holder. An encoding failure raises
        // CertificateEncodingException before any generator is built.
        return build(contentSigner,  new JcaX509CertificateHolder(certificate));
    }
}

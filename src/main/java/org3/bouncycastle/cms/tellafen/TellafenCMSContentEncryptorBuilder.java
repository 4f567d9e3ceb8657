/*
 * Produces CMS content encryptors backed by a Device. build creates a new encryptor whose
 * constructor generates a fresh symmetric key and cipher on the device, so each call yields a
 * different key. The encryptor encrypts by wrapping the caller's output stream, reports the
 * algorithm identifier for the content-encryption field, and hands out the raw key bytes so they
 * can be wrapped for recipients. Only algorithm names accepted by the OID mapping get through
 * construction.
 */
package org3.bouncycastle.cms.tellafen;

import com.tellafen.crypto.Device;
import com.tellafen.crypto.SKey;
import com.tellafen.crypto.SymCrypter;
import com.tellafen.crypto.util.SymCrypterOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.security.AlgorithmParameters;

import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.DERNull;
import org3.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org3.bouncycastle.cms.CMSException;
import org3.bouncycastle.operator.GenericKey;
import org3.bouncycastle.operator.OutputEncryptor;

public class TellafenCMSContentEncryptorBuilder
{
    private Device device;
    /**
     * This name must be one the OID mapping accepts, or build fails.
     */
    private String alg;

    public TellafenCMSContentEncryptorBuilder(Device device, String alg)
    {
        this.device = device;
        this.alg = alg;
    }

    public OutputEncryptor build()
            throws CMSException
    {
        return new TellafenCMSOutputEncryptor(device, alg);
    }

    private class TellafenCMSOutputEncryptor
            implements OutputEncryptor
    {
        private static final String TEMP_PKCS7_SKEY_NAME = "pkcs7_enc_temp";
        private Device device;
        private String alg;
        private SKey key;
        private SymCrypter crypter;

        private AlgorithmIdentifier algorithmIdentifier;

        TellafenCMSOutputEncryptor(Device device, String alg)
                throws CMSException
        {
            this.device = device;
            this.alg = alg;

            try
            {
                // The key is created under the same fixed temporary name on every construction.
                // true is passed to createSymCrypter here, where the recipient side passes false
                // to decrypt.
                key = device.generateKey(TEMP_PKCS7_SKEY_NAME, alg);
                crypter = device.createSymCrypter(this.alg, true, key);

                // No parameters are passed, so the identifier carries DERNull rather than an IV.
                algorithmIdentifier = getAlgorithmIdentifier(TellafenEnvelopedAlg.getCMSAlgOID(this.alg), null);
            }
            catch (Exception e)
            {
                // Any failure, including an unknown algorithm name from the OID lookup, surfaces
                // as a CMSException that carries only the original message.
                throw new CMSException("create TellafenCMSOutputEncryptor failed:" + e.getMessage());
            }
        }

        public AlgorithmIdentifier getAlgorithmIdentifier()
        {
            return algorithmIdentifier;
        }

        public OutputStream getOutputStream(OutputStream dOut)
        {
            return new SymCrypterOutputStream(dOut, crypter);
        }

        public GenericKey getKey()
        {
            return new GenericKey(key.getKey());
        }

        private AlgorithmIdentifier getAlgorithmIdentifier(ASN1ObjectIdentifier encOID, AlgorithmParameters params)
                throws CMSException
        {
            ASN1Primitive asn1Params;

            if (params != null)
            {
                try
                {
                    asn1Params = ASN1Primitive.fromByteArray(params.getEncoded("ASN.1"));
                }
                catch (IOException e)
                {
                    throw new CMSException("cannot encode parameters: " + e.getMessage(), e);
                }
            } else
            {
                asn1Params = DERNull.INSTANCE;
            }

            return new AlgorithmIdentifier(encOID, asn1Params);
        }
    }
}

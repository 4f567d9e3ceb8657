/*
 * Acts as a CMS key-transport recipient that recovers the content key with the container's private
 * key and returns a content decryptor. An IV is read from the content algorithm parameters for a
 * fixed set of CBC algorithms. The content algorithm then decides between a Device cipher built
 * from the imported key and a JCA cipher from the named provider, and either one decrypts by
 * wrapping the caller's input stream.
 */
package org3.bouncycastle.cms.tellafen;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Container;
import com.tellafen.crypto.SKey;
import com.tellafen.crypto.SymCrypter;
import com.tellafen.crypto.util.SymCrypterInputStream;
import com.tellafen.ext3.exception.NoSuchAlgException;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org3.bouncycastle.asn1.ASN1OctetString;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.DERNull;
import org3.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org3.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org3.bouncycastle.cms.CMSException;
import org3.bouncycastle.cms.KeyTransRecipient;
import org3.bouncycastle.cms.RecipientOperator;
import org3.bouncycastle.cms.jcajce.EnvelopedDataHelper;
import org3.bouncycastle.cms.jcajce.NamedJcaJceExtHelper;
import org3.bouncycastle.operator.InputDecryptor;

public class TellafenKeyTransEnvelopedRecipient
        implements KeyTransRecipient {
    private static final String TEMP_PKCS7_SKEY_NAME = "pkcs7_enc_temp";

    /**
     * This holds the private key; the Cert constructor takes it from the certificate's container.
     */
    private Container container;

    /**
     * The JCA provider name is used only by the non-device path.
     */
    private String providerName;

    public TellafenKeyTransEnvelopedRecipient(Cert cert, String providerName) {
        this.container = cert.getContainer();
        this.providerName = providerName;
    }

    public TellafenKeyTransEnvelopedRecipient(Container container, String providerName) {
        this.container = container;
        this.providerName = providerName;
    }

    /**
     * Neither algorithm identifier is consulted; the container's asymmetric crypter, created with
     * false, alone decrypts the key bytes.
     */
    private byte[] extractSecretKey(AlgorithmIdentifier keyEncAlg, AlgorithmIdentifier encryptedKeyAlg, byte[] encryptedEncKey)
            throws CMSException {
        try {
            return container.createAsymCrypter(false).crypt(encryptedEncKey);
        } catch (Exception e) {
            throw new CMSException(e.getMessage());
        }
    }

    public RecipientOperator getRecipientOperator(final AlgorithmIdentifier keyEncAlgorithm, final AlgorithmIdentifier contentEncAlgorithm, byte[] encKeyBytes)
            throws CMSException {
        try {
            byte[] secretKey = extractSecretKey(keyEncAlgorithm, contentEncAlgorithm, encKeyBytes);

            IvParameterSpec ivParamSpec = null;
            // An IV is taken only when parameters exist, the OID is one of the listed CBC
            // algorithms or the extra literal OID, and the parameters are not DERNull. The
            // parameters must then be an OCTET STRING, otherwise getInstance throws and the error
            // becomes a CMSException below.
            if (contentEncAlgorithm.getParameters() != null) {
                ASN1Primitive primitive = contentEncAlgorithm.getParameters().toASN1Primitive();
                String algOid = contentEncAlgorithm.getAlgorithm().getId();
                if ((algOid.equals(CMSEnvelopedDataGenerator.DES_EDE3_CBC)
                        || algOid.equals("1.3.6.1.4.1.188.7.1.1.2") || algOid.equals(CMSEnvelopedDataGenerator.AES128_CBC)
                        || algOid.equals(CMSEnvelopedDataGenerator.AES192_CBC) || algOid.equals(CMSEnvelopedDataGenerator.AES256_CBC))
                        && !(primitive instanceof DERNull)) {
                    ivParamSpec = new IvParameterSpec(ASN1OctetString.getInstance(primitive).getOctets());
                }
            }

            // The name is derived from the OID first, so an OID outside the supported set throws
            // NoSuchAlgException before either cipher is made.
            if (TellafenEnvelopedAlg.isDeviceAlg(TellafenEnvelopedAlg.getAlgByCMSAlgOID(contentEncAlgorithm.getAlgorithm()))) {

                // The recovered key is imported under the fixed temporary name, and the cipher
                // gets the IV only when one was found above.
                final SKey key = container.getDevice().importKey(TEMP_PKCS7_SKEY_NAME, TellafenEnvelopedAlg.getSymCrypterAlg(contentEncAlgorithm), secretKey);
                final SymCrypter crypter;
                if (ivParamSpec != null) {
                    crypter = container.getDevice().createSymCrypter(TellafenEnvelopedAlg.getSymCrypterAlg(contentEncAlgorithm), false, key, ivParamSpec.getIV());
                } else {
                    crypter = container.getDevice().createSymCrypter(TellafenEnvelopedAlg.getSymCrypterAlg(contentEncAlgorithm), false, key);
                }

                return new RecipientOperator(new InputDecryptor() {
                    public AlgorithmIdentifier getAlgorithmIdentifier() {
                        return contentEncAlgorithm;
                    }

                    public InputStream getInputStream(InputStream dataIn) {
                        return new SymCrypterInputStream(dataIn, crypter);
                    }
                });
            } else {
                EnvelopedDataHelper contentHelper = new EnvelopedDataHelper(new NamedJcaJceExtHelper(providerName));

                // ivParamSpec is not passed on this path; cipher setup, parameters included, is
                // left to createContentCipher working from contentEncAlgorithm.
                final Cipher dataCipher = contentHelper.createContentCipher(new SecretKeySpec(secretKey, ""), contentEncAlgorithm);

                return new RecipientOperator(new InputDecryptor() {
                    public AlgorithmIdentifier getAlgorithmIdentifier() {
                        return contentEncAlgorithm;
                    }

                    public InputStream getInputStream(InputStream dataIn) {

                        return new CipherInputStream(dataIn, dataCipher);
                    }
                });
            }
        } catch (NoSuchAlgException e) {
            // This is rethrown unchanged, so callers see the unsupported-algorithm error rather
            // than a wrapped one.
            throw e;
        } catch (Exception e) {
            // Every other failure, including a CMSException from extractSecretKey, is rewrapped
            // with this prefix and keeps only the message.
            throw new CMSException("create symCrypter error:" + e.getMessage());
        }
    }
}

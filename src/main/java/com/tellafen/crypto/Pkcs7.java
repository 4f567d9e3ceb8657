/*
 * Opens CMS enveloped data: Bouncy Castle parses the envelope and, for each recipient, calls a
 * KeyTransRecipient that has the certificate's container decrypt the content key and returns a
 * stream that decrypts the content through that container's device.
 */
package com.tellafen.crypto;

import com.tellafen.crypto.exception.CryptoException;
import com.tellafen.crypto.util.SymCrypterInputStream;

import java.io.InputStream;
import java.util.Collection;

import org3.bouncycastle.asn1.ASN1Encodable;
import org3.bouncycastle.asn1.ASN1OctetString;
import org3.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org3.bouncycastle.cms.CMSEnvelopedData;
import org3.bouncycastle.cms.CMSException;
import org3.bouncycastle.cms.KeyTransRecipient;
import org3.bouncycastle.cms.RecipientInformation;
import org3.bouncycastle.cms.RecipientOperator;
import org3.bouncycastle.cms.tellafen.TellafenEnvelopedAlg;
import org3.bouncycastle.operator.InputDecryptor;

/** PKCS#7 (CMS) enveloped data opened with a device certificate's private key. */
public class Pkcs7 {

	/**
	 * The content of the envelope: the content key is decrypted by the container of cert, the
	 * content (SM4 or DES-EDE3-CBC) by its device.
	 */
	public static byte[] unenvelop(byte[] envelope, final Cert cert) throws CryptoException {
		try {
			CMSEnvelopedData data = new CMSEnvelopedData(envelope);
			Collection<RecipientInformation> recipients = data.getRecipientInfos().getRecipients();
			// Seeded so an envelope with no recipients still throws a CryptoException rather than
			// reaching the end with nothing to throw.
			Exception last = new CryptoException("no recipient in the envelope");
			// Recipients are tried in order; e.g. if the first is for another key, its failure is
			// stored and the second's content is returned.
			for (RecipientInformation ri : recipients) {
				try {
					return ri.getContent(new ContainerRecipient(cert.getContainer()));
				} catch (Exception e) {
					last = e;
				}
			}
			throw last;
		} catch (CryptoException e) {
			throw e;
		} catch (Exception e) {
			throw new CryptoException(e);
		}
	}

	private static class ContainerRecipient implements KeyTransRecipient {
		private final Container container;

		ContainerRecipient(Container container) {
			this.container = container;
		}

		@Override
		public RecipientOperator getRecipientOperator(AlgorithmIdentifier keyEncAlg,
				final AlgorithmIdentifier contentEncAlg, byte[] encryptedContentKey) throws CMSException {
			try {
				byte[] key = container.createAsymCrypter(false).crypt(encryptedContentKey);
				String alg = TellafenEnvelopedAlg.getAlgByCMSAlgOID(contentEncAlg.getAlgorithm());
				// SM4 keeps its plain name; other algorithms are mapped to the name the device's
				// symmetric crypter expects.
				String symAlg = alg.equals(TellafenEnvelopedAlg.SM4) ? "SM4" : TellafenEnvelopedAlg.getSymCrypterAlg(alg);
				ASN1Encodable params = contentEncAlg.getParameters();
				// The IV travels as the algorithm parameters in an octet string; other or missing
				// parameters leave it null.
				byte[] iv = params instanceof ASN1OctetString ? ((ASN1OctetString) params).getOctets() : null;
				final SymCrypter crypter = container.getDevice().createSymCrypter(symAlg, false,
						new SKey("pkcs7_dec_temp", key), iv);
				return new RecipientOperator(new InputDecryptor() {
					@Override
					public AlgorithmIdentifier getAlgorithmIdentifier() {
						return contentEncAlg;
					}

					@Override
					public InputStream getInputStream(InputStream in) {
						return new SymCrypterInputStream(in, crypter);
					}
				});
			} catch (Exception e) {
				// getRecipientOperator may throw only CMSException, so any failure is wrapped in
				// it and reaches the recipient loop above.
				throw new CMSException("content key: " + e.getMessage(), e);
			}
		}
	}
}

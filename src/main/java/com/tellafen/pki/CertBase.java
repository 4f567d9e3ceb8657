package com.tellafen.pki;

import java.io.InputStream;

/**
 * define the behavior of the (x509)certificate object. Certificate have
 * two format: DER and PEM. DER coding is binary, PEM coding is base64 DER
 * include header and tail: -----BEGIN CERTIFICATE----- -----END CERTIFICATE-----
 * 
 */
public interface CertBase {

	/**
	 * cert PEM encoding.
	 * 
	 * @exception CertCodingException
	 */
	void set(String cert) throws CertCodingException;

	/**
	 * cert binary certificate encoding.
	 * 
	 * @exception CertCodingException
	 */
	void set(byte[] cert) throws CertCodingException;

	/**
	 * Reads the stream fully into bytes, closes it and parses as with set(byte[]).
	 */
	void set(InputStream cert) throws CertCodingException;

	/**
	 * 
	 * @return PEM coding.
	 */
	String getPEM();

	/**
	 * 
	 * @return PEM encode of certificate without CR/LF.(\n \r)
	 */
	String getPEMWithoutLines();

	/**
	 * get encode of certificate with begin/end tags(---- ----).
	 * 
	 * @return encoding string of certificate including the begin,end lines
	 */
	String getPEMWithBeginAndEnd();

	/**
	 * get DER coding.
	 * 
	 * @return DER (binary) coding of certificate.
	 */
	byte[] getDER();

}

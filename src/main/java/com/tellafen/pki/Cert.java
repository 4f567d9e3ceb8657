/*
 * Certificate form of AbstractCertBase: it supplies the BEGIN CERTIFICATE and END CERTIFICATE
 * labels used both to strip PEM input and to write PEM with header and tail.
 */
package com.tellafen.pki;

import java.io.InputStream;

public class Cert extends AbstractCertBase {

	public Cert() {

	}

	public Cert(String cert) throws CertCodingException {
		super(cert);

	}

	/**
	 * cert binary certificate encoding.
	 * 
	 * @exception CertCodingException
	 */
	public Cert(byte[] cert) throws CertCodingException {
		super(cert);

	}

	public Cert(InputStream cert) throws CertCodingException {
		super(cert);

	}

	protected String getBegin() {
		return "BEGIN CERTIFICATE";
	}

	protected String getEnd() {
		return "END CERTIFICATE";
	}

}

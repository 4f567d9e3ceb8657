/*
 * Extends CertParse with constructors taking Base64 text or raw certificate bytes, and with
 * getCertIdentity, which picks an identifying string from the certificate according to
 * configuration.
 */
package com.quasadex.seseal.verify.cert;

import com.tellafen.pki.Cert;
import com.tellafen.pki.CertCodingException;
import com.tellafen.pki.CertParse;
import com.tellafen.pki.CertParsingException;
import com.quasadex.seseal.Config;

import java.security.Security;

import org3.bouncycastle.jce.provider.BouncyCastleProvider;
import org3.bouncycastle.util.encoders.Base64;

public class HSCertParse extends CertParse {
	
	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	public HSCertParse(String base64Cert) throws CertParsingException, CertCodingException {
		super(new Cert(base64Cert), "BC3");
	}

	/**
	 * Raw bytes are Base64-encoded and passed to the String constructor, so both paths parse the
	 * same text form.
	 */
	public HSCertParse(byte[] x509Body) throws CertParsingException, CertCodingException {
		this(new String(Base64.encode(x509Body)));
	}

	
	/**
	 * cert.certUnique.type selects the source: 1 is a subject field named by cert.certUnique.name,
	 * 2 is that extension's value in Base64, and 3 is the whole subject; a missing type throws
	 * NumberFormatException.
	 */
	public String getCertIdentity()
	{
		String type = Config.getProperty("cert.certUnique.type");
		String val = Config.getProperty("cert.certUnique.name");
		String ret;
		if (1 == (new Integer(type)))
		{
			// GOrCN takes the longer of the G and CN fields, and on equal length CN wins, so G
			// "ab" and CN "cd" give "cd".
			if ("GOrCN".equals(val)) {
	            String g = getSubject("G");
	            String o = getSubject("CN");
	            ret = g.length() > o.length() ? g : o;
	        } else {
	        	ret = getSubject(val.toUpperCase());
	        }
		}
		else if (2 == new Integer(type))
		{
			ret = new String(Base64.encode(getExtensionValue(val)));
		}
		else if (3 == new Integer(type))
		{
			ret = getSubject();
		}
		else
		{
			if (getExtensionValue(val.toUpperCase()) == null)
	        {
	            String g = getSubject("G");
	            String o = getSubject("CN");
	            ret = g.length() > o.length() ? g : o;
	        }
	        else
	        {
	            ret = getHealthUserid();
	        }
		}
		
		return ret;
	}
}

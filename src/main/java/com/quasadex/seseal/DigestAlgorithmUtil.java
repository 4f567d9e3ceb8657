/*
 * Translates between the digest names MD5, SHA1 and SM3 and their ASN.1 object identifiers, using
 * two static maps filled once at class load, one for each direction. Lookups are exact, so a name
 * such as "sha1" or an unknown identifier returns null.
 */
package com.quasadex.seseal;

import com.tellafen.ext3.asn1.SMObjectIdentifiers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org3.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class DigestAlgorithmUtil implements Serializable {
	private static Map algs = null;

	private static Map algOid = null;

	static {
		algs = new HashMap();
		algs.put("MD5", PKCSObjectIdentifiers.md5);
		algs.put("SHA1", OIWObjectIdentifiers.idSHA1);
		algs.put("SM3", SMObjectIdentifiers.SM3);

		algOid = new HashMap();
		algOid.put(PKCSObjectIdentifiers.md5, "MD5");
		algOid.put(OIWObjectIdentifiers.idSHA1, "SHA1");
		algOid.put(SMObjectIdentifiers.SM3, "SM3");
	}

	public static ASN1ObjectIdentifier getAlgorithmIdentifier(String alg) {
		return (ASN1ObjectIdentifier) algs.get(alg);
	}

	public static String getAlgorithmName(ASN1ObjectIdentifier oid) {
		return (String) algOid.get(oid);
	}
}

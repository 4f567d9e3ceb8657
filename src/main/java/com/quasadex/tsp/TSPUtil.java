package com.quasadex.tsp;

import com.tellafen.ext3.asn1.SMObjectIdentifiers;

import java.util.HashMap;
import java.util.Map;

import org3.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org3.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org3.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * Names of the digest algorithms a timestamp may use.
 */
public class TSPUtil {

	/**
	 * Filled once in the static block and only read after that.
	 */
	private static final Map<String, String> NAMES = new HashMap<String, String>();

	static {
		NAMES.put(OIWObjectIdentifiers.idSHA1.getId(), "SHA1");
		NAMES.put(SMObjectIdentifiers.SM3.getId(), "SM3");
		NAMES.put(NISTObjectIdentifiers.id_sha256.getId(), "SHA256");
		NAMES.put(PKCSObjectIdentifiers.md5.getId(), "MD5");
	}

	/** The digest's name, or the identifier itself when it names no known digest. */
	public static String getDigestAlgName(String oid) {
		String name = NAMES.get(oid);
		// An unknown identifier comes back unchanged, e.g. "1.2.3" gives "1.2.3"; a null
		// identifier gives null.
		return name == null ? oid : name;
	}
}

package com.quasadex.seseal;

import com.tellafen.pki.CertParse;

import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.x500.X500Name;
import org3.bouncycastle.asn1.x500.X500NameBuilder;
import org3.bouncycastle.asn1.x500.style.BCStyle;

/**
 * The names a seal carries: its issuer (the maker certificate's subject), its user and its holder.
 * Read back through DN: user by CN (person) or O (organisation), holder by CN, phone and alias (id).
 */
public class SealX500NameUtil {

	/**
	 * The encoded subject is re-parsed, so the issuer keeps the certificate's attribute order and
	 * string types.
	 */
	public static X500Name getSealIssuer(CertParse issuer) {
		return X500Name.getInstance(issuer.getX509Certificate().getSubjectX500Principal().getEncoded());
	}

	/** type HSConstant.SEAL_USER_TYPE_2 is an organisation (O), else a person (CN); the user's certificate fills a missing name. */
	public static X500Name getSealUser(int type, String user, CertParse cert) {
		// Only SEAL_USER_TYPE_2 selects O; any other type, known or not, gives CN.
		ASN1ObjectIdentifier item = type == HSConstant.SEAL_USER_TYPE_2 ? BCStyle.O : BCStyle.CN;
		if (user == null || user.length() == 0) {
			// cert is read only when user is null or empty, and for the same attribute that item
			// names.
			user = cert.getSubject(type == HSConstant.SEAL_USER_TYPE_2 ? "O" : "CN");
		}
		return new X500NameBuilder(BCStyle.INSTANCE).addRDN(item, user).build();
	}

	public static X500Name getSealHolder(String name, String phone, String id, CertParse cert) {
		X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE);
		// CN is always present. Phone and id follow only when non-empty, in that order.
		b.addRDN(BCStyle.CN, name == null || name.length() == 0 ? cert.getSubject("CN") : name);
		if (phone != null && phone.length() > 0) {
			b.addRDN(BCStyle.TELEPHONE_NUMBER, phone);
		}
		if (id != null && id.length() > 0) {
			b.addRDN(new ASN1ObjectIdentifier("2.5.4.1"), id);
		}
		return b.build();
	}
}

package com.quasadex.seseal;

import com.quasadex.seseal.tx.seal.asn1.SealCertBinding;
import com.quasadex.seseal.tx.seal.asn1.SealExtension;
import com.tellafen.pki.CertParse;

import org3.bouncycastle.asn1.ASN1Encodable;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERUTF8String;
import org3.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org3.bouncycastle.asn1.x500.style.BCStyle;
import org3.bouncycastle.asn1.x509.X509Name;

/**
 * Binds a seal to its user's certificate. The binding value by type, as the seal parsers read it:
 * 1 a subject item (name, value); 2 a certificate extension (its OCTET STRING); 3 the whole subject;
 * any other an extension holding text (the parsers skip the OCTET STRING's two header bytes).
 */
public class SealCertBindingGenerator {

	public static ASN1Encodable generate(int type, String name, CertParse cert) throws Exception {
		ASN1Encodable value;
		if (type == 1) {
			// An empty or null name falls back to CN.
			if (name == null || name.length() == 0) {
				name = "CN";
			}
			// "G" maps to the given-name OID. Other names are looked up in lowercase in X509Name's
			// table; if not found, the name must be dotted OID text, or the constructor throws.
			ASN1ObjectIdentifier oid = "G".equalsIgnoreCase(name) ? BCStyle.GIVENNAME
					: (ASN1ObjectIdentifier) X509Name.DefaultLookUp.get(name.toLowerCase());
			value = new AttributeTypeAndValue(oid != null ? oid : new ASN1ObjectIdentifier(name),
					new DERUTF8String(cert.getSubject(name)));
		} else if (type == 3) {
			value = SealX500NameUtil.getSealIssuer(cert);
		} else {
			// Types 2 and above read the extension named by OID text.
			byte[] ext = cert.getExtensionValue(name);
			if (ext == null) {
				throw new Exception("certificate has no extension " + name);
			}
			value = new SealExtension(new ASN1ObjectIdentifier(name),
					type == 2 ? DEROctetString.getInstance(ext) : new DEROctetString(ext));
		}
		// The value is DER-encoded and wrapped in an OCTET STRING, next to the type as an INTEGER.
		return new SealCertBinding(new ASN1Integer(type), new DEROctetString(value.toASN1Primitive().getEncoded("DER")));
	}
}

package com.tellafen.crypto;

import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.x500.RDN;
import org3.bouncycastle.asn1.x500.X500Name;
import org3.bouncycastle.asn1.x500.style.BCStyle;
import org3.bouncycastle.asn1.x500.style.IETFUtils;

import java.util.Locale;

/** A distinguished name whose items are read by name ("CN", "O", "GIVENNAME", "G", ...) or OID. */
public class DN {
	private final X500Name name;

	public DN(byte[] encoded) {
		this.name = X500Name.getInstance(encoded);
	}

	/** The OID of an item name: a dotted OID, a BCStyle name, or one of the short names E, G, S. */
	public static ASN1ObjectIdentifier oidOf(String itemName) {
		if (itemName.length() > 0 && Character.isDigit(itemName.charAt(0)))
			return new ASN1ObjectIdentifier(itemName);
		// Locale.ROOT keeps upper-casing the same whatever the device's language.
		String n = itemName.toUpperCase(Locale.ROOT);
		if (n.equals("G"))
			return BCStyle.GIVENNAME;
		if (n.equals("S"))
			return BCStyle.ST;
		if (n.equals("ALIAS"))
			return new ASN1ObjectIdentifier("2.5.4.1");
		if (n.equals("PHONE"))
			return BCStyle.TELEPHONE_NUMBER;
		// BCStyle throws for a name it does not know.
		return BCStyle.INSTANCE.attrNameToOID(n);
	}

	/** The index-th value of the item, or "" when there is none. */
	public String getItem(String itemName, int index) {
		return getItem(oidOf(itemName), index);
	}

	public String getItem(ASN1ObjectIdentifier oid, int index) {
		RDN[] rdns = name.getRDNs(oid);
		// An index out of range gives "", e.g. index 2 of a name with two OU values.
		if (index < 0 || index >= rdns.length)
			return "";
		// Only the first value of a multi-valued RDN is read.
		return IETFUtils.valueToString(rdns[index].getFirst().getValue());
	}

	@Override
	public String toString() {
		return name.toString();
	}
}

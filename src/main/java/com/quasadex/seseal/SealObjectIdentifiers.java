package com.quasadex.seseal;

import org3.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Identifiers of the seal and signature attributes and extensions. The vendor's own values are not in
 * the code, so all of them sit on one private arc of our choosing (a UUID arc, 2.25.n, which needs no
 * registration): seal extensions under .1, signature attributes under .2. Seals and signatures made
 * here read back here; they will not match the vendor's numbers.
 */
public interface SealObjectIdentifiers {

	/**
	 * Every identifier below derives from this arc, so changing it stops them matching seals and
	 * signatures made earlier.
	 */
	ASN1ObjectIdentifier arc = new ASN1ObjectIdentifier("2.25.145528604191449495090080994713935918897");

	/** Seal extensions and seal fields. */
	ASN1ObjectIdentifier sealExt = arc.branch("1");
	/**
	 * These branch numbers are encoded into seals, so they stay fixed: add new ones at the end and
	 * never renumber. For example, sealVeriosn is the arc followed by .1.1.
	 */
	ASN1ObjectIdentifier sealVeriosn = sealExt.branch("1");
	ASN1ObjectIdentifier sealIdentifier = sealExt.branch("2");
	ASN1ObjectIdentifier sealIssuer = sealExt.branch("3");
	ASN1ObjectIdentifier sealUser = sealExt.branch("4");
	ASN1ObjectIdentifier sealHolder = sealExt.branch("5");
	ASN1ObjectIdentifier certBinding = sealExt.branch("6");
	ASN1ObjectIdentifier beginDate = sealExt.branch("7");
	ASN1ObjectIdentifier endDate = sealExt.branch("8");
	ASN1ObjectIdentifier sealIssuerCertInfo = sealExt.branch("9");

	/** Signature attributes. */
	ASN1ObjectIdentifier sigAttr = arc.branch("2");
	/**
	 * Signature attributes sit under .2, so their numbers may repeat the seal extensions' without
	 * clashing: seal is arc.2.1, while sealVeriosn is arc.1.1.
	 */
	ASN1ObjectIdentifier seal = sigAttr.branch("1");
	ASN1ObjectIdentifier sealIssuerAndSerialNumber = sigAttr.branch("2");
	ASN1ObjectIdentifier time = sigAttr.branch("3");
	ASN1ObjectIdentifier timeStamp = sigAttr.branch("4");
	ASN1ObjectIdentifier content = sigAttr.branch("5");
	ASN1ObjectIdentifier contentDigest = sigAttr.branch("6");
	ASN1ObjectIdentifier contentGenAlgVersion = sigAttr.branch("7");
	ASN1ObjectIdentifier appInfo = sigAttr.branch("8");
	ASN1ObjectIdentifier hostInfo = sigAttr.branch("9");
	ASN1ObjectIdentifier docName = sigAttr.branch("10");
	ASN1ObjectIdentifier signTimeShow = sigAttr.branch("11");
	ASN1ObjectIdentifier sealSoftVeriosnAttribute = sigAttr.branch("12");
	ASN1ObjectIdentifier certificates = sigAttr.branch("13");
	ASN1ObjectIdentifier crls = sigAttr.branch("14");
	ASN1ObjectIdentifier authDataType = sigAttr.branch("15");
	ASN1ObjectIdentifier authDataSum = sigAttr.branch("16");
	ASN1ObjectIdentifier handSignInfo = sigAttr.branch("17");
	ASN1ObjectIdentifier handSignPic = sigAttr.branch("18");
	ASN1ObjectIdentifier handSignPicMD = sigAttr.branch("19");
	ASN1ObjectIdentifier textSignInfo = sigAttr.branch("20");
	ASN1ObjectIdentifier textSignPic = sigAttr.branch("21");
	ASN1ObjectIdentifier textSignPicMD = sigAttr.branch("22");
}

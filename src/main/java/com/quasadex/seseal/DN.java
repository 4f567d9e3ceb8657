/*
 * Wraps a certificate distinguished name as a Bouncy Castle X509Name and returns its attributes,
 * such as country, common name and organization, as strings. Each attribute has one getter for the
 * first value and one for the value at a given index. Any failure in a lookup yields an empty
 * string rather than an exception.
 */
package com.quasadex.seseal;

import java.io.IOException;
import java.io.Serializable;

import javax.security.auth.x500.X500Principal;

import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.x500.X500Name;
import org3.bouncycastle.asn1.x509.X509Name;
import org3.bouncycastle.jce.X509Principal;

public class DN implements Serializable {

	private X509Name name;

	public DN(X500Name name) {
		this.name = X509Name.getInstance(name);
	}

	/**
	 * The string is parsed by X500Principal, re-read from its DER encoding as an X509Principal,
	 * and converted to X509Name. A malformed string makes X500Principal throw
	 * IllegalArgumentException, which is not caught here, while an IOException leaves name null.
	 */
	public DN(String name) {
		try {
			X500Principal x = new X500Principal(name);
			X509Principal p = new X509Principal(x.getEncoded());
			this.name = X509Name.getInstance(X500Name.getInstance(p));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Catches every exception, so an absent attribute, an out-of-range index or a null name all
	 * return an empty string.
	 */
	private String getX(ASN1ObjectIdentifier identifier) {
		try {
			return name.getValues(identifier).get(0).toString();
		} catch (Exception e) { 
			return "";
		}
	}

	/**
	 * Index 0 gives the same value as getX. For a name with two OU values, getOU(1) returns the
	 * second value and getOU(2) returns an empty string.
	 */
	private String getXByIndex(ASN1ObjectIdentifier identifier, int index) {
		try {
			return name.getValues(identifier).get(index).toString();
		} catch (Exception e) { 
			return "";
		}
	}

	public String getC() {
		return getX(X509Name.C);
	}

	public String getC(int index) {
		return getXByIndex(X509Name.C, index);
	}

	public String getCN() {
		return getX(X509Name.CN);
	}

	public String getCN(int index) {
		return getXByIndex(X509Name.CN, index);
	}

	public String getO() {
		return getX(X509Name.O);
	}

	public String getO(int index) {
		return getXByIndex(X509Name.O, index);
	}

	public String getOU() {
		return getX(X509Name.OU);
	}

	public String getOU(int index) {
		return getXByIndex(X509Name.OU, index);
	}

	public String getS() {
		return getX(X509Name.ST);
	}

	public String getS(int index) {
		return getXByIndex(X509Name.ST, index);
	}

	public String getL() {
		return getX(X509Name.L);
	}

	public String getL(int index) {
		return getXByIndex(X509Name.L, index);
	}

	public String getE() {
		return getX(X509Name.E);
	}

	public String getE(int index) {
		return getXByIndex(X509Name.E, index);
	}

	public String getG() {
		return getX(X509Name.GIVENNAME);
	}

	public String getG(int index) {
		return getXByIndex(X509Name.GIVENNAME, index);
	}

	public String getPhone() {
		return getX(X509Name.TELEPHONE_NUMBER);
	}

	public String getPhone(int index) {
		return getXByIndex(X509Name.TELEPHONE_NUMBER, index);
	}

	public String getAlias() {
		return getX(new ASN1ObjectIdentifier("2.5.4.1"));
	}

	public String getAlias(int index) {
		return getXByIndex(new ASN1ObjectIdentifier("2.5.4.1"), index);
	}

	@Override
	public String toString() {
		return name.toString();
	}

}

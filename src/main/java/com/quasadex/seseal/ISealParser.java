/*
 * Read-only view of one parsed seal: its header, picture, validity period, holder and issuer
 * names, certificate binding and signed data, plus verify to check it. SESealParseFactory returns
 * both GM and TX parsers through this type.
 */
package com.quasadex.seseal;

import com.quasadex.seseal.verify.VerifyException;

import java.util.Date;

public interface ISealParser {
	String getSignatureAlgorithm();
	byte[] getTBSign();
	Date getIssuerTime();
	String getSealMakerCert();
	String getSealName();
	String getSealIdentifier();
	int getSealType();
	String getSealPicType();
	int getSealPicWidth();
	int getSealPicHeight();
	byte[] getSealPic();
	String getSerialNumber();
	Date getSealExpiryTime();
	Date getSealStartTime();
	DN getSealUser();
	DN getSealHolder();
	DN getSealIssuer();
	int getCertBindingType();
	String getCertBindingValue();
	/**
	 * Reports a failed check by throwing VerifyException rather than by returning a value.
	 */
	void verify() throws VerifyException;
	String getCertBindingName();
	String getCert();
	String getSealIssuerCertInfoSN();
	Date getSealIssuerCertInfoNotAfter();
	DN getSealIssuerCertInfoDN();
	String getSealBase64();
	int getVersion();
	int getSealVersion();
	int getSealFormatType();
	byte[] getSignedData();
}

/*
 * Holds a digest and a content-certificate flag, both as plain strings, and sends them as the form
 * pairs "digest" and "isContentCert".
 */
package com.quasadex.base.server.request.qz;

import com.quasadex.base.server.request.UrlEncodedForm;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class getTSRequest implements UrlEncodedForm {
	String digest;
	/**
	 * Kept as a String rather than a boolean, so whatever text the caller sets is sent verbatim.
	 */
	String isContentCert;

	/**
	 * @return the digest
	 */
	public String getDigest() {
		return digest;
	}

	/**
	 * @param digest the digest to set
	 */
	public void setDigest(String digest) {
		this.digest = digest;
	}

	/**
	 * @return the isContentCert
	 */
	public String getIsContentCert() {
		return isContentCert;
	}

	/**
	 * @param isContentCert the isContentCert to set
	 */
	public void setIsContentCert(String isContentCert) {
		this.isContentCert = isContentCert;
	}

	@Override
	public List<NameValuePair> getForm() {
		// Both pairs are always added, null values included, digest first and the flag second.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("digest", digest));
		form.add(new BasicNameValuePair("isContentCert", isContentCert));
		return form;
	}

}

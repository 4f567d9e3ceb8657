/*
 * Holds one encoded object as DER bytes and converts between that binary form and base64 PEM text.
 * Every input path ends in the single cert field. Strings have their dashed header and tail
 * stripped and are then base64-decoded. Byte arrays are kept as they are when they look like DER
 * and are otherwise handled as PEM text. Streams are read fully and passed to the byte-array path.
 * Subclasses supply only the labels, through getBegin and getEnd, and those labels serve both for
 * stripping input and for writing output.
 */
package com.tellafen.pki;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import org3.bouncycastle.util.encoders.Base64;

/**
 * define the behavior of the (x509)certificate object. Certificate have
 * two format: DER and PEM. DER coding is binary, PEM coding is base64 DER
 * include header and tail: -----BEGIN CERTIFICATE----- -----END CERTIFICATE-----
 * The header and tail are removed from PEM input before decoding.
 * 
 */
public abstract class AbstractCertBase implements CertBase {

	/**
	 * DER bytes of the object; stays null until a set call stores a value, and getPEM turns null
	 * into an empty string.
	 */
	byte[] cert = null;

	public AbstractCertBase() {
	}

	public AbstractCertBase(String p10) throws CertCodingException {
		set(p10);
	}

	public AbstractCertBase(byte[] cert)
			throws CertCodingException {
		set(cert);
	}

	public AbstractCertBase(InputStream cert) throws CertCodingException {
		this.set(cert);
	}

	private String trimBeginAndEndLines(String s) {
		while (s.startsWith("\n") || s.startsWith("\r"))
			s = s.substring(1);
		while (s.endsWith("\n") || s.endsWith("\r"))
			s = s.substring(0, s.length() - 1);
		return s;
	}

	/**
	 * Peels the armour in steps: leading dashes, the begin label, dashes again, then the same from
	 * the end, then outer line breaks. For "-----BEGIN CERTIFICATE-----\r\nMIIB\r\n-----END
	 * CERTIFICATE-----" the result is "MIIB".
	 */
	private String trimBeginAndEnd(String s) {
		StringBuffer sb = new StringBuffer(s);
		String begin = getBegin();
		String end = getEnd();
		while (sb.charAt(0) == '-')
			sb.deleteCharAt(0);
		if (sb.length() >= begin.length()
				&& sb.substring(0, begin.length()).equals(begin))
			sb.delete(0, begin.length());
		while (sb.charAt(0) == '-')
			sb.deleteCharAt(0);
		while (sb.charAt(sb.length() - 1) == '-')
			sb.deleteCharAt(sb.length() - 1);
		if (sb.length() >= end.length()
				&& sb.substring(sb.length() - end.length()).equals(end))
			sb.delete(sb.length() - end.length(), sb.length());
		while (sb.charAt(sb.length() - 1) == '-')
			sb.deleteCharAt(sb.length() - 1);
		return trimBeginAndEndLines(sb.toString());
	}

	private String trimLines(String s) {
		StringTokenizer st = new StringTokenizer(s, "\n\r", false);
		StringBuffer ret = new StringBuffer();
		while (st.hasMoreTokens())
			ret.append(st.nextToken());
		return ret.toString();
	}

	// delete begin and end tags.
	// 删除（begin和end）行
	private String trim(String s) {
		// Outer line breaks go first so the string starts with the dashes that trimBeginAndEnd
		// strips before looking for the begin label.
		return trimBeginAndEnd(trimBeginAndEndLines(s));
	}

	private byte[] trim(byte[] cert) {
		return trim(new String(cert)).getBytes();
	}

	public void set(String p10) throws CertCodingException {
		String tmp = trim(p10);
		this.cert = Base64.decode(tmp);
	}

	public void set(byte[] cert) throws CertCodingException {
		// Null or empty input is ignored and the earlier stored value is kept.
		if (cert == null || cert.length == 0)
			return;
		// A DER certificate starts with the ASN.1 SEQUENCE tag 0x30; any other first byte is
		// handled as PEM text.
		if (cert[0] == 0x30) { // if the encoding is DER
			this.cert = cert;
		} else {
			cert = trim(cert);
			ByteArrayInputStream bis = new ByteArrayInputStream(cert);

			try {
				this.cert = Base64.decode(cert);
				bis.close();
			} catch (IOException e) {
				throw new CertCodingException(e.getMessage());
			}

		}
	}

	public void set(InputStream cert) throws CertCodingException {
		byte[] bb = null;
		try {
			// Reads until the end of the stream, so the whole certificate is collected.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = cert.read(buf)) != -1)
				bos.write(buf, 0, n);
			bb = bos.toByteArray();
			cert.close();
		} catch (IOException e) {
			throw new CertCodingException(e.getMessage());
		}
		set(bb);
	}

	public String getPEM() {
		if (cert == null)
			return "";
		return new String(Base64.encode(cert));
	}

	public String getPEMWithoutLines() {
		return trimLines(getPEM());
	}

	/**
	 * Header and tail are joined to the body with CRLF; with no stored value the result is just
	 * the two armour lines around an empty body.
	 */
	public String getPEMWithBeginAndEnd() {
		String header = "-----" + getBegin() + "-----\r\n";
		String tail = "\r\n-----" + getEnd() + "-----";
		return header + getPEM() + tail;
	}

	public byte[] getDER() {
		return cert == null ? null : cert;
	}

	abstract protected String getBegin();

	abstract protected String getEnd();

}

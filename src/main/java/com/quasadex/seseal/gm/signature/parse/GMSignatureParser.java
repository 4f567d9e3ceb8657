/*
 * Decodes a GM electronic-seal signature, given as raw bytes or Base64 text, into a GMSESignature
 * and exposes its parts through the ISignatureParser getters. The constructor does the eager
 * parsing: it reads the time choice, then decodes the property-info octets into GMAttributes and
 * keeps each attribute that is present in a field. Getters either read those fields, returning
 * null where the attribute was absent, or go back to the to-sign structure, parsing the signer
 * certificate or the embedded seal again on each call. Several getters catch failures, print the
 * stack trace and return null instead of throwing.
 */
package com.quasadex.seseal.gm.signature.parse;

import com.tellafen.ext.asn1.SMObjectIdentifiers;
import com.tellafen.pki.Cert;
import com.tellafen.pki.CertCodingException;
import com.tellafen.pki.CertParse;
import com.tellafen.pki.CertParsingException;
import com.quasadex.seseal.DN;
import com.quasadex.seseal.ISignatureParser;
import com.quasadex.seseal.SealX509Util;
import com.quasadex.seseal.gm.seal.parse.GMSealParser;
import com.quasadex.seseal.gm.signature.asn1.GMAttributes;
import com.quasadex.seseal.gm.signature.asn1.GMSESignature;
import com.quasadex.seseal.gm.signature.asn1.TimeInfo;
import com.quasadex.seseal.tx.signature.asn1.AppInfo;
import com.quasadex.seseal.tx.signature.asn1.HostInfo;
import com.quasadex.seseal.tx.signature.asn1.SealSoftVersion;
import com.quasadex.seseal.tx.signature.asn1.SignTimeShow;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.ASN1Set;
import org3.bouncycastle.asn1.DERGeneralizedTime;
import org3.bouncycastle.asn1.DERInteger;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.DERUTCTime;
import org3.bouncycastle.asn1.DERUTF8String;
import org3.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org3.bouncycastle.asn1.tsp.TimeStampResp;
import org3.bouncycastle.tsp.TSPException;
import org3.bouncycastle.tsp.TimeStampResponse;
import org3.bouncycastle.util.encoders.Base64;

public class GMSignatureParser implements ISignatureParser {
	/**
	 * Holds the time choice; getTime, getTimeStamp and getTimeStampB64 branch on the runtime type
	 * of its choice object.
	 */
	private TimeInfo timeInfo;
	/**
	 * Stays null when the attribute is absent, which makes getCertificates return null rather than
	 * an empty array; the same holds for crls.
	 */
	private ASN1Set certificates;
	private ASN1Set crls;
	private GMSESignature gmSignature;
	private SignTimeShow signTimeShow;
	private AppInfo appInfo;
	/**
	 * Kept as the attribute's own octet string, not decoded further, so getContent returns its
	 * octets as they are.
	 */
	private DEROctetString content;
	private DERInteger contentGenAlgVersion;
	private DERUTF8String docName;
	private HostInfo hostInfo;
	private SealSoftVersion sealSoftVersion;

	public GMSignatureParser(String base64) throws Exception {
		this(Base64.decode(base64));
	}

	/**
	 * Any failure while decoding, including a missing part that leads to a NullPointerException,
	 * is wrapped in a plain Exception with the original as its cause.
	 */
	public GMSignatureParser(byte[] signature) throws Exception {
		try {
			gmSignature = GMSESignature.getInstance(signature);
			// The first byte of the encoded time info is read as its ASN.1 tag, so an empty
			// encoding fails here with an index error that is then wrapped.
			byte[] timeBytes = gmSignature.getToSign().getTimeInfo().getBytes();
			// tag 24 = GeneralizedTime, 23 = UTCTime, otherwise a TimeStampResp
			if (timeBytes[0] == 24)
				timeInfo = new TimeInfo(DERGeneralizedTime.getInstance(timeBytes).getDate());
			else if (timeBytes[0] == 23)
				timeInfo = new TimeInfo(DERUTCTime.getInstance(timeBytes).getDate());
			else
				timeInfo = new TimeInfo(timeBytes);
			// The property-info octets hold Base64 text; decoding it gives a DER sequence, and
			// each attribute inside is again an octet string carrying its own DER encoding, which
			// is parsed separately below.
			GMAttributes attributes = GMAttributes.getInstance(DERSequence.getInstance(Base64.decode(gmSignature.getToSign().getPropertyInfo().getOctets())));
			if (attributes.getSignTimeShow() != null) {
				this.signTimeShow = SignTimeShow.getInstance(attributes.getSignTimeShow().getOctets());
			}
			if (attributes.getAppInfo() != null) {
				this.appInfo = AppInfo.getInstance(attributes.getAppInfo().getOctets());
			}
			if (attributes.getContent() != null) {
				this.content = attributes.getContent();
			}
			if (attributes.getCertificates() != null) {
				this.certificates = ASN1Set.getInstance(attributes.getCertificates().getOctets());
			}
			if (attributes.getCrls() != null) {
				this.crls = ASN1Set.getInstance(attributes.getCrls().getOctets());
			}
			if (attributes.getContentGenAlgVersion() != null) {
				// Rebuilds the integer from its value rather than keeping the parsed object.
				this.contentGenAlgVersion = new DERInteger(DERInteger.getInstance(attributes.getContentGenAlgVersion().getOctets()).getValue());
			}
			if (attributes.getDocName() != null) {
				this.docName = DERUTF8String.getInstance(attributes.getDocName().getOctets());
			}
			if (attributes.getHostInfo() != null) {
				this.hostInfo = HostInfo.getInstance(attributes.getHostInfo().getOctets());
			}
			if (attributes.getSealSoftVersion() != null) {
				this.sealSoftVersion = SealSoftVersion.getInstance(attributes.getSealSoftVersion().getOctets());
			}
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	@Override
	public Integer getVersion() {
		return gmSignature.getToSign().getVersion().getValue().intValue();
	}

	@Override
	public byte[] getContent() {
		if (this.content != null)
			return this.content.getOctets();
		return null;
	}

	/**
	 * Each element is re-encoded to DER and then Base64; if one element fails to encode, its slot
	 * stays null while the array length still equals the set size.
	 */
	@Override
	public String[] getCertificates() {
		if (this.certificates != null) {
			String[] result = new String[this.certificates.size()];
			for (int i = 0; i < this.certificates.size(); i++) {
				try {
					result[i] = new String(Base64.encode(certificates.getObjectAt(i).toASN1Primitive().getEncoded()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Follows the same rules as getCertificates: null when the attribute is absent, and a null
	 * slot for any element that fails to encode.
	 */
	@Override
	public String[] getCrls() {
		if (this.crls != null) {
			String[] result = new String[this.crls.size()];
			for (int i = 0; i < this.crls.size(); i++) {
				try {
					result[i] = new String(Base64.encode(crls.getObjectAt(i).toASN1Primitive().getEncoded()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Parses the signer certificate again on every call with the "BC" provider and returns its
	 * issuer name wrapped in a DN; a parsing or coding failure gives null.
	 */
	@Override
	public DN getSignCertDN() {
		try {
			CertParse certParse = new CertParse(new Cert(gmSignature.getToSign().getCert().getOctets()), "BC");
			return new DN(certParse.getIssuer());
		} catch (CertParsingException e) {
			e.printStackTrace();
		} catch (CertCodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses the certificate again as getSignCertDN does and returns the serial number in decimal
	 * text.
	 */
	@Override
	public String getSignCertSN() {
		try {
			CertParse certParse = new CertParse(new Cert(gmSignature.getToSign().getCert().getOctets()), "BC");
			return certParse.getSerialNumber().toString();
		} catch (CertParsingException e) {
			e.printStackTrace();
		} catch (CertCodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses the certificate again on each call; a parsing or coding failure gives null.
	 */
	@Override
	public Date getSignCertNotAfter() {
		try {
			CertParse certParse = new CertParse(new Cert(gmSignature.getToSign().getCert().getOctets()), "BC");
			return certParse.getNotAfter();
		} catch (CertParsingException e) {
			e.printStackTrace();
		} catch (CertCodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getSignCert() {
		return new String(Base64.encode(gmSignature.getToSign().getCert().getOctets()));
	}

	/**
	 * Maps the to-sign signature algorithm OID to a name through SealX509Util.
	 */
	@Override
	public String getAuthSignAlg() {
		return SealX509Util.getAlgorithmName(gmSignature.getToSign().getSignatureAlgorithm());
	}

	/**
	 * Returns the same bytes as getSignedValue.
	 */
	@Override
	public byte[] getAuthSignature() {
		try {
			return gmSignature.getSignature().getBytes();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the DER encoding of the whole to-sign structure, or null if encoding fails.
	 */
	@Override
	public byte[] getTbsSign() {
		try {
			return gmSignature.getToSign().getEncoded();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public byte[] getSignedValue() {
		try {
			return gmSignature.getSignature().getBytes();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Derives the digest from the combined signature OID. For example, SM3WithSM2 gives whatever
	 * name SealX509Util returns for the SM3 OID, and sha1WithRSAEncryption gives the literal
	 * "SHA1". Any other OID gives null.
	 */
	@Override
	public String getDigestAlgorithm() {
		ASN1ObjectIdentifier algOid = gmSignature.getToSign().getSignatureAlgorithm();
		if (algOid.getId().equals(SMObjectIdentifiers.SM3WithSM2.getId())) {
			return SealX509Util.getAlgorithmName(new ASN1ObjectIdentifier(SMObjectIdentifiers.SM3.getId()));
		} else if (algOid.getId().equals(PKCSObjectIdentifiers.sha1WithRSAEncryption.getId())) {
			return "SHA1";
		}
		return null;
	}

	@Override
	public byte[] getDigest() {
		return gmSignature.getToSign().getDataHash().getBytes();
	}

	/**
	 * Returns the DER encoding of the embedded seal; getSealB64 returns the same bytes as Base64.
	 */
	@Override
	public byte[] getSeal() {
		try {
			return gmSignature.getToSign().getEseal().getEncoded();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getSealB64() {
		try {
			return new String(Base64.encode(gmSignature.getToSign().getEseal().getEncoded()));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a new GMSealParser from getSeal on every call, so a seal that fails to encode passes
	 * null to that constructor.
	 */
	@Override
	public DN getSealIssuerName() {
		GMSealParser parser = new GMSealParser(this.getSeal());
		return parser.getSealIssuerCertInfoDN();
	}

	@Override
	public String getSealSerialNumber() {
		GMSealParser parser = new GMSealParser(this.getSeal());
		return parser.getSerialNumber();
	}

	/**
	 * Only a UTCTime or a TimeStampResp choice yields a date. For a response, it is re-encoded and
	 * parsed by TimeStampResponse to read the token's generation time. Any other choice type, or
	 * any failure, gives null.
	 */
	@Override
	public Date getTime() {
		if (timeInfo.getChoiceObj() instanceof DERUTCTime) {
			try {
				return ((DERUTCTime) timeInfo.getChoiceObj()).getDate();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		if (timeInfo.getChoiceObj() instanceof TimeStampResp) {
			TimeStampResp tsp = (TimeStampResp) timeInfo.getChoiceObj();
			try {
				TimeStampResponse tstResp = new TimeStampResponse(tsp.getEncoded());
				return tstResp.getTimeStampToken().getTimeStampInfo().getGenTime();
			} catch (TSPException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * Returns bytes only when the time choice is a time-stamp response; a plain time gives null.
	 */
	@Override
	public byte[] getTimeStamp() {
		if (timeInfo.getChoiceObj() instanceof TimeStampResp) {
			try {
				return timeInfo.getChoiceObj().getEncoded();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	@Override
	public String getTimeStampB64() {
		if (timeInfo.getChoiceObj() instanceof TimeStampResp) {
			try {
				return new String(Base64.encode(timeInfo.getChoiceObj().getEncoded()));
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Converts through BigInteger.intValue, so a value outside the int range keeps only its low 32
	 * bits.
	 */
	@Override
	public Integer getContentGenAlgVersion() {
		if (this.contentGenAlgVersion != null)
			return this.contentGenAlgVersion.getValue().intValue();
		return null;
	}

	@Override
	public String getAppInfoName() {
		if (this.appInfo != null && this.appInfo.getName() != null)
			return this.appInfo.getName().getString();
		return null;
	}

	@Override
	public String getAppInfoVersion() {
		if (this.appInfo != null && this.appInfo.getVersion() != null)
			return this.appInfo.getVersion().getString();
		return null;
	}

	@Override
	public String getDocName() {
		if (this.docName != null)
			return this.docName.getString();
		return null;
	}

	@Override
	public String getHostInfoIp() {
		if (this.hostInfo != null && this.hostInfo.getIp() != null)
			return this.hostInfo.getIp().getString();
		return null;
	}

	@Override
	public String getHostInfoMacAddress() {
		if (this.hostInfo != null && this.hostInfo.getMacAddress() != null)
			return this.hostInfo.getMacAddress().getString();
		return null;
	}

	@Override
	public String getHostInfoComputerName() {
		if (this.hostInfo != null && this.hostInfo.getComputerName() != null)
			return this.hostInfo.getComputerName().getString();
		return null;
	}

	/**
	 * Only the presence of signTimeShow is checked; once it is present, its format, font, color
	 * and position parts are read without further null checks.
	 */
	@Override
	public Integer getSignTimeShowFormat() {
		if (this.signTimeShow != null)
			return this.signTimeShow.getFormat().getValue().intValue();
		return null;
	}

	@Override
	public String getSignTimeFontName() {
		if (this.signTimeShow != null)
			return this.signTimeShow.getFontName().getString();
		return null;
	}

	@Override
	public Integer getSignTimeFontSize() {
		if (this.signTimeShow != null)
			return this.signTimeShow.getFontSize().getValue().intValue();
		return null;
	}

	@Override
	public Integer getSignTimeColor() {
		if (this.signTimeShow != null)
			return this.signTimeShow.getColor().getValue().intValue();
		return null;
	}

	@Override
	public String getSignTimePosition() {
		if (this.signTimeShow != null)
			return this.signTimeShow.getPosition().getString();
		return null;
	}

	@Override
	public Integer getSealSoftVersionType() {
		if (this.sealSoftVersion != null)
			return this.sealSoftVersion.getSealSoftType().getValue().intValue();
		return null;
	}

	@Override
	public String getSealSoftVersion() {
		if (this.sealSoftVersion != null)
			return this.sealSoftVersion.getSealSoftVersion().getString();
		return null;
	}

	@Override
	public SignTimeShow getSignTimeShow() {
		return this.signTimeShow;
	}

	/**
	 * This format has no handwritten signature picture, text picture or seal authorization digest,
	 * so this getter and the ones like it below always return null.
	 */
	@Override
	public byte[] getHandSignPic() {
		return null;
	}

	@Override
	public String getHandSignPicMD() {
		return null;
	}

	@Override
	public String getSealAuthDataSum() {
		return null;
	}

	@Override
	public Integer getSealAuthType() {
		// A GM signature always carries its seal: authorisation type 0.
		return 0;
	}

	@Override
	public String getTextSignPic() {
		return null;
	}

	@Override
	public String getTextSignPicMD() {
		return null;
	}

}

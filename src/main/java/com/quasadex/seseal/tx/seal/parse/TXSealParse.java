/*
 * Exposes a decoded seal through ISealParser by wrapping SealData and its to-be-signed part. A
 * constructor decodes the bytes, or Base64 text first. Each getter then reads one field on demand
 * and converts ASN.1 integers, strings and names into Java values, with nothing cached between
 * calls. Validity dates and issuer certificate details come from the optional extensions, and
 * those getters return null when the extensions or the specific extension are absent. getTBSign
 * re-encodes the to-be-signed part as DER, and getSignedData returns the signature bytes from
 * SealData.
 */
package com.quasadex.seseal.tx.seal.parse;

import com.quasadex.seseal.DN;
import com.quasadex.seseal.DigestAlgorithmUtil;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.SealObjectIdentifiers;
import com.quasadex.seseal.SealX509Name;
import com.quasadex.seseal.SealX509Util;
import com.quasadex.seseal.tx.seal.asn1.SealData;
import com.quasadex.seseal.tx.seal.asn1.SealExtension;
import com.quasadex.seseal.tx.seal.asn1.SealIssuerCertInfo;
import com.quasadex.seseal.tx.seal.asn1.TBSSealData;
import com.quasadex.seseal.verify.VerifyException;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org3.bouncycastle.asn1.ASN1Encodable;
import org3.bouncycastle.asn1.ASN1GeneralizedTime;
import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.ASN1Set;
import org3.bouncycastle.asn1.DEROctetString;
import org3.bouncycastle.asn1.DERUTCTime;
import org3.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org3.bouncycastle.asn1.x500.X500Name;
import org3.bouncycastle.asn1.x509.Extension;
import org3.bouncycastle.asn1.x509.Extensions;
import org3.bouncycastle.asn1.x509.X509Name;
import org3.bouncycastle.util.encoders.Base64;

public class TXSealParse implements ISealParser {
	
	private TBSSealData tbsSealData;
	private SealData sealData;
	private String sealBase64;
	/**
	 * Returned by getSealFormatType. No code in this class changes it from 0.
	 */
	private int sealFormatType = 0;
	/**
	 * A null result from SealData.getInstance is turned into an exception, so tbsSealData is set
	 * whenever construction succeeds. sealBase64 stays null on this path.
	 */
	public TXSealParse(byte[] sealBin) throws Exception {
		sealData = SealData.getInstance(sealBin);
		if (sealData == null) {
			throw new Exception("TXSealParsr SealData初始化失败");
		}
		tbsSealData = sealData.getTbsSealData();
		
	}
	
	/**
	 * The Base64 text is decoded and parsed first, so sealBase64 is stored only after a successful
	 * parse.
	 */
	public TXSealParse(String sealB64) throws Exception {
		this(Base64.decode(sealB64));
		this.sealBase64 = sealB64;
	}

	@Override
	public int getSealFormatType() {
		return sealFormatType;
	}

	@Override
	public String getSealBase64() {
		return sealBase64;
	}

	@Override
	public int getVersion() {
		return tbsSealData.getVersion().getValue().intValue();
	}

	@Override
	public String getSerialNumber() {
		// Returned as the decimal text of the serial's long value.
		return tbsSealData.getSealSerialNumber().getValue().longValue() + "";
	}

	@Override
	public String getSignatureAlgorithm() {
		// The OID comes from SealData's outer signature algorithm, not from the identifier inside
		// the to-be-signed part. A seal version of 1 resolves its name through
		// DigestAlgorithmUtil, and any other version through SealX509Util.
		if(getSealVersion() == 1) {
			return DigestAlgorithmUtil.getAlgorithmName(sealData.getSignatureAlgorithm().getAlgorithm());
		}else {
			return SealX509Util.getAlgorithmName(sealData.getSignatureAlgorithm().getAlgorithm());
		}
	}

	@Override
	public int getSealVersion() {
		return tbsSealData.getSealVersion().getValue().intValue();
	}

	@Override
	public int getSealType() {
		return tbsSealData.getSealType().getValue().intValue();
	}

	@Override
	public String getSealIdentifier() {
		return tbsSealData.getSealIdentifier().toString();
	}

	@Override
	public String getSealName() {
		return tbsSealData.getSealName().toString();
	}

	@Override
	public DN getSealIssuer() {
		// Each call wraps the stored name in a new DN.
		return new DN(tbsSealData.getSealIssuer());
	}

	@Override
	public DN getSealUser() {
		return new DN(tbsSealData.getSealUser());
	}

	@Override
	public DN getSealHolder() {
		return new DN(tbsSealData.getSealHolder());
	}

	@Override
	public int getCertBindingType() {
		return tbsSealData.getCertBinding().getCertBindingType().getValue().intValue();
	}
	@Override
	public String getCertBindingName(){
		// The binding value's octets are themselves DER and are parsed as a sequence. When the
		// first element is a SET, as in a Name's relative distinguished name, the OID is the type
		// of that set's first attribute. Otherwise the first element itself must be the OID. A
		// symbol from DefaultSymbols is returned when one exists, and the dotted OID otherwise.
		ASN1Sequence as = ASN1Sequence.getInstance(tbsSealData.getCertBinding().getCertBindingValue().getOctets());
		ASN1Encodable first = as.getObjectAt(0);
		if(first instanceof ASN1Set) {
			first = ASN1Sequence.getInstance(((ASN1Set)first).getObjectAt(0)).getObjectAt(0);
		}
		ASN1ObjectIdentifier oid = ASN1ObjectIdentifier.getInstance(first);
		if(SealX509Name.DefaultSymbols.get(oid) == null) {
			return oid.getId();
		}
		return SealX509Name.DefaultSymbols.get(oid).toString();
	}

	@Override
	public String getCertBindingValue() {
		byte[] bindingValue = tbsSealData.getCertBinding().getCertBindingValue().getOctets();
		// Chooses the decoding by binding type. Type 1 is an AttributeTypeAndValue whose value is
		// printed. Type 2 is a SealExtension whose extValue is printed. Type 3 is a whole
		// distinguished name printed through X509Name. Any other type is a SealExtension whose
		// extValue is an OCTET STRING.
		if(getCertBindingType() == 1){
			return new String(AttributeTypeAndValue.getInstance(ASN1Sequence.getInstance((bindingValue))).getValue().
					toASN1Primitive().toString());
		}else if(getCertBindingType() == 2){
			return new String(SealExtension.getInstance(ASN1Sequence.getInstance(bindingValue)).getExtValue().
					toASN1Primitive().toString());
		}else if(getCertBindingType() == 3){
			return X509Name.getInstance(X500Name.getInstance(tbsSealData.getCertBinding().getCertBindingValue().getOctets())).toString();
		}else{
			// the first two bytes of the extension value are skipped
			DEROctetString octets = (DEROctetString) DEROctetString.getInstance(SealExtension.getInstance(
                                    ASN1Sequence.getInstance(bindingValue)).getExtValue());
			// Bytes from index 2 onward are decoded with the platform default charset. For
			// example, 10 octets give a string built from bytes 2 to 9.
			return new String(octets.getOctets(), 2, octets.getOctets().length-2);
		}
	}

	@Override
	public Date getIssuerTime() {
		return tbsSealData.getIssuerTime().getDate();
	}

	@Override
	public Date getSealStartTime() {
		// A GeneralizedTime value is read directly. Any other value's string form is parsed as a
		// UTCTime. A parse failure, a missing extension or missing extensions all give null.
		Extensions extensions = tbsSealData.getExtensions();
        if(extensions != null){
	        Extension extension = extensions.getExtension(SealObjectIdentifiers.beginDate);
	        if(extension != null){
	            if(extension.getParsedValue() instanceof ASN1GeneralizedTime) {
	                try {
	                    return ((ASN1GeneralizedTime)extension.getParsedValue()).getDate();
	                } catch (ParseException e) {
	                    return null;
	                }
	            }
	            String val = extension.getParsedValue().toString();
	            try {
	                DERUTCTime derutcTime = new DERUTCTime(val);
	                return derutcTime.getDate();
	            } catch (ParseException e) {
	                return null;
	            }
	        }
	        return null;
        }
        return null;
	}

	@Override
	public Date getSealExpiryTime() {
		Extensions extensions = tbsSealData.getExtensions();
        if(extensions != null){
	        Extension extension = extensions.getExtension(SealObjectIdentifiers.endDate);
	        if(extension != null){
	        	ASN1Encodable encodable = extension.getParsedValue();
	        	// val is assigned on every path that reaches the UTCTime parse, because the
	        	// GeneralizedTime branch always returns.
	        	String val = null;
	        	if(encodable instanceof ASN1GeneralizedTime) {
	        		ASN1GeneralizedTime generalizedTime = (ASN1GeneralizedTime)encodable;
	        		try {
	        			return generalizedTime.getDate();
	        		} catch (ParseException e) {
	        			return null;
	        		}
	        	}else {
	        		val = extension.getParsedValue().toString();
	        	}
	            try {
	                DERUTCTime derutcTime = new DERUTCTime(val);
	                // Uses getAdjustedDate, which expands the two-digit UTCTime year to four
	                // digits before parsing. getSealStartTime calls getDate instead.
	                return derutcTime.getAdjustedDate();
	            } catch (ParseException e) {
	                return null;
	            }
	        }
	        return null;
        }
        return null;
	}

	@Override
	public int getSealPicWidth() {
		return tbsSealData.getSealPic().getWidth().getValue().intValue();
	}

	@Override
	public int getSealPicHeight() {
		return tbsSealData.getSealPic().getHeight().getValue().intValue();
	}

	@Override
	public String getSealPicType() {
		return tbsSealData.getSealPic().getType().toString();
	}

	@Override
	public byte[] getSealPic() {
		return tbsSealData.getSealPic().getPicture().getBytes();
	}

	@Override
	public DN getSealIssuerCertInfoDN() {
		// The extension's parsed value is re-encoded to DER and then decoded as
		// SealIssuerCertInfo, and an encoding failure gives null. The SN and NotAfter getters
		// repeat the same decode independently.
		Extensions extensions = tbsSealData.getExtensions();
        if(extensions != null){
	        Extension extension = extensions.getExtension(SealObjectIdentifiers.sealIssuerCertInfo);
	        if(extension != null) {
	            byte[] der = null;
	            try {
	                der = extension.getParsedValue().toASN1Primitive().getEncoded();
	            } catch (IOException e) {
	                return null;
	            }
	            SealIssuerCertInfo issuerCertInfo = SealIssuerCertInfo.getInstance(der);
	            X500Name x500Name = issuerCertInfo.getSealIssuerName();
	            return new DN(x500Name);
	        }
        }
        return null;
	}

	@Override
	public String getSealIssuerCertInfoSN() {
		Extensions extensions = tbsSealData.getExtensions();
        if(extensions != null){
	        Extension extension = extensions.getExtension(SealObjectIdentifiers.sealIssuerCertInfo);
	        if(extension != null) {
	            byte[] der = null;
	            try {
	                der = extension.getParsedValue().toASN1Primitive().getEncoded();
	            } catch (IOException e) {
	                return null;
	            }
	            SealIssuerCertInfo issuerCertInfo = SealIssuerCertInfo.getInstance(der);
	            return issuerCertInfo.getSn().getValue().toString();
	        }
        }
        return null;
	}

	@Override
	public Date getSealIssuerCertInfoNotAfter() {
		Extensions extensions = tbsSealData.getExtensions();
        if(extensions != null){
	        Extension extension = extensions.getExtension(SealObjectIdentifiers.sealIssuerCertInfo);
	        if(extension != null) {
	            byte[] der = null;
	            try {
	                der = extension.getParsedValue().toASN1Primitive().getEncoded();
	            } catch (IOException e) {
	                return null;
	            }
	            SealIssuerCertInfo issuerCertInfo = SealIssuerCertInfo.getInstance(der);
	            Date date = issuerCertInfo.getNotAfter().getDate();
	            return date;
	        }
        }
        return null;
	}

	@Override
	public byte[] getTBSign() {
		try {
			// Returns a fresh DER encoding built from the parsed fields, not the original input
			// bytes. On an encoding failure the stack trace is printed and null is returned.
			return tbsSealData.getEncoded("DER");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public byte[] getSignedData() {
		try {
			// Any exception here is printed and turned into a null result.
			return sealData.getSignatureValue().getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	

	@Override
	public String getCert() {
		return null;
	}

	@Override
	public String getSealMakerCert() {
		return null;
	}

	@Override
	public void verify() throws VerifyException {
		
	}
}

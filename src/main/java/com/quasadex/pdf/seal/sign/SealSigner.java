/*
 * Fills a Signature record for one signing, then has PKCS7SignartureUtil turn it into PKCS#7 bytes
 * with the certificate given at construction. generateSignature sets fields in a fixed order:
 * digest and certificate, then either the seal or the picture from a PDFSign, then application and
 * host details, then a time stamp or the local time, then the optional time display settings.
 * mSignature is only replaced after the PKCS#7 bytes exist, so a failing call leaves the previous
 * record in place.
 */
package com.quasadex.pdf.seal.sign;

import android.content.Context;

import com.quasadex.pdf.seal.IPDFConfig;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.seal.app.interfaces.HostInfo;
import com.quasadex.seseal.Signature;
import com.quasadex.seseal.pkcs7.PKCS7SignartureUtil;
import com.quasadex.tsp.TSGenerator;
import com.tellafen.ext3.digest.sm3.SM3Digest;

import org3.bouncycastle.util.encoders.Hex;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Makes the PKCS#7 signature of a seal (authType 0) or a hand/text signature (the PDFSign's
 * authType) over the digest of the signed PDF bytes, in the format PKCS7SignatureParse reads
 * back; the certificate signs. As com.quasadex.seal.app.SealFactory.SignSeal does for seals.
 */
public class SealSigner {

	private final Context mContext;
	private final IPDFSeal mSeal;
	private final PDFCert mCert;

	/** What was signed, last generateSignature (the signer's log reads it). */
	public Signature mSignature;

	public SealSigner(Context context, IPDFSeal seal, PDFCert cert) {
		mContext = context;
		mSeal = seal;
		mCert = cert;
	}

	public byte[] generateSignature(String docName, byte[] digest, String sealB64, PDFSign sign) throws Exception {
		IPDFConfig config = PDFApplication.getConfig();
		String digestAlg = mCert.getDigestAlgorithm();

		Signature signature = new Signature();
		signature.setVersion(1);
		// The one digest serves as both digest and data hash, and the single certificate is also
		// the whole certificate list.
		signature.setDigest(digest);
		signature.setDataHash(digest);
		signature.setDigestAlgorithm(digestAlg);
		signature.setCert(mCert.getCertBase64());
		List<String> certs = new ArrayList<String>();
		certs.add(mCert.getCertBase64());
		signature.setCertificates(certs);

		// Without a PDFSign this is a seal signature with authType 0 carrying sealB64; with one,
		// sealB64 is not recorded and the PDFSign's auth type and picture are used instead.
		if (sign == null) {
			signature.setAuthType(0);
			signature.setSealBase64(sealB64);
		} else {
			byte[] picture = android.util.Base64.decode(sign.getPicture(), android.util.Base64.DEFAULT);
			String pictureMD = new String(Hex.encode(MessageDigest.getInstance("MD5").digest(picture)));
			signature.setAuthType(sign.getAuthType());
			signature.setAuthDataSum(sign.getAuthDataSum());
			// Auth type 2 stores the decoded picture as a text-sign picture and every other type
			// as a hand-sign picture; both get the hex MD5 of the decoded bytes.
			if (sign.getAuthType() == 2) {
				signature.setTextSignPic(picture);
				signature.setTextSignPicMD(pictureMD);
			} else {
				signature.setHandSignPic(picture);
				signature.setHandSignPicMD(pictureMD);
			}
		}

		signature.setAppName(config.getAPPName());
		signature.setAppVersion(config.getAPPVersion());
		signature.setSoftVersion(config.getSealVersion());
		signature.setSoftVersionType(config.getSealEdition());
		signature.setDocName(docName);
		HostInfo hostInfo = new HostInfo(mContext);
		signature.setComputerName(hostInfo.getHostName());
		signature.setHostIp(hostInfo.getIP());
		signature.setHostMac(hostInfo.getMAC());

		if (config.getTimeStampEnable()) {
			// The time stamp request hashes the digest once more through digestOf; a null response
			// aborts with PDFException code 4 before mSignature is touched.
			String response = TSGenerator.getTSResponseBase64(config.getTimeStampURL(), digestOf(digestAlg, digest),
					digestAlg, true);
			if (response == null) {
				throw new PDFException(4, "获取时间戳失败");
			}
			signature.setTimestamp(response);
		} else {
			signature.setTimeInfo(new Date());
		}

		if (config.getTimeShowEnable()) {
			signature.setFormat(config.getTimeShowFormat());
			signature.setFontName(config.getTimeShowFontName());
			signature.setFontSize(config.getTimeShowFontSize());
			signature.setColor(config.getTimeShowFontColor());
			signature.setPosition(config.getTimeShowPosition());
		}

		byte[] ret = new PKCS7SignartureUtil().generatePKCS7(signature, mCert);
		mSignature = signature;
		return ret;
	}

	private static byte[] digestOf(String alg, byte[] data) throws Exception {
		// Any name other than exactly "SM3" falls to SHA-1, so "SHA256" also gets SHA-1.
		MessageDigest md = "SM3".equals(alg) ? new SM3Digest() : MessageDigest.getInstance("SHA-1");
		return md.digest(data);
	}
}

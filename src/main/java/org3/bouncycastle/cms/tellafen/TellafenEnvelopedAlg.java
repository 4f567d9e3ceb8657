/*
 * Maps the two supported content-encryption names, DES_EDE3_CBC and SM4, to and from their CMS
 * object identifiers and to the cipher names passed to crypto engines. Lookups use exact,
 * case-sensitive string or OID matches, and unmatched input throws rather than returning null.
 */
package org3.bouncycastle.cms.tellafen;

import com.tellafen.ext3.asn1.SMObjectIdentifiers;
import com.tellafen.ext3.exception.NoSuchAlgException;

import java.security.NoSuchAlgorithmException;

import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org3.bouncycastle.cms.CMSAlgorithm;
import org3.bouncycastle.cms.CMSException;

public class TellafenEnvelopedAlg {
    public static final String DES_EDE3_CBC = "DES_EDE3_CBC";
    public static final String SM4 = "SM4";

    /**
     * Returns true for every name except the two constants, so an unrecognised name counts as a
     * device algorithm. A null name throws NullPointerException.
     */
    public static final boolean isDeviceAlg(String alg) {
        if (alg.equals(DES_EDE3_CBC) || alg.equals(SM4)){
            return false;
        }
        return true;
    }

    public static final boolean isSM4Alg(String alg){
        if (alg.equals(SM4)){
            return true;
        }
        return false;
    }

    public static ASN1ObjectIdentifier getCMSAlgOID(String alg) throws NoSuchAlgorithmException {
        if (alg.equals(DES_EDE3_CBC)) {
            return CMSAlgorithm.DES_EDE3_CBC;
        } else if (alg.equals(SM4)) {
            // SM4 maps to SMObjectIdentifiers.HEBCASM4CBCSOFT, which is one of the three SM4
            // identifiers that getAlgByCMSAlgOID accepts back.
            return SMObjectIdentifiers.HEBCASM4CBCSOFT;
        } else {
            throw new NoSuchAlgorithmException("no such Encryption alg:" + alg);
        }
    }

    public static String getAlgByCMSAlgOID(ASN1ObjectIdentifier oid) throws NoSuchAlgorithmException {
        // Identifiers are compared as dotted strings, and all three SM4 identifiers collapse to
        // SM4, so the reverse lookup is not one-to-one.
        if (oid.getId().equals(CMSAlgorithm.DES_EDE3_CBC.getId())) {
            return DES_EDE3_CBC;
        } else if (oid.getId().equals(SMObjectIdentifiers.SM4.toString())
                || oid.getId().equals(SMObjectIdentifiers.HEBCASM4CBCSOFT.toString())
                || oid.getId().equals(SMObjectIdentifiers.HEBCASM4CBCDEVICE.toString())) {
            return SM4;
        }else{
            throw new NoSuchAlgException("no such Encryption alg:" + oid.getId(),oid.getId());
        }
    }

    public static String getSymCrypterAlg(String alg) throws NoSuchAlgorithmException {
        if (alg.equals(DES_EDE3_CBC)) {
            return "DESede/CBC/PKCS5Padding";
        } else {
            throw new NoSuchAlgorithmException("no such Encryption alg:" + alg);
        }
    }

    /**
     * Only the DES-EDE3-CBC identifier and SMObjectIdentifiers.SM4 match here. The other two SM4
     * identifiers accepted by getAlgByCMSAlgOID raise CMSException.
     */
    public static String getSymCrypterAlg(AlgorithmIdentifier algID) throws CMSException {
        if (algID.getAlgorithm().equals(CMSAlgorithm.DES_EDE3_CBC)){
            return "DESede/CBC/PKCS5Padding";
        }else if (algID.getAlgorithm().equals(SMObjectIdentifiers.SM4)){
            return "SM4";
        }else {
            throw new CMSException("not support content encrypt alg");
        }
    }
}

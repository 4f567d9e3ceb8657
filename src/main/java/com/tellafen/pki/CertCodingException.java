package com.tellafen.pki;

/**
 * Exception to signal that certificate is
 * not well-formed; that certificate doesn't have a correct ASN.1 structure.
 *
 */
public class CertCodingException extends CertException {
    /**
     * Raised when certificate input cannot be decoded, for example on a read error.
     */
    public CertCodingException(){
    }

    public CertCodingException(String message){
      super(message);
    }
}

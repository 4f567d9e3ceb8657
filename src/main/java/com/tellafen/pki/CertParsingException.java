package com.tellafen.pki;

/**
 * Exception to signal that certificate is not well-formed; that certificate doesn't have a correct ASN.1 structure.
 *
 */
public class CertParsingException extends CertException {
    /**
     * Raised when certificate content has no valid ASN.1 structure.
     */
    public CertParsingException(){
    }

    public CertParsingException(String message){
      super(message);
    }
}

package com.tellafen.pki;

/**
 * 
 * Exception to signal that certificate verification for Certificate Chain is failure.
 *
 */
public class CertChainVerifyException extends VerifyException {
    /**
     * Thrown when chain verification fails.
     */
    public CertChainVerifyException(){
    }

    public CertChainVerifyException(String message){
      super(message);
    }
}

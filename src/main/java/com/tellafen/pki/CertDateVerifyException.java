package com.tellafen.pki;

/**
 * 
 * class represents an Exception to signal that current time is not for certificate valid date.
 *
 */
public class CertDateVerifyException extends VerifyException {
    /**
     * Thrown when the current time is outside the certificate validity dates.
     */
    public CertDateVerifyException(){
    }

    public CertDateVerifyException(String message){
      super(message);
    }
}

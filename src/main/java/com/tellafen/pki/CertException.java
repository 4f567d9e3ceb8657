package com.tellafen.pki;

/**
 * 
 * Base Exception class of PKI library. 
 */
public class CertException extends Exception {

    /**
     * Root of the library's checked exceptions.
     */
    public CertException(){
    }

    public CertException(String message){
      super(message);
    }
}

package com.tellafen.pki;

/**
 * 
 * class represents an Exception to signal that certificate is Revoked or Suspended.
 *
 */
public class CertStatusVerifyException extends VerifyException {
}

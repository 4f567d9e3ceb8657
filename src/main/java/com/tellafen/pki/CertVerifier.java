package com.tellafen.pki;

/**
 *证书验证
 */
public interface CertVerifier extends Verifier{
}

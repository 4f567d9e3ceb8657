/*
 * Contract for checking a Cert that signals failure only by throwing; implementations are
 * serializable.
 */
package com.tellafen.pki;

import java.io.Serializable;

public interface Verifier extends Serializable {
    public void verify(Cert cert)throws VerifyException,CertException;
}

/*
 * A composite verifier that runs each added Verifier on the certificate in insertion order; the
 * first to throw stops the chain, and an empty list passes.
 */
package com.tellafen.pki;

import java.util.Iterator;
import java.util.LinkedList;

public class Verifiers implements Verifier{
    LinkedList vs = new LinkedList();
    public void verify(Cert cert) throws VerifyException,CertException {
        Iterator it = vs.iterator();
        while(it.hasNext()){
            Verifier v = (Verifier)it.next();
            v.verify(cert);
        }
    }
    public void add(Verifier v){
        vs.add(v);
    }
    public void remove(Verifier v){
        vs.remove(v);
    }
    /**
     * Returns an iterator over the live list, so its remove also changes the chain.
     */
    public Iterator iterator(){
        return vs.iterator();
    }
}

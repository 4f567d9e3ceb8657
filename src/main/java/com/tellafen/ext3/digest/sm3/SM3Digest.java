/*
 * Adapts SM3Engine to the JCA MessageDigest interface.
 */
package com.tellafen.ext3.digest.sm3;

import org3.bouncycastle.jcajce.provider.digest.BCMessageDigest;

public class SM3Digest extends BCMessageDigest implements Cloneable {
    public SM3Digest() {
        super(new SM3Engine());
    }

    public Object clone() throws CloneNotSupportedException {
        SM3Digest    d = (SM3Digest)super.clone();
        // super.clone copies the digest field shallowly, so a fresh engine copy keeps the two
        // clones' hash states apart.
        d.digest = new SM3Engine((SM3Engine)digest);

        return d;
    }
}

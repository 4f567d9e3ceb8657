/*
 * Supplies key unwrappers on top of DefaultJcaJceHelper. Each call builds a new JCE unwrapper
 * around the given algorithm identifier and key: an asymmetric one for a private key and a
 * symmetric one for a secret key.
 */
package org3.bouncycastle.cms.jcajce;

import java.security.PrivateKey;

import javax.crypto.SecretKey;

import org3.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org3.bouncycastle.jcajce.util.DefaultJcaJceHelper;
import org3.bouncycastle.operator.SymmetricKeyUnwrapper;
import org3.bouncycastle.operator.jcajce.JceAsymmetricKeyUnwrapper;
import org3.bouncycastle.operator.jcajce.JceSymmetricKeyUnwrapper;

class DefaultJcaJceExtHelper
        extends DefaultJcaJceHelper
        implements JcaJceExtHelper {

    /**
     * A new unwrapper is built on every call, and nothing is cached or shared between calls.
     */
    public JceAsymmetricKeyUnwrapper createAsymmetricUnwrapper(AlgorithmIdentifier keyEncryptionAlgID, PrivateKey keyEncryptionKey) {
        return new JceAsymmetricKeyUnwrapper(keyEncryptionAlgID, keyEncryptionKey);
    }

    public SymmetricKeyUnwrapper createSymmetricUnwrapper(AlgorithmIdentifier keyEncryptionAlgID, SecretKey keyEncryptionKey) {
        return new JceSymmetricKeyUnwrapper(keyEncryptionAlgID, keyEncryptionKey);
    }
}

/*
 * Extends the JCA helper contract with factories for unwrappers that recover a content key
 * encrypted under a private key or a secret key, chosen by the key-encryption algorithm
 * identifier.
 */
package org3.bouncycastle.cms.jcajce;

import java.security.PrivateKey;

import javax.crypto.SecretKey;

import org3.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org3.bouncycastle.jcajce.util.JcaJceHelper;
import org3.bouncycastle.operator.SymmetricKeyUnwrapper;
import org3.bouncycastle.operator.jcajce.JceAsymmetricKeyUnwrapper;

public interface JcaJceExtHelper
        extends JcaJceHelper {

    JceAsymmetricKeyUnwrapper createAsymmetricUnwrapper(AlgorithmIdentifier keyEncryptionAlgID, PrivateKey keyEncryptionKey);

    SymmetricKeyUnwrapper createSymmetricUnwrapper(AlgorithmIdentifier keyEncryptionAlgID, SecretKey keyEncryptionKey);
}

/* Stand-in for the IAIK PKCS#11 wrapper (iaik.pkcs.pkcs11.objects), members the app calls only. */
package iaik.pkcs.pkcs11.objects;

public class KeyPair {
    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    public KeyPair(PublicKey publicKey, PrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}

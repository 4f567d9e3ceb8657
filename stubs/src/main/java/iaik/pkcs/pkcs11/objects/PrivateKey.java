/* Stand-in for the IAIK PKCS#11 wrapper (iaik.pkcs.pkcs11.objects), members the app calls only. */
package iaik.pkcs.pkcs11.objects;

public class PrivateKey extends Key {
    private final BooleanAttribute decrypt = new BooleanAttribute();
    private final BooleanAttribute sign = new BooleanAttribute();
    private final BooleanAttribute signRecover = new BooleanAttribute();
    private final BooleanAttribute unwrap = new BooleanAttribute();
    /**
     * Setting sensitive hides nothing here, because Session still reads the private exponent,
     * which a token keeps secret for a sensitive key.
     */
    private final BooleanAttribute sensitive = new BooleanAttribute();
    private final BooleanAttribute extractable = new BooleanAttribute();
    private final BooleanAttribute neverExtractable = new BooleanAttribute();

    public BooleanAttribute getDecrypt() {
        return decrypt;
    }

    public BooleanAttribute getSign() {
        return sign;
    }

    public BooleanAttribute getSignRecover() {
        return signRecover;
    }

    public BooleanAttribute getUnwrap() {
        return unwrap;
    }

    public BooleanAttribute getSensitive() {
        return sensitive;
    }

    public BooleanAttribute getExtractable() {
        return extractable;
    }

    public BooleanAttribute getNeverExtractable() {
        return neverExtractable;
    }
}

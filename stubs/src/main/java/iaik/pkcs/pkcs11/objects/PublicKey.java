/* Stand-in for the IAIK PKCS#11 wrapper (iaik.pkcs.pkcs11.objects), members the app calls only. */
package iaik.pkcs.pkcs11.objects;

public class PublicKey extends Key {
    /**
     * Stored only; Session encrypts whatever this flag holds.
     */
    private final BooleanAttribute encrypt = new BooleanAttribute();
    private final BooleanAttribute verify = new BooleanAttribute();
    private final BooleanAttribute verifyRecover = new BooleanAttribute();
    private final BooleanAttribute wrap = new BooleanAttribute();

    public BooleanAttribute getEncrypt() {
        return encrypt;
    }

    public BooleanAttribute getVerify() {
        return verify;
    }

    public BooleanAttribute getVerifyRecover() {
        return verifyRecover;
    }

    public BooleanAttribute getWrap() {
        return wrap;
    }
}

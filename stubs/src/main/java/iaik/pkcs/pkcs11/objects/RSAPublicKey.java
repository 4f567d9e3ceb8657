/* Stand-in for the IAIK PKCS#11 wrapper (iaik.pkcs.pkcs11.objects), members the app calls only. */
package iaik.pkcs.pkcs11.objects;

public class RSAPublicKey extends PublicKey {
    private final ByteArrayAttribute modulus = new ByteArrayAttribute();
    private final ByteArrayAttribute publicExponent = new ByteArrayAttribute();
    private final LongAttribute modulusBits = new LongAttribute();

    public ByteArrayAttribute getModulus() {
        return modulus;
    }

    public ByteArrayAttribute getPublicExponent() {
        return publicExponent;
    }

    public LongAttribute getModulusBits() {
        return modulusBits;
    }
}

/* Stand-in for the IAIK PKCS#11 wrapper (iaik.pkcs.pkcs11.objects), members the app calls only. */
package iaik.pkcs.pkcs11.objects;

public class RSAPrivateKey extends PrivateKey {
    private final ByteArrayAttribute modulus = new ByteArrayAttribute();
    private final ByteArrayAttribute publicExponent = new ByteArrayAttribute();
    private final ByteArrayAttribute privateExponent = new ByteArrayAttribute();
    /**
     * Session.generateKeyPair never fills these CRT parts, so they stay null, and signing uses
     * only the modulus and the private exponent.
     */
    private final ByteArrayAttribute coefficient = new ByteArrayAttribute();
    private final ByteArrayAttribute prime1 = new ByteArrayAttribute();
    private final ByteArrayAttribute prime2 = new ByteArrayAttribute();
    private final ByteArrayAttribute exponent1 = new ByteArrayAttribute();
    private final ByteArrayAttribute exponent2 = new ByteArrayAttribute();

    public ByteArrayAttribute getModulus() {
        return modulus;
    }

    public ByteArrayAttribute getPublicExponent() {
        return publicExponent;
    }

    public ByteArrayAttribute getPrivateExponent() {
        return privateExponent;
    }

    public ByteArrayAttribute getCoefficient() {
        return coefficient;
    }

    public ByteArrayAttribute getPrime1() {
        return prime1;
    }

    public ByteArrayAttribute getPrime2() {
        return prime2;
    }

    public ByteArrayAttribute getExponent1() {
        return exponent1;
    }

    public ByteArrayAttribute getExponent2() {
        return exponent2;
    }
}

/* Stand-in for the IAIK PKCS#11 wrapper (iaik.pkcs.pkcs11.objects), members the app calls only. */
package iaik.pkcs.pkcs11.objects;

public class X509PublicKeyCertificate extends Object {
    private final ByteArrayAttribute value = new ByteArrayAttribute();
    private final ByteArrayAttribute serialNumber = new ByteArrayAttribute();

    public ByteArrayAttribute getValue() {
        return value;
    }

    public ByteArrayAttribute getSerialNumber() {
        return serialNumber;
    }
}

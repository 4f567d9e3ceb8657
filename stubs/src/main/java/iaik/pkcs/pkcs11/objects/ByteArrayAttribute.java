/* Stand-in for the IAIK PKCS#11 wrapper (iaik.pkcs.pkcs11.objects), members the app calls only. */
package iaik.pkcs.pkcs11.objects;

public class ByteArrayAttribute {
    private byte[] value;

    public void setByteArrayValue(byte[] value) {
        this.value = value;
    }

    public byte[] getByteArrayValue() {
        return value;
    }
}

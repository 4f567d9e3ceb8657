/* Stand-in for the IAIK PKCS#11 wrapper (iaik.pkcs.pkcs11.objects), members the app calls only. */
package iaik.pkcs.pkcs11.objects;

public class CharArrayAttribute {
    private char[] value;

    public void setCharArrayValue(char[] value) {
        this.value = value;
    }

    public char[] getCharArrayValue() {
        return value;
    }
}

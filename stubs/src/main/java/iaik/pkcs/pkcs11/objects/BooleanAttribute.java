/* Stand-in for the IAIK PKCS#11 wrapper (iaik.pkcs.pkcs11.objects), members the app calls only. */
package iaik.pkcs.pkcs11.objects;

public class BooleanAttribute {
    private Boolean value;

    public void setBooleanValue(Boolean value) {
        this.value = value;
    }

    public Boolean getBooleanValue() {
        return value;
    }
}

/* Stand-in for the IAIK PKCS#11 wrapper (iaik.pkcs.pkcs11.objects), members the app calls only. */
package iaik.pkcs.pkcs11.objects;

public class LongAttribute {
    private Long value;

    public void setLongValue(Long value) {
        this.value = value;
    }

    public Long getLongValue() {
        return value;
    }
}

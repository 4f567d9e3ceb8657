/* Stand-in for the IAIK PKCS#11 wrapper (iaik.pkcs.pkcs11), members the app calls only: an in-memory token. */
package iaik.pkcs.pkcs11;

public class Mechanism {
    public static final Mechanism RSA_PKCS = new Mechanism("RSA/ECB/PKCS1Padding");
    public static final Mechanism SHA1_RSA_PKCS = new Mechanism("SHA1withRSA");
    public static final Mechanism RSA_PKCS_KEY_PAIR_GEN = new Mechanism("RSA");

    private final String jcaName;

    private Mechanism(String jcaName) {
        this.jcaName = jcaName;
    }

    String getJcaName() {
        return jcaName;
    }
}

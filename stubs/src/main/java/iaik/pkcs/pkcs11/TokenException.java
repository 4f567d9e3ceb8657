/* Stand-in for the IAIK PKCS#11 wrapper (iaik.pkcs.pkcs11), members the app calls only: an in-memory token. */
package iaik.pkcs.pkcs11;

public class TokenException extends Exception {
    public TokenException(String message) {
        super(message);
    }

    public TokenException(Throwable cause) {
        super(cause);
    }
}

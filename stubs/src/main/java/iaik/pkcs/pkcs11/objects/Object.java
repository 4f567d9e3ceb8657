/* Stand-in for the IAIK PKCS#11 wrapper (iaik.pkcs.pkcs11.objects), members the app calls only. */
package iaik.pkcs.pkcs11.objects;

/** A token object with the attributes common to keys and certificates. */
public class Object {
    private final BooleanAttribute token = new BooleanAttribute();
    private final BooleanAttribute privateAttr = new BooleanAttribute();
    private final BooleanAttribute modifiable = new BooleanAttribute();
    private final CharArrayAttribute label = new CharArrayAttribute();
    private final ByteArrayAttribute id = new ByteArrayAttribute();
    private final ByteArrayAttribute subject = new ByteArrayAttribute();

    public BooleanAttribute getToken() {
        return token;
    }

    public BooleanAttribute getPrivate() {
        return privateAttr;
    }

    public BooleanAttribute getModifiable() {
        return modifiable;
    }

    public CharArrayAttribute getLabel() {
        return label;
    }

    public ByteArrayAttribute getId() {
        return id;
    }

    public ByteArrayAttribute getSubject() {
        return subject;
    }
}

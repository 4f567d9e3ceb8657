/* Stand-in for the IAIK PKCS#11 wrapper (iaik.pkcs.pkcs11), members the app calls only: an in-memory token. */
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.objects.ByteArrayAttribute;
import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.KeyPair;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

/** A session on a token whose objects live in memory; RSA through the JCA. */
public class Session {
    private final List<iaik.pkcs.pkcs11.objects.Object> objects = new ArrayList<>();
    private List<iaik.pkcs.pkcs11.objects.Object> found;
    private Mechanism mechanism;
    private Key key;
    private int mode;

    /**
     * Keeps and returns the template itself, where the library returns a new object bound to the
     * token, so later changes to the template also change the stored object.
     */
    public iaik.pkcs.pkcs11.objects.Object createObject(iaik.pkcs.pkcs11.objects.Object template) throws TokenException {
        objects.add(template);
        return template;
    }

    /**
     * Copies only the id, where the library writes every attribute set in the template.
     */
    public void setAttributeValues(iaik.pkcs.pkcs11.objects.Object object, iaik.pkcs.pkcs11.objects.Object template) throws TokenException {
        if (object != template)
            object.getId().setByteArrayValue(template.getId().getByteArrayValue());
    }

    /**
     * Matches by class and id alone, where the library also compares the template's other set
     * attributes.
     */
    public void findObjectsInit(iaik.pkcs.pkcs11.objects.Object template) throws TokenException {
        found = new ArrayList<>();
        byte[] id = template.getId().getByteArrayValue();
        for (iaik.pkcs.pkcs11.objects.Object o : objects)
            if (template.getClass().isInstance(o) && (id == null || Arrays.equals(id, o.getId().getByteArrayValue())))
                found.add(o);
    }

    public iaik.pkcs.pkcs11.objects.Object[] findObjects(int max) throws TokenException {
        if (found == null)
            throw new TokenException("findObjectsInit first");
        int n = Math.min(max, found.size());
        iaik.pkcs.pkcs11.objects.Object[] out = found.subList(0, n).toArray(new iaik.pkcs.pkcs11.objects.Object[0]);
        found = found.subList(n, found.size());
        return out;
    }

    public void findObjectsFinal() throws TokenException {
        found = null;
    }

    public KeyPair generateKeyPair(Mechanism mechanism, iaik.pkcs.pkcs11.objects.Object publicKeyTemplate,
            iaik.pkcs.pkcs11.objects.Object privateKeyTemplate) throws TokenException {
        RSAPublicKey pub = (RSAPublicKey) publicKeyTemplate;
        RSAPrivateKey priv = (RSAPrivateKey) privateKeyTemplate;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance(mechanism.getJcaName());
            g.initialize(pub.getModulusBits().getLongValue().intValue());
            RSAPrivateCrtKey k = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
            set(pub.getModulus(), k.getModulus());
            set(pub.getPublicExponent(), k.getPublicExponent());
            set(priv.getModulus(), k.getModulus());
            set(priv.getPublicExponent(), k.getPublicExponent());
            set(priv.getPrivateExponent(), k.getPrivateExponent());
        } catch (Exception e) {
            throw new TokenException(e);
        }
        objects.add(pub);
        objects.add(priv);
        return new KeyPair(pub, priv);
    }

    private static void set(ByteArrayAttribute a, BigInteger v) {
        a.setByteArrayValue(v.toByteArray());
    }

    private static BigInteger get(ByteArrayAttribute a) {
        return new BigInteger(1, a.getByteArrayValue());
    }

    public void signInit(Mechanism mechanism, Key key) throws TokenException {
        init(mechanism, key, 0);
    }

    public void encryptInit(Mechanism mechanism, Key key) throws TokenException {
        init(mechanism, key, Cipher.ENCRYPT_MODE);
    }

    public void decryptInit(Mechanism mechanism, Key key) throws TokenException {
        init(mechanism, key, Cipher.DECRYPT_MODE);
    }

    private void init(Mechanism mechanism, Key key, int mode) throws TokenException {
        if (key == null)
            throw new TokenException("no key");
        this.mechanism = mechanism;
        this.key = key;
        this.mode = mode;
    }

    private java.security.Key jcaKey() throws Exception {
        KeyFactory f = KeyFactory.getInstance("RSA");
        if (key instanceof RSAPrivateKey) {
            RSAPrivateKey k = (RSAPrivateKey) key;
            return f.generatePrivate(new RSAPrivateKeySpec(get(k.getModulus()), get(k.getPrivateExponent())));
        }
        RSAPublicKey k = (RSAPublicKey) key;
        return f.generatePublic(new RSAPublicKeySpec(get(k.getModulus()), get(k.getPublicExponent())));
    }

    /**
     * Ignores which init call ran last and keeps the key and mechanism afterwards, so signing
     * again needs no new signInit, whereas a token's C_Sign ends the signing operation.
     */
    public byte[] sign(byte[] data) throws TokenException {
        try {
            Signature s = Signature.getInstance(mechanism.getJcaName());
            s.initSign((java.security.PrivateKey) jcaKey());
            s.update(data);
            return s.sign();
        } catch (Exception e) {
            throw new TokenException(e);
        }
    }

    private byte[] crypt(byte[] data, int expectedMode) throws TokenException {
        if (mode != expectedMode)
            throw new TokenException("operation not initialised");
        try {
            Cipher c = Cipher.getInstance(mechanism.getJcaName());
            c.init(mode, jcaKey());
            return c.doFinal(data);
        } catch (Exception e) {
            throw new TokenException(e);
        }
    }

    public byte[] encrypt(byte[] data) throws TokenException {
        return crypt(data, Cipher.ENCRYPT_MODE);
    }

    public byte[] decrypt(byte[] data) throws TokenException {
        return crypt(data, Cipher.DECRYPT_MODE);
    }
}

package org.bouncycastle.jce.provider.symmetric;

import java.util.HashMap;

/**
 * BouncyCastle 1.46 loads its symmetric algorithms by class name, "symmetric.&lt;name&gt;$Mappings"
 * for each name of its list, and this build of it has no IDEA, so this is the class that the
 * relocated "BC2" provider finds under that name. It registers what the app asks of "BC2" and
 * 1.46 lacks: the SM4 cipher (CBC, PKCS#7 padding) of com.tellafen.ext3.
 */
public final class IDEA {
    /**
     * Maps provider property names to class names or alias targets; the OID alias resolves to the
     * "Cipher.SM4" entry above it.
     */
    public static class Mappings extends HashMap {
        public Mappings() {
            put("Cipher.SM4", "com.tellafen.ext3.crypto.sm4.SM4CBCCipher");
            put("Alg.Alias.Cipher.1.2.156.10197.1.104", "SM4");
        }
    }
}

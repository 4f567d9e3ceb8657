package org.bouncycastle.jcajce.provider.keystore;

import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;

/**
 * The provider loads its key stores by name ("BC" then "PKCS12"), and the relocation that renames the
 * provider "BC" to "BC3" renames that name too, so this is the class the relocated provider loads. It
 * registers what keystore.BC registers (BKS) and, as the app's "BC3" provider did, the SM4 cipher of
 * com.tellafen.ext3 that BouncyCastle 1.51 lacks, and the SM3withSM2 signature of the same package.
 */
public class BC3 {
    public static class Mappings extends BC.Mappings {
        /**
         * Package prefix shared by the three SM4 class names registered below.
         */
        private static final String SM4 = "com.tellafen.ext3.crypto.sm4.";

        public void configure(ConfigurableProvider provider) {
            // Keeps the BKS entries of keystore.BC; the SM4 and SM3WITHSM2 entries are added on
            // top.
            super.configure(provider);
            provider.addAlgorithm("Cipher.SM4", SM4 + "SM4CBCCipher");
            provider.addAlgorithm("AlgorithmParameters.SM4", SM4 + "SM4AlgorithmParametersSpi");
            // The alias names "SM4", so it must match the name registered as
            // AlgorithmParameters.SM4.
            provider.addAlgorithm("Alg.Alias.AlgorithmParameters.1.2.156.10197.1.104", "SM4");
            provider.addAlgorithm("AlgorithmParameterGenerator.SM4", SM4 + "SM4AlgorithmParameterGeneratorSpi");
            provider.addAlgorithm("Signature.SM3WITHSM2", "com.tellafen.ext3.crypto.sm2.SM3WithSM2Signature");
            // Resolves to the signature registered on the line above, by its exact name.
            provider.addAlgorithm("Alg.Alias.Signature.1.2.156.10197.1.501", "SM3WITHSM2");
        }
    }
}

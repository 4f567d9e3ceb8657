package com.tellafen.pki;

/**
 *数字签名验证类
 */
public interface SignVerifier extends Verifier{
    /**
     * MD2RSA算法
     */
    public static final int ALG_MD2RSA = 0;

    /**
     * MD5RSA算法
     */
    public static final int ALG_MD5RSA = 1;

    /**
     * SHA1RSA算法
     */
    public static final int ALG_SHA1RSA = 2;
}

package com.tellafen.pki;

/**
 *证书验证方法类
 */
public final class Verify {

    private Verify(){
        super();
    }
    /**
     * 执行证书验证
     * @param cert 待验证的证书
     * @param verifyer 证书验证类
     * @throws VerifyException 验证过程出错
     * @throws CertException 证书相关错误
     */
    public static void doVerify(Cert cert,Verifier verifyer) throws VerifyException,CertException{
        // The check is passed straight to the verifier, and a null verifyer throws
        // NullPointerException.
        verifyer.verify(cert);
    }
}

/*
 * Checks an RSA signature against a certificate's public key, taking the signed data either as a
 * byte array or as a stream, and the algorithm as one of SignVerifier's three integer codes.
 * Callers set algorithm, data and signature through a constructor or the setters, then call
 * verify; when both data forms are set, the byte array wins. Unknown algorithms, key,
 * signature-format and read errors, and a mismatch are all reported as SignVerifyException.
 */
package com.tellafen.pki;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;

/**
 *默认的数字签名验证类
 */
public class DefaultSignVerifier implements SignVerifier {

    /**
     * 数字签名算法标识
     */
    int alg;

    /**
     * 原文输入流
     */
    InputStream origStream;

    /**
     * 签名数组
     */
    byte[] signature;

    /**
     * 原文数组
     */
    byte[] orig;

    /**
     * 默认构造函数
     */
    public DefaultSignVerifier(){
        // Only the algorithm gets a default (SHA1withRSA); data and signature must still be set
        // before verify.
        super();
        this.alg = ALG_SHA1RSA;
    }

    /**
     * 构造函数
     * @param alg 算法
     * @param orig 原文
     * @param signature 签名
     */
    public DefaultSignVerifier(int alg,byte[] orig,byte[] signature){
        super();
        this.alg = alg;
        this.orig = orig;
        this.signature = signature;
    }

    /**
     * 构造函数
     * @param alg 算法
     * @param origStream 原文输入流
     * @param signature 签名
     */
    public DefaultSignVerifier(int alg,InputStream origStream,byte[] signature){
        super();
        this.alg = alg;
        this.origStream = origStream;
        this.signature = signature;
    }

    /**
     * 设置验证所用的算法
     * @param alg 0 MD2withRSA  1 MD5withRSA  2 SHA1withRSA
     */
    public void SetAlg(int alg){
        this.alg = alg;
    }

    /**
     * 获取验证所用的算法
     * @return 0 MD2withRSA  1 MD5withRSA  2 SHA1withRSA
     */
    public int GetAlg(){
        return this.alg;
    }

    /**
     * 设置要验证的原文
     * @param orig 原文
     */
    public void SetOrig(byte[] orig){
        this.orig = orig;
    }

    /**
     * 获取要验证的原文
     * @return 原文
     */
    public byte[] GetOrig(){
        return this.orig;
    }

    /**
     * 设置签名
     * @param signature 签名
     */
    public void SetSignature(byte[] signature){
        this.signature = signature;
    }

    /**
     * 获取签名
     * @return 签名
     */
    public byte[] GetSignature(){
        return this.signature;
    }

    /**
     * 获取原文输入流
     * @return 原文输入流
     */
    public InputStream getOrigStream() {
        return origStream;
    }
    /**
     * 设置原文输入流
     * @param origStream 原文输入流
     */
    public void setOrigStream(InputStream origStream) {
        this.origStream = origStream;
    }

    /**
     * 数字签名验证方法
     * @param cert 证书
     * @throws VerifyException 验证出错时抛出该异常
     * @throws CertException 证书相关错误时抛出该异常
     */
    public void verify(Cert cert) throws VerifyException, CertException {
        CertParse c = new CertParse(cert);
        try{
            String algName;
            // Maps the code to a JCA algorithm name; any value other than 0, 1 or 2 raises
            // NoSuchAlgorithmException, which is rewrapped below as SignVerifyException.
            if(alg == ALG_MD2RSA)
                algName = "MD2WithRSA";
            else if(alg == ALG_MD5RSA)
                algName = "MD5WithRSA";
            else if(alg == ALG_SHA1RSA)
                algName = "SHA1WithRSA";
            else
                throw new NoSuchAlgorithmException("算法不支持");
            Signature ss = Signature.getInstance(algName);
            ss.initVerify(c.getPublicKey());
            // The byte array takes precedence and the stream is read only when orig is null; with
            // both null the read throws NullPointerException.
            if (orig != null)
                ss.update(orig);
            else
            {
                // Feeds the stream in chunks of up to 4096 bytes until read returns -1 or 0, so
                // large inputs need not fit in memory at once.
                byte[] origBuffer = new byte[4096] ;
                int read = 0 ;
                try {
                    while ( (read = origStream.read(origBuffer)) > 0 ){
                        ss.update(origBuffer, 0, read);
                    }
                } catch (IOException e) {
                    throw new SignVerifyException("获取原文失败");
                }finally{
                    // The stream is closed whether or not reading succeeded, so it cannot be
                    // relied on for a second verify call; errors from close are dropped.
                    try {
                        origStream.close();
                    } catch (IOException e) {
                        //ignore
                    }
                }
            }
            // A mismatch surfaces only as an exception, not as a return value; a malformed
            // signature raises SignatureException instead, which is wrapped the same way.
            if(!ss.verify(signature))
                throw new SignVerifyException("验证签名失败");
        }catch (NoSuchAlgorithmException e) {
            throw new SignVerifyException(e.getMessage());
        } catch (InvalidKeyException e) {
            throw new SignVerifyException(e.getMessage());
        } catch (SignatureException e) {
            throw new SignVerifyException(e.getMessage());
        }
    }
}

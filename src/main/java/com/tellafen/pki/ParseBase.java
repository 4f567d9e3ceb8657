package com.tellafen.pki;

import com.tellafen.pki.provider.JceProvider;

/**
 *证书解析方法接口
 */
public interface ParseBase {
    /**
     * 设置要解析的证书
     * @param cert 待解析的证书
     * @throws CertParsingException  证书解析错误时抛出该异常
     */
    public void set(CertBase cert) throws CertParsingException;
    
    /**
     * 设置要解析的证书
     * @param cert 待解析的证书
     * @param jp JCE提供者
     * @throws CertParsingException 证书解析错误时抛出该异常
     */
    public void set(CertBase cert,JceProvider jp) throws CertParsingException;
}

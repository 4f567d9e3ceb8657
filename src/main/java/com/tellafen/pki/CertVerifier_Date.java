package com.tellafen.pki;

import java.util.Date;

/**
 *默认证书时间验证类
 */
public class CertVerifier_Date implements CertVerifier{
    /**
     * 验证证书
     * @param cert 证书
     * @throws CertDateVerifyException 当前时间不再证书的有效时间内
     * @throws CertParsingException 证书解析错误
     */
    public void verify(Cert cert) throws CertDateVerifyException, CertParsingException {
        // The certificate is checked against the clock at the moment of each call, so one
        // certificate can pass now and fail later.
        new CertParse(cert).checkValidity(new Date());
    }
}

/*
 * A VerifyException subtype that DefaultSignVerifier throws for algorithm, key, read and signature
 * failures.
 */
package com.tellafen.pki;

/**
 *数字签名验证错误类
 */
public class SignVerifyException extends VerifyException{
    /**
     * 默认构造函数
     */
    public SignVerifyException(){
        super();
    }

    /**
     * 从上级异常继承过来错误描述
     * @param message 错误描述
     */
    public SignVerifyException(String message){
        super(message);
    }
}

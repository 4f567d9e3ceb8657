package com.tellafen.pki;

/**
 *验证错误类
 */
public class VerifyException extends Exception{
    /**
     * 默认构造函数
     */
    public VerifyException(){
        // Base type for every verification failure thrown through Verifier.verify.
        super();
    }

    /**
     * 从上级异常继承过来错误描述
     * @param message 错误信息
     */
    public VerifyException(String message){
        super(message);
    }
}

/*
 * Checked exception for bad response data, built from a message or a wrapped cause.
 */
package com.quasadex.base.server;

/**
 * Json数据异常
 */
public class ResponseDataException extends Exception{

    public ResponseDataException(String message){
        super(message);
    }

    public ResponseDataException(Throwable t){
        super(t);
    }
}

/*
 * Unchecked-free HTTP failure subclass carrying one fixed message, no cause.
 */
package com.quasadex.base.server;

public class NotRetryHttpException extends HttpException{

    public NotRetryHttpException(){
        super("尝试重复发生请求失败");
    }
}

package com.wk.mobilesign.http;

/**
 * The app's OkHttp callback: the answer's body (onSuccess) or the failure (onFailure) is handed to the
 * main thread, where the screens touch their views. The same thing stands in the update library, so
 * this one is that one under the app's name.
 */
public abstract class MOkCallBack extends com.wk.checkupdatelibrary.http.MOkCallBack {
}

package cn.jpush.android.ups;

/** Stand-in for the JPush SDK (not served by any registry): told the result of registerToken. */
public interface UPSRegisterCallBack {
    void onResult(TokenResult tokenResult);
}

package cn.jpush.android.ups;

/** Stand-in for the JPush SDK (not served by any registry): told the result of unRegisterToken. */
public interface UPSUnRegisterCallBack {
    void onResult(TokenResult tokenResult);
}

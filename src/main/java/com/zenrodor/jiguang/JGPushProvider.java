/*
 * Registers and unregisters the device with JPush through the UPS manager and reports each outcome
 * to the shared push receiver under the platform name jiguang. The app id comes from a metadata
 * entry named JIGUANG_APP_ID, and the same entry decides isSupport. Results arrive later in SDK
 * callbacks, where a return code of 0 counts as success and any other code counts as failure.
 */
package com.zenrodor.jiguang;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;
import cn.jpush.android.ups.TokenResult;
import cn.jpush.android.ups.UPSRegisterCallBack;
import cn.jpush.android.ups.UPSUnRegisterCallBack;

import com.zenrodor.core.BaseZenroDorProvider;
import com.zenrodor.core.ZenroDorClient;
import com.zenrodor.core.ZenroDorHandler;
import com.zenrodor.core.ZenroDorPlatform;
import com.zenrodor.core.RegisterType;

public class JGPushProvider extends BaseZenroDorProvider {
    public static String TAG = "jiguang";
    public static final String JIGUANG = "jiguang";

    /**
     * Captured when the provider is constructed, so the client's handler must be set before then.
     */
    ZenroDorHandler handler= ZenroDorClient.getInstance().getHandler();


    @Override
    public void register(final Context context, RegisterType registerType) {
        // Read through the base-class metadata helper using the same key that isSupport checks.
        final String appId = getMetaData(context,"JIGUANG_APP_ID");
        // A null or empty app id skips the SDK call and reports the error synchronously.
        if(!TextUtils.isEmpty(appId)){
            handler.getLogger().log(TAG,"极光appId---"+appId);

            JPushUPSManager.registerToken(context, appId, null, null, new UPSRegisterCallBack() {
                @Override
                public void onResult(TokenResult tokenResult) {
                    // On success the token from the result becomes the platform's token. For
                    // example, return code 0 with token T gives ZenroDorPlatform("jiguang", T).
                    if (tokenResult.getReturnCode() == 0) {
                        handler.getLogger().log(TAG,"极光注册回调---"+tokenResult.toString());
                        ZenroDorPlatform zenroDorPlatform = new ZenroDorPlatform(JIGUANG,tokenResult.getToken());
                        handler.getPushReceiver().onRegisterSucceed(context,zenroDorPlatform);
                    }else{
                        // On failure an empty token is reported, and the result's string form is
                        // passed as the error text.
                        ZenroDorPlatform zenroDorPlatform = new ZenroDorPlatform(JIGUANG,"");
                        handler.getPushReceiver().onRegisterError(context,zenroDorPlatform,tokenResult.toString());
                    }
                }
            });
        }else {
            handler.getLogger().log(TAG,"极光获取appId为空---"+appId);
            ZenroDorPlatform mPlatform = new ZenroDorPlatform(JIGUANG,"");
            handler.getPushReceiver().onRegisterError(context,mPlatform,"极光获取appId为空");
        }
    }

    @Override
    public void unRegister(final Context context) {
        // Unregistering does not check the app id. Both outcomes are reported with an empty token,
        // and the boolean tells them apart.
        JPushUPSManager.unRegisterToken(context, new UPSUnRegisterCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                handler.getLogger().log(TAG,"极光取消注册---"+tokenResult.toString());
                if(tokenResult.getReturnCode()==0){
                    handler.getLogger().log(TAG,"极光取消注册成功---"+tokenResult.toString());
                    ZenroDorPlatform mPlatform = new ZenroDorPlatform(JIGUANG,"");
                    handler.getPushReceiver().onUnRegister(context,mPlatform,true);
                }else {
                    handler.getLogger().log(TAG,"极光取消注册失败---"+tokenResult.toString());
                    ZenroDorPlatform mPlatform = new ZenroDorPlatform(JIGUANG,"");
                    handler.getPushReceiver().onUnRegister(context,mPlatform,false);
                }
            }
        });
    }

    @Override
    public String getRegisterId(Context context) {
        // Read directly from the SDK on every call rather than from any state kept in this
        // provider.
        return JPushInterface.getRegistrationID(context);
    }

    @Override
    public boolean isSupport(Context context) {
       // True only when the same metadata lookup that register depends on gives a non-empty value.
       return !TextUtils.isEmpty(getMetaData(context,"JIGUANG_APP_ID"));
    }

    @Override
    public String getPlatformName() {
        return JIGUANG;
    }
}

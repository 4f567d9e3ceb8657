package com.wk.mobilesign;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wk.mobilesign.application.MyApplication;

/**
 * The app's Application for tests: what MyApplication.onCreate sets up for the screens (the shared
 * preferences, the WeChat API) without the served Baidu statistics SDK, whose class files (version
 * 51, no stack map frames) a JVM refuses to verify (Android's runtime does not check them).
 */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        try {
            StubHttp.appStart();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
    }
}

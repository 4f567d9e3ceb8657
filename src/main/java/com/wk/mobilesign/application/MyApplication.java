/*
 * An Application subclass that does the one-time setup for the process and holds a few session
 * values in memory. attachBaseContext installs MultiDex. onCreate then shares the "MobileSign_APP"
 * preferences with the static holders, writes the file-mode setting, and starts the speech,
 * crypto-license, WeChat, Baidu statistics and push clients. login, shareFileIds and srcFilePath
 * live only as long as the process; ActivityUtils.logout resets login.
 */
package com.wk.mobilesign.application;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tellafen.crypto.exception.CryptoConfigException;
import com.tellafen.crypto.imp.LICENSE;
import com.tellafen.identity.SpeechApp;
import com.zenrodor.core.ZenroDorClient;
import com.zenrodor.core.ZenroDorLogger;
import com.pelverix.pdf.reader.AppContext;
import com.pelverix.pdf.reader.util.StaticData;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wk.mobilesign.R;
import com.wk.mobilesign.receiver.MyPushReceiver;
import com.wk.mobilesignaar.utils.PublicStaticData;

public class MyApplication extends AppContext {
    public static IWXAPI iwxapi;
    /**
     * This starts as an empty string rather than null, so callers can append to it or compare it
     * without a null check.
     */
    private String shareFileIds = "";
    private boolean login = false;
    private String srcFilePath;//文件路径

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, before onCreate loads classes from the
        // secondary dex files.
        MultiDex.install(base);
    }
    @Override
    public void onCreate() {
        // A failure in the parent's onCreate is logged and shown as a toast instead of stopping
        // the app. The setup below still runs.
        try {
            super.onCreate();
        } catch ( Exception e ){
            e.printStackTrace();
            Log.e("hg", e.getMessage());
            Toast.makeText(getApplicationContext(), "签章异常", Toast.LENGTH_LONG).show();
        }

        //初始化mobilesign
        PublicStaticData.mySharedPreferences = this.getSharedPreferences("MobileSign_APP", this.MODE_PRIVATE);
        com.wk.mobilesignaar.utils.PublicStaticData.mySharedPreferences = PublicStaticData.mySharedPreferences;
        // The PDF reader's static holder gets a preferences object for the same file name, so the
        // reader and the app read and write one store.
        StaticData.mySharedPreferences = this.getSharedPreferences("MobileSign_APP", this.MODE_PRIVATE);
        // The file screens read the edition's file mode from this preference ("0" the local list, else the cabinet).
        com.wk.mobilesignaar.utils.SPUtils.setString("fileType", getString(R.string.fileModuleType));
        SpeechApp.initSpeechApp(getApplicationContext());

        String license = getApplicationContext().getString(R.string.app_license);
        LICENSE.getInstance().setContext(this);
        // An invalid license only prints a stack trace, and startup carries on without it.
        try {
            LICENSE.getInstance().setLicense(license);
        } catch (CryptoConfigException e) {
            e.printStackTrace();
        }

        iwxapi=WXAPIFactory.createWXAPI(getApplicationContext(),"YOUR_WECHAT_APP_ID",true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");

        //关闭百度统计授权状态
        StatService.setAuthorizedState(this, false);

        //日志和推送
        ZenroDorLogger logger = new ZenroDorLogger() {
            // Both overloads write at error level, and the Throwable passed to the three-argument
            // form is not printed.
            @Override
            public void log(String TAG, String msg, Throwable ex) {
                Log.e(TAG, msg);
            }

            @Override
            public void log(String TAG, String msg) {
                Log.e(TAG, msg);
            }
        };
        ZenroDorClient.getInstance().setLogger(logger);
        // The logger and push receiver are installed before register, which is the last step of
        // onCreate.
        ZenroDorClient.getInstance().setPushReceiver(new MyPushReceiver());
        ZenroDorClient.getInstance().register(this, "");

    }

    public boolean isLogin() {
        return login;
    }

    /**
     * This flag is held in memory only, so every new process starts logged out until something
     * sets it to true.
     */
    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    public void setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
    }

    public String getShareFileIds() {
        return shareFileIds;
    }

    public void setShareFileIds(String shareFileIds) {
        this.shareFileIds = shareFileIds;
    }
}

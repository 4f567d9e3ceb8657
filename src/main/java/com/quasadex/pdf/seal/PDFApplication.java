/*
 * Holds process-wide certificate and seal state and the work that fills it. On start it sets up
 * the crypto providers on a background thread, opens pen input devices on certain models, and
 * preloads fonts. loadCerts reads signing certificates from the ProviderManager into a static
 * list. The loadSeals variants then ask SealManager for seal parsers per certificate and wrap them
 * as PDFSeal objects. AsyncTask wrappers run these loads and the seal install, seal uninstall and
 * password change, and report back through AsyncTaskListener. Install, uninstall and password
 * change clear both lists and reset the provider manager afterwards; only the password change
 * reloads them itself.
 */
package com.quasadex.pdf.seal;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.artifex.mupdf.OutlineItem;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Provider;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.config.CryptoConfigFactory;
import com.tellafen.crypto.exception.CryptoException;
import com.tellafen.crypto.exception.DeviceException;
import com.quasadex.base.ConfigManager;
import com.quasadex.base.SealManager;
import com.quasadex.base.server.HttpException;
import com.quasadex.base.server.ResponseDataException;
import com.quasadex.base.server.ServerResponseException;
import com.quasadex.base.server.request.qz.LogRequest;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSeal;
import com.quasadex.pdf.seal.util.FLog;
import com.quasadex.seseal.ISealParser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org3.bouncycastle.jce.provider.BouncyCastleProvider;

public class PDFApplication extends Application {
    /**
     * Application context stored by onCreate. getMetrics, getConfig, getCertProviderManager and
     * the Toast in loadSeals(String) all read it, so they fail with a NullPointerException if
     * called before onCreate.
     */
    private static Context _context;
    /**
     * Created once in onCreate from the application context. Every server and seal call in this
     * class goes through it.
     */
    private static SealManager mSealManager;
    /**
     * Certificates in the provider's sign-cert index order; each PDFCert carries that index. It is
     * cleared by loadCerts and resetSealProviderManager.
     */
    private static List<PDFCert> mCertList = new ArrayList<PDFCert>();
    /**
     * Seals of every certificate loaded since the last clear. Each entry is also added to its own
     * certificate's list by appendSealList.
     */
    private static List<PDFSeal> mSealList = new ArrayList<PDFSeal>();

    public static String model = android.os.Build.MODEL;//获取安卓机型信息
    /**
     * Set to true in onCreate only when the device model matches none of the three pen-device
     * checks.
     */
    public static boolean isPhone = false;//是否是手机
    public static float pdfWidth = 0.0f; //当前打开PDF的页面的宽
    public static float pdfHeight = 0.0f;//当前打开PDF的页面的高
    public static int Width = 0;  //用于存储当前打开的页面的宽
    public static int Height = 0; //用于存储当前打开的页面的高

    /**
     * Reads the display metrics from the application resources, so it needs onCreate to have set
     * _context.
     */
    public static DisplayMetrics getMetrics() {
        DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        return dm;
    }

    /**
     * onExecutePre runs before the work starts. After the work, exactly one of onExecuteSuccess or
     * onExecuteFail follows, unless the task was cancelled, in which case neither is called.
     */
    public interface AsyncTaskListener {
        void onExecutePre();

        void onExecuteSuccess();

        void onExecuteFail(PDFException e);
    }

    /**
     * One slot per kind of task. Starting a new install, uninstall or load cancels the task of the
     * same kind that is still held and replaces it.
     */
    private static AsyncTask<Void, Void, PDFException> mAsyncInstallTask = null;
    private static AsyncTask<Void, Void, PDFException> mAsyncUninstallTask = null;
    private static AsyncTask<Void, Void, PDFException> mAsyncLoadSealTask = null;
    private static AsyncTask<Void, Void, PDFException> mAsyncModifyPasswordTask = null;
    /**
     * Filled by setDocOutline. getDocOutline returns this same list object, not a copy.
     */
    private static List<PDFOutline> mDocOutline = new ArrayList<PDFOutline>();

    /**
     * Maps each font value string from TimeShowUtil to its loaded Typeface. Fonts that failed to
     * load have no entry, so lookups for them fall back to the default typeface.
     */
    private static Map<String, Typeface> mFontTypeFace = new HashMap<String, Typeface>();
    public static boolean isRequestOnline = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set first because every static helper below, including the background thread
        // started next, reads _context.
        _context = getApplicationContext();
        mSealManager = new SealManager(_context);
        //预先加载
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FLog.e("开始初始化中间件");
                    getCertProviderManager();
                    // Runs only if provider setup did not throw. If it did throw, the BouncyCastle
                    // JCE provider is not registered by this thread.
                    Security.addProvider(new BouncyCastleProvider());
                } catch (CryptoException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // The first model string must equal MODEL exactly, while the other two only need to appear
        // inside it. Each maps to its own input event node. Any other model is treated as a phone
        // and no permission change is attempted.
        if (model.equals("D1B")) {
            upgradeRootPermission(" /dev/input/event5");
        } else if (model.contains("EBEN")) {
            upgradeRootPermission(" /dev/input/event6");
        } else if (model.contains("BAH2")) {
            upgradeRootPermission(" /dev/input/event6");
        } else {
            isPhone = true;
        }
        // Runs synchronously on the main thread during start-up, so getFontTypeface has its map
        // filled before any activity starts.
        loadFontTypeface(_context);
    }

    public static synchronized PDFApplication getContext() {
        // The cast holds because getApplicationContext returns this Application instance.
        // synchronized guards only this read.
        return (PDFApplication) _context;
    }

    /**
     * 从ProviderManager中获取证书列表
     */
    private static void appendCertList() throws PDFException {
        try {
            ProviderManager mgr = getCertProviderManager();
            int count = mgr.getSignCertCount();
            Log.e("count________________", count + "");
            for (int i = 0; i < count; i++) {
                Cert cert = mgr.getSignCert(i);
                // The loop index is kept in the PDFCert as the certificate's position in the
                // provider manager.
                PDFCert item = new PDFCert(cert, i);
                mCertList.add(item);
            }

        } catch (DeviceException e) {
            // DeviceException is caught before CryptoException so that its detail message is
            // logged and reported separately.
            e.printStackTrace();
            FLog.e("获取证书设备发生异常: %s", e.getDetailMessage());
            throw new PDFException(1, "证书设备操作异常");
        } catch (CryptoException e) {
            e.printStackTrace();
            FLog.e("获取证书发生异常: %s", e.getMessage());
            throw new PDFException(1, "证书操作异常");
        } catch (Exception e) {
            e.printStackTrace();
            FLog.e("获取证书异常: %s", e.getMessage());
            throw new PDFException(1, e.getMessage());
        }
    }

    /**
     * 根据证书刷新并获取新的印章索取数据对象集合
     *
     * @param certItem 证书对象
     * @throws PDFException 发生异常时调用
     */
    private static void appendSealList(PDFCert certItem, String SN) throws PDFException {
        try {
            List<ISealParser> mISealParsers = mSealManager.getSealParserListByCert(certItem.getSignCert(), SN);
            for (ISealParser seal : mISealParsers) {
                PDFSeal sealItem = new PDFSeal(seal, certItem);
                // Each seal is linked both to its certificate and to the global list. This is how
                // getSealList and the certificate's own seal list both see it.
                certItem.addSealToList(sealItem);
                mSealList.add(sealItem);
            }
        } catch (CryptoException e) {
            e.printStackTrace();
            FLog.e("加密类型异常: %s", e.getDetailMessage());
            throw new PDFException(1, "获取证书印章加密类型异常");
        } catch (IOException e) {
            e.printStackTrace();
            FLog.e("IO类型异常: %s", e.getMessage());
            throw new PDFException(1, "获取证书印章IO类型异常");
        } catch (ServerResponseException e) {
            e.printStackTrace();
            FLog.e(e.getMessage());
            throw new PDFException(3, "服务器响应异常, 无法获取印章");
        } catch (ResponseDataException e) {
            e.printStackTrace();
            FLog.e(e.getMessage());
            throw new PDFException(3, "响应数据异常, 无法获取印章");
        } catch (HttpException e) {
            e.printStackTrace();
            FLog.e(e.getMessage());
            throw new PDFException(3, "网络异常, 无法获取印章\r\n" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            FLog.e("异常: %s", e.getMessage());
            throw new PDFException(1, "获取证书印章异常");
        }

    }

    /**
     * 根据证书刷新并获取新的印章列表
     */
    private static void appendSealList(PDFCert certItem) throws PDFException {
        try {
            List<ISealParser> mISealParsers = mSealManager.getSealParserListByCert(certItem.getSignCert());
            for (ISealParser seal : mISealParsers) {
                PDFSeal sealItem = new PDFSeal(seal, certItem);
                certItem.addSealToList(sealItem);
                mSealList.add(sealItem);
            }
        } catch (CryptoException e) {
            e.printStackTrace();
            FLog.e("加密类型异常: %s", e.getDetailMessage());
            throw new PDFException(1, "获取证书印章加密类型异常");
        } catch (IOException e) {
            e.printStackTrace();
            FLog.e("IO类型异常: %s", e.getMessage());
            throw new PDFException(1, "获取证书印章IO类型异常");
        } catch (ServerResponseException e) {
            e.printStackTrace();
            FLog.e(e.getMessage());
            throw new PDFException(3, "服务器响应异常, 无法获取印章");
        } catch (ResponseDataException e) {
            e.printStackTrace();
            FLog.e(e.getMessage());
            throw new PDFException(3, "响应数据异常, 无法获取印章");
        } catch (HttpException e) {
            e.printStackTrace();
            FLog.e(e.getMessage());
            throw new PDFException(3, "网络异常, 无法获取印章\r\n" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            FLog.e("异常: %s", e.getMessage());
            throw new PDFException(1, "获取证书印章异常");
        }

    }

    /**
     * 刷新并获取新的印章索取数据对象
     *
     * @param certItem 证书对象
     */
    private static List<ISealParser> getSealParserList(PDFCert certItem) throws PDFException {
        try {
            return mSealManager.getSealParserListByCert(certItem.getSignCert());
        } catch (CryptoException e) {
            e.printStackTrace();
            FLog.e("加密类型异常: %s", e.getDetailMessage());
            throw new PDFException(1, "获取证书印章加密类型异常");
        } catch (IOException e) {
            e.printStackTrace();
            FLog.e("IO类型异常: %s", e.getMessage());
            throw new PDFException(1, "获取证书印章IO类型异常");
        } catch (ServerResponseException e) {
            e.printStackTrace();
            FLog.e(e.getMessage());
            throw new PDFException(3, "服务器响应异常, 无法获取印章");
        } catch (ResponseDataException e) {
            e.printStackTrace();
            FLog.e(e.getMessage());
            throw new PDFException(3, "响应数据异常, 无法获取印章");
        } catch (HttpException e) {
            e.printStackTrace();
            FLog.e(e.getMessage());
            throw new PDFException(3, "网络异常, 无法获取印章\r\n" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            FLog.e("异常: %s", e.getMessage());
            throw new PDFException(1, "获取证书印章异常");
        }

    }

    /**
     * 登录印章服务器
     *
     * @param pdfCert 证书对象
     */
    public static void loginSealServer(IPDFCert pdfCert) throws PDFException {
        if (pdfCert == null) {
            return;
        }
        if (!(pdfCert instanceof PDFCert)) {
            return;
        }
        Cert cert = ((PDFCert) pdfCert).getSignCert();
        try {
            mSealManager.loginService(cert);
        } catch (ResponseDataException e) {
            FLog.e("服务器返回异常:" + e.getMessage());
            throw new PDFException(1, e.getMessage());
        } catch (ServerResponseException e) {
            FLog.e("服务器响应异常:" + e.getMessage());
            throw new PDFException(1, e.getMessage());
        } catch (HttpException e) {
            FLog.e("网络请求失败:" + e.getMessage());
            throw new PDFException(1, e.getMessage());
        } catch (CryptoException e) {
            FLog.e("证书设备异常:" + e.getDetailMessage());
            throw new PDFException(1, e.getDetailMessage());
        } catch (Exception e) {
            FLog.e("未知异常:" + e.getMessage());
            throw new PDFException(1, e.getMessage());
        }
    }

    /**
     * 记录日志至印章服务器
     *
     * @param pdfCert 证书对象
     * @param log     日志信息
     */
    public static void sendLogToSealServer(IPDFCert pdfCert, LogRequest log) throws Exception {
        if (2 == getConfig().getSealEdition()) {
            try {
                mSealManager.logToSealServer(log);
            } catch (HttpException e) {
                e.printStackTrace();
                throw new PDFException(1, e.getMessage());
            } catch (ServerResponseException e) {
                e.printStackTrace();
                throw new PDFException(1, e.getMessage());
            } catch (ResponseDataException e) {
                e.printStackTrace();
                throw new PDFException(1, e.getMessage());
            }
        }
    }

    /**
     * Same edition-2 gate as sendLogToSealServer. The seal is reported with the given status and
     * the current time.
     */
    public static void verifySealInSealServer(String serialNumber, int status) throws Exception {
        if (2 == getConfig().getSealEdition()) {
            try {
                mSealManager.verifySealInServer(serialNumber, status, new Date());
            } catch (HttpException e) {
                e.printStackTrace();
                throw new PDFException(1, e.getMessage());
            } catch (ServerResponseException e) {
                e.printStackTrace();
                throw new PDFException(1, e.getMessage());
            } catch (ResponseDataException e) {
                e.printStackTrace();
                throw new PDFException(1, e.getMessage());
            }
        }
    }

    /**
     * 从印章服务器获取印章状态
     *
     * @param pdfSeal 印章对象
     * @return 印章状态
     */
    public static int getSealStatusInSealServer(IPDFSeal pdfSeal) throws PDFException {
        if (getConfig().getHscBaseCloudEnable()) {
            int ret = 0;
            try {
                String serialNumber = pdfSeal.getSerialNumber();
                Date currTime = new Date();
                // Passes the current time in epoch milliseconds.
                ret = mSealManager.getSealStatusInSealServer(serialNumber, currTime.getTime());
            } catch (HttpException e) {
                e.printStackTrace();
                throw new PDFException(3, "获取印章状态网络异常 " + e.getMessage());
            } catch (ServerResponseException e) {
                e.printStackTrace();
                // Code 6 is the only server error that is treated as a result rather than a
                // failure.
                if (6 != e.getCode()) {
                    throw new PDFException(3, "获取印章状态服务器响应异常 " + e.getMessage());
                } else {
                    FLog.e("印章服务器不存在该印章");
                    ret = 0;
                }
            } catch (ResponseDataException e) {
                e.printStackTrace();
                throw new PDFException(3, "获取印章状态数据解析失败 " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                throw new PDFException(3, "获取印章状态异常 " + e.getMessage());
            }
            return ret;
        } else {
            int ret = 0;
            if (2 == getConfig().getSealEdition()) {
                try {
                    String serialNumber = pdfSeal.getSerialNumber();
                    Date currTime = new Date();
                    ret = mSealManager.getSealStatusInSealServer(serialNumber, currTime.getTime());
                } catch (HttpException e) {
                    e.printStackTrace();
                    throw new PDFException(3, "获取印章状态网络异常 " + e.getMessage());
                } catch (ServerResponseException e) {
                    e.printStackTrace();
                    if (6 != e.getCode()) {
                        throw new PDFException(3, "获取印章状态服务器响应异常 " + e.getMessage());
                    } else {
                        FLog.e("印章服务器不存在该印章");
                        ret = 0;
                    }
                } catch (ResponseDataException e) {
                    e.printStackTrace();
                    throw new PDFException(3, "获取印章状态数据解析失败 " + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new PDFException(3, "获取印章状态异常 " + e.getMessage());
                }
            }
            return ret;
        }
    }

    /**
     * 加载证书列表
     */
    public static void loadCerts() throws PDFException {
        if (mCertList.size() != 0) {
            mCertList.clear();
        }
        appendCertList();
    }

    /**
     * 加载所有证书的印章列表
     *
     * @throws PDFException 发生异常时调用
     */
    public static void loadSeals() throws PDFException {

        if (mSealList.size() != 0) {
            mSealList.clear();
        }
        if (1 == getConfig().getSealEdition()) {
            for (PDFCert cert : mCertList) {
                appendSealList(cert);
            }
        } else {
            for (PDFCert cert : mCertList) {
                appendSealList(cert);
            }
        }
    }

    /**
     * 加载指定证书的印章列表
     *
     * @param pdfCert 证书对象
     */
    public static void loadSeals(PDFCert pdfCert) throws PDFException {

        if (mSealList.size() != 0) {
            mSealList.clear();
        }
        if (ConfigManager.getSealHscCloudEnable()) {
            appendSealList(pdfCert);
        } else if (1 == getConfig().getSealEdition()) {
            appendSealList(pdfCert);
        } else {
            appendSealList(pdfCert);
        }

    }

    /**
     * 根据证书描述加载印章列表
     *
     * @param certGivenName 证书描述
     */
    public static void loadSeals(String certGivenName) throws PDFException {

        if (mSealList.size() != 0) {
            mSealList.clear();
        }
        PDFCert cert = null;
        for (PDFCert item : mCertList) {
            if (item.getCertGivenName().equals(certGivenName)) {
                cert = item;
            }
        }
        if (cert != null) {
            if (1 == getConfig().getSealEdition()) {
                appendSealList(cert);
            } else {
                appendSealList(cert);
            }
        } else {
            Toast.makeText(_context, "获取印章列表失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据证书列表加载印章列表，已有印章时不重新加载
     *
     * @param PDFCer 当前选择的签名证书
     */
    public static void loadSeals(List<PDFCert> PDFCer, String SN) throws PDFException {
        if (mSealList.size() != 0) {
            return;
        }
        if (getConfig().getHscBaseCloudEnable()) {
            for (PDFCert cert : PDFCer) {
                appendSealList(cert, SN);
            }
        } else if (1 == getConfig().getSealEdition()) {
            for (PDFCert cert : PDFCer) {
                appendSealList(cert);
            }
        } else {
            for (PDFCert cert : PDFCer) {
                appendSealList(cert, SN);
            }
        }

    }

    /**
     * Cancelling with interruption lets the background load be interrupted. The slot is emptied so
     * that a later start does not cancel the task again.
     */
    public static void asyncLoadSealsCancel() {
        if (mAsyncLoadSealTask != null) {
            mAsyncLoadSealTask.cancel(true);
            mAsyncLoadSealTask = null;
        }
    }

    /**
     * 异步加载所有印章
     */
    public static void asyncLoadSeals(final AsyncTaskListener listener) {
        if (mAsyncLoadSealTask != null) {
            mAsyncLoadSealTask.cancel(true);
            mAsyncLoadSealTask = null;
        }
        mAsyncLoadSealTask = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected PDFException doInBackground(Void... params) {
                // Gives the pool thread a Looper for code that needs one. The null check matters
                // because pool threads are reused and calling Looper.prepare twice on the same
                // thread throws.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                try {
                    loadCerts();
                    loadSeals();
                    return null;
                } catch (PDFException e) {
                    return e;
                }
            }

            @Override
            protected void onPreExecute() {
                listener.onExecutePre();
            }

            @Override
            protected void onPostExecute(PDFException result) {
                // A cancelled task reports nothing to the listener.
                if (isCancelled()) {
                    return;
                }
                if (result == null) {
                    listener.onExecuteSuccess();
                } else {
                    listener.onExecuteFail(result);
                }
            }
        };
        mAsyncLoadSealTask.execute();
    }

    /**
     * 异步加载印章
     *
     * @param certGivenName 证书持有者
     * @param listener      回调接口
     */
    public static void asyncLoadSeals(final String certGivenName, final AsyncTaskListener listener) {
        final boolean[] isFind = {false};
        final PDFCert[] cert = {null};
        if (mAsyncLoadSealTask != null) {
            mAsyncLoadSealTask.cancel(true);
            mAsyncLoadSealTask = null;
        }
        mAsyncLoadSealTask = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected PDFException doInBackground(Void... params) {
                try {
                    for (PDFCert item : mCertList) {
                        if (item.getCertGivenName().equals(certGivenName)) {
                            isFind[0] = true;
                            cert[0] = item;
                        }
                    }

                    // Certificates are reloaded only when the cached list has no match. This
                    // avoids a device round trip when the certificate is already known.
                    if (!isFind[0]) {
                        loadCerts();
                        for (PDFCert item : mCertList) {
                            if (item.getCertGivenName().equals(certGivenName)) {
                                isFind[0] = true;
                                cert[0] = item;
                            }
                        }
                    }

                    // If the name matched nothing even after the reload, cert[0] is null.
                    // loadSeals then fails with code 1, which reaches onExecuteFail.
                    loadSeals(cert[0]);
                    return null;
                } catch (PDFException e) {
                    return e;
                }
            }

            @Override
            protected void onPreExecute() {
                listener.onExecutePre();
            }

            @Override
            protected void onPostExecute(PDFException result) {
                if (isCancelled()) {
                    return;
                }
                if (result == null) {
                    listener.onExecuteSuccess();
                } else {
                    listener.onExecuteFail(result);
                }
            }
        };
        mAsyncLoadSealTask.execute();
    }

    /**
     * 异步加载印章
     *
     * @param listener 回调接口
     */
    public static void asyncLoadSeals(final String SN, final List<PDFCert> PDFCer, final AsyncTaskListener listener) {
        if (mAsyncLoadSealTask != null) {
            mAsyncLoadSealTask.cancel(true);
            mAsyncLoadSealTask = null;
        }
        mAsyncLoadSealTask = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected PDFException doInBackground(Void... params) {
                try {
                    loadSeals(PDFCer, SN);
                    return null;
                } catch (PDFException e) {
                    return e;
                }
            }

            @Override
            protected void onPreExecute() {
                listener.onExecutePre();
            }

            @Override
            protected void onPostExecute(PDFException result) {
                if (isCancelled()) {
                    return;
                }
                if (result == null) {
                    listener.onExecuteSuccess();
                } else {
                    listener.onExecuteFail(result);
                }
            }
        };
        mAsyncLoadSealTask.execute();
    }

    /**
     * 获取所有证书的列表
     *
     * @return 证书列表
     */
    public static List<IPDFCert> getCertList() {
        // Returns a new list holding the same PDFCert objects, so callers can change the list's
        // membership without touching mCertList.
        List<IPDFCert> list = new ArrayList<IPDFCert>();
        for (PDFCert item : mCertList) {
            list.add(item);
        }
        return list;
    }

    public static PDFCert getCert(String certName) {
        for (PDFCert item : mCertList) {
            // Compares against whichever name is longer. A tie picks the common name because the
            // comparison is strict. Example: a 3-character given name and an 8-character common
            // name compare certName with the common name. The first match is returned, or null
            // when none matches.
            String name = item.getCertGivenName().length() > item.getCertCommonName().length() ? item.getCertGivenName() : item.getCertCommonName();
            if (name.equals(certName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 获取加载的印章列表
     *
     * @return 印章列表
     */
    public static List<IPDFSeal> getSealList() {
        // Returns a new list holding the same PDFSeal objects, so callers can change the list's
        // membership without touching mSealList.
        List<IPDFSeal> list = new ArrayList<IPDFSeal>();
        for (PDFSeal item : mSealList) {
            list.add(item);
        }
        return list;
    }

    public static void asyncInstallSealCancel() {
        if (mAsyncInstallTask != null) {
            mAsyncInstallTask.cancel(true);
            mAsyncInstallTask = null;
        }
    }

    /**
     * 异步安装印章
     *
     * @param requestSN 签署码
     * @param listener  回调接口
     */
    public static void asyncInstallSeal(final String requestSN, final AsyncTaskListener listener) {
        if (mAsyncInstallTask != null) {
            mAsyncInstallTask.cancel(true);
            mAsyncInstallTask = null;
        }
        mAsyncInstallTask = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected PDFException doInBackground(Void... paramses) {
                try {
                    mSealManager.installSeal(requestSN);
                    return null;
                } catch (ResponseDataException e) {
                    FLog.e("服务器返回异常:" + e.getMessage());
                    return new PDFException(1, e.getMessage());
                } catch (ServerResponseException e) {
                    FLog.e("服务器响应异常:" + e.getMessage());
                    return new PDFException(1, "获取码输入错误，请确认或者联系管理员重新生成");
                } catch (HttpException e) {
                    FLog.e("网络请求失败:" + e.getMessage());
                    return new PDFException(1, e.getMessage());
                } catch (CryptoException e) {
                    FLog.e("证书设备异常:" + e.getDetailMessage());
                    return new PDFException(1, e.getDetailMessage());
                } catch (IOException e) {
                    FLog.e("证书设备IO异常:" + e.getMessage());
                    return new PDFException(1, e.getMessage());
                } catch (Exception e) {
                    FLog.e("未知异常:" + e.getMessage());
                    return new PDFException(1, e.getMessage());
                }
            }

            @Override
            protected void onPreExecute() {
                listener.onExecutePre();
            }

            @Override
            protected void onPostExecute(PDFException result) {
                if (isCancelled()) {
                    return;
                }
                if (result == null) {
                    // Runs on the UI thread before the listener, so a reload started from
                    // onExecuteSuccess sees empty lists.
                    resetSealProviderManager();
                    listener.onExecuteSuccess();
                } else {
                    listener.onExecuteFail(result);
                }
            }
        };
        mAsyncInstallTask.execute();
    }

    public static void asyncUninstallSealCancel() {
        if (mAsyncUninstallTask != null) {
            mAsyncUninstallTask.cancel(true);
            mAsyncUninstallTask = null;
        }
    }

    /**
     * 异步删除印章
     *
     * @param activityContext 当前的上下文环境
     * @param pdfSeal         印章对象
     * @param listener        回调接口
     */
    public static void asyncUninstallSeal(final Context activityContext, final IPDFSeal pdfSeal, final AsyncTaskListener listener) {
        if (!(pdfSeal instanceof PDFSeal)) {
            listener.onExecuteFail(new PDFException(1, "错误的印章对象"));
            return;
        }
        PDFCert certInfo = null;
        final PDFSeal sealInfo = (PDFSeal) pdfSeal;
        try {
            IPDFCert pdfCert = sealInfo.getBindingCert();
            if (pdfCert != null) {
                if (pdfCert instanceof PDFCert) {
                    certInfo = (PDFCert) pdfCert;
                }
            } else {
                listener.onExecuteFail(new PDFException(1, "无法获取证书对象"));
                return;
            }
        } catch (PDFException e) {
            listener.onExecuteFail(new PDFException(1, "无法获取证书对象"));
            return;
        }
        if (certInfo != null) {
            try {
                // A PDFException from the dialog is taken as the user cancelling, and is reported
                // as code 5.
                certInfo.showLoginDialog(activityContext, "废除印章 数字证书登录", true, false);
            } catch (PDFException e) {
                listener.onExecuteFail(new PDFException(5, "用户取消操作"));
                return;
            } catch (Exception e) {
                FLog.e("登录异常" + e.getMessage());
                return;
            }
        } else {
            listener.onExecuteFail(new PDFException(1, "无法获取证书对象"));
            return;
        }
        // Final copy so that the anonymous task can capture the certificate.
        final PDFCert newCertInfo = certInfo;
        if (mAsyncUninstallTask != null) {
            mAsyncUninstallTask.cancel(true);
            mAsyncUninstallTask = null;
        }
        mAsyncUninstallTask = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected PDFException doInBackground(Void... paramses) {
                try {
                    mSealManager.uninstallSeal(sealInfo, newCertInfo.getSignCert());
                    return null;
                } catch (ResponseDataException e) {
                    FLog.e("服务器返回异常:" + e.getMessage());
                    return new PDFException(1, e.getMessage());
                } catch (ServerResponseException e) {
                    FLog.e("服务器响应异常:" + e.getMessage());
                    return new PDFException(1, e.getMessage());
                } catch (HttpException e) {
                    FLog.e("网络请求失败:" + e.getMessage());
                    return new PDFException(1, e.getMessage());
                } catch (CryptoException e) {
                    FLog.e("证书设备异常:" + e.getDetailMessage());
                    return new PDFException(1, e.getDetailMessage());
                } catch (IOException e) {
                    FLog.e("证书设备IO异常:" + e.getMessage());
                    return new PDFException(1, e.getMessage());
                } catch (Exception e) {
                    FLog.e("未知异常" + e.getMessage());
                    return new PDFException(1, e.getMessage());
                }
            }

            @Override
            protected void onPreExecute() {
                listener.onExecutePre();
            }

            @Override
            protected void onPostExecute(PDFException result) {
                if (isCancelled()) {
                    return;
                }
                if (result == null) {
                    // Same reset as after an install, so the removed seal disappears only once the
                    // caller reloads.
                    resetSealProviderManager();
                    listener.onExecuteSuccess();
                } else {
                    listener.onExecuteFail(result);
                }
            }
        };
        mAsyncUninstallTask.execute();
    }

    /**
     * 修改证书密码
     *
     * @param cert     证书对象
     * @param oldPass  旧密码
     * @param newPass  新密码
     * @param listener 回调接口
     */
    public static void modifyCertPassword(final IPDFCert cert, final String oldPass, final String newPass, final AsyncTaskListener listener) {

        listener.onExecutePre();
        try {
            cert.login(oldPass);
        } catch (PDFException e) {
            listener.onExecuteFail(e);
            return;
        }
        mAsyncModifyPasswordTask = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected PDFException doInBackground(Void... paramses) {
                try {
                    final String strOldPassword = oldPass;
                    final String strNewPassword = newPass;
                    mSealManager.setCertPasswordToService(((PDFCert) cert).getSignCert(), strOldPassword, strNewPassword);
                } catch (ServerResponseException e) {
                    e.printStackTrace();
                    return new PDFException(3, "服务器响应异常：" + e.getMessage());
                } catch (ResponseDataException e) {
                    e.printStackTrace();
                    return new PDFException(3, "服务器回应数据异常：" + e.getMessage());
                } catch (HttpException e) {
                    e.printStackTrace();
                    return new PDFException(3, "网络异常：" + e.getMessage());
                } catch (CryptoException e) {
                    e.printStackTrace();
                    return new PDFException(3, "证书操作异常：" + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    return new PDFException(3, "证书操作IO异常：" + e.getMessage());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return new PDFException(3, "证书登录异常：" + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    return new PDFException(1, "设置证书密码失败：" + e.getMessage());
                }

                //修改密码后重新初始化并加载证书和印章
                resetSealProviderManager();
                try {
                    loadCerts();
                    loadSeals();
                } catch (PDFException e) {
                    return e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(PDFException result) {
                if (result != null) {
                    listener.onExecuteFail(result);
                } else {
                    listener.onExecuteSuccess();
                }
            }
        };
        mAsyncModifyPasswordTask.execute();
    }

    /**
     * 获取应用配置信息
     *
     * @return 配置信息
     */
    public static IPDFConfig getConfig() {
        // Always resolves the configuration through the factory with the application context.
        // setSealEdition resets that factory.
        return IPDFConfig.Factory.getInstance(_context);
    }

    public static IPDFConfig getConfig(Context ctx) {
        return IPDFConfig.Factory.getInstance(ctx);
    }


    public static List<PDFOutline> getDocOutline() {
        return mDocOutline;
    }

    /**
     * Builds the provider setup only while the manager reports it is not initialized. Providers
     * come from the assets file crypto.xml and are added in file order, followed by initialize,
     * reset and setContext. Once initialized, later calls just return the same manager.
     */
    public static ProviderManager getCertProviderManager() throws CryptoException, IOException {
        ProviderManager pm = ProviderManager.Factory.getInstance(_context);
        if (!pm.isInited()) {
            List<Provider> providers = CryptoConfigFactory.getInstance(_context).create(_context, _context.getAssets().open("crypto.xml")).createProviders();
            for (int i = 0; i < providers.size(); i++) {
                pm.addProvider(providers.get(i));
            }
            pm.initialize();
            pm.reset();
            pm.setContext(_context);
        }
        return pm;
    }

    /**
     * 清空证书和印章列表并重置提供者管理器
     */
    public static void resetSealProviderManager() {
        // The lists are cleared before the provider call, so they end up empty even when getting
        // or resetting the manager throws.
        try {
            mSealList.clear();
            mCertList.clear();
            getCertProviderManager().reset();
        } catch (Exception e) {
            e.printStackTrace();
            FLog.e("重置SealProviderManager失败");
        }
    }

    /**
     * 设置当前PDF文档的大纲结果列表
     *
     * @param items 结果列表
     */
    public static void setDocOutline(OutlineItem[] items) {
        // A null argument empties the outline. A non-null one appends without clearing, so two
        // calls with 3 items each leave 6 entries.
        if (items == null) {
            mDocOutline.clear();
        } else {
            for (OutlineItem item : items) {
                mDocOutline.add(new PDFOutline(item.level, item.title, item.page));
            }
        }
    }

    public static void loadFontTypeface(Context context) {
        // Clearing first makes repeated calls rebuild the map instead of keeping stale fonts.
        mFontTypeFace.clear();
        String[] fontList = TimeShowUtil.getSupportFontNameValue();
        for (String fontPath : fontList) {
            Typeface typeface = TimeShowUtil.getFontNameTypeface(context, fontPath);
            if (typeface != null) {
                mFontTypeFace.put(fontPath, typeface);
            }
        }
    }

    public static Typeface getFontTypeface(String fontName) {
        // With no fonts loaded, or with an unknown name, the default typeface is returned, so this
        // never returns null.
        if (mFontTypeFace.size() == 0) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = mFontTypeFace.get(fontName);
        if (typeface != null) {
            return typeface;
        } else {
            return Typeface.DEFAULT;
        }
    }

    public static void setSealEdition(int edition) {
        // The config object is fetched before the reset. The new edition is written to it, and
        // then the config factory is reset.
        IPDFConfig appConfig = getConfig();
        resetSealProviderManager();
        appConfig.setSealEdition(edition);
        IPDFConfig.Factory.reset();
    }

    /**
     * upgrade the permission
     */
    private static boolean upgradeRootPermission(String filePath) {
        Process process = null;
        DataOutputStream os = null;
        try {
            // No space follows 777, so filePath must begin with one. For example, "
            // /dev/input/event5" gives "chmod 777 /dev/input/event5".
            String cmd = "chmod 777" + filePath;
            process = Runtime.getRuntime().exec("su"); //切换到root账户
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd + "\n");
            // Ends the root shell so that waitFor can return.
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            Log.e("InputPen", "" + filePath);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
        return true;
    }
}

package com.wk.mobilesignaar.utils.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.PDFApplication;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.ProviderManager;
import com.wk.mobilesignaar.bean.BindCertBean;
import com.wk.mobilesignaar.bean.GetSealAuthListBean;
import com.wk.mobilesignaar.bean.LoginBean;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.http.MyUrl;
import com.wk.mobilesignaar.utils.CertUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.check.http.HttpUtil;
import com.wk.mobilesignaar.utils.check.model.PDFSealModel;
import com.wk.mobilesignaar.utils.check.model.SealRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Blocking account and seal operations for worker threads (login, binding a certificate, making
 * and saving a seal, syncing the seals authorised to the user), with the file and bitmap helpers
 * of the seal and file screens.
 */
public class SyncUtils {
    /**
     * Bound to the main looper, so showShortToast can be called from worker threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Days before its end when a certificate is renewed at login. The renewal plans run in whole
     * years and the renewal logs in again (com.msaar.certDiaoxiao), so this must stay under a year.
     */
    private static final int RENEWAL_DAYS = 30;

    /** A toast from any thread. */
    public static void showShortToast(final Context context, final String text) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isCo(String iscompany) {
        return "1".equals(iscompany);
    }

    /** A name of letters, digits, Chinese characters, '_', '-' or '.', 1 to 50 long. */
    public static boolean isUserName(String name) {
        // A null or empty name fails, and so does one with 51 characters.
        return name != null && name.matches("[\\u4e00-\\u9fa5A-Za-z0-9_.\\-]{1,50}");
    }

    /** Backend login with account (mark), password, device id and app id. */
    public static LoginBean login(Context context, String mark, String pwd, String imei, String appId) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("pnoraccount", mark);
        params.put("userPwd", pwd);
        params.put("deviceCode", imei);
        params.put("appid", appId);
        String result = HttpUtil.httpClientPost(MyUrl.getInstance(context).login(), params);
        // The body comes back whatever the HTTP status, so an HTML page here is an error page, not
        // the expected JSON.
        if (result.contains("html>")) {
            throw new Exception("无法从后台拿到数据");
        }
        return JSON.parseObject(result, LoginBean.class);
    }

    /**
     * After a login: loads this phone's seals and keeps, as SP "authSealSN" ("givenName--SN"),
     * those the backend lists as authorised to the user on this device.
     */
    public static void syncCertAndSeal(Context context, boolean isCo, String passCode, String deviceId) throws Exception {
        // filterSealList matches against PDFApplication.getSealList(), so the seals are loaded
        // first.
        PDFApplication.loadSeals();
        // Only the first page, of up to 1000 authorisations, is fetched.
        String url = MyUrl.getInstance(context).getSealAuth1() + "?passCode=" + URLEncoder.encode(passCode, "UTF-8")
                + "&deviceSN=" + URLEncoder.encode(deviceId, "UTF-8") + "&pageNum=1&pageSize=1000";
        String result = HttpUtil.httpClientGet(url);
        if (result.contains("html>")) {
            throw new Exception("无法从后台拿到数据");
        }
        GetSealAuthListBean bean = JSON.parseObject(result, GetSealAuthListBean.class);
        if (bean.getStatus() != 0) {
            throw new Exception(bean.getMsg());
        }
        // The set keeps a seal once even when several authorisations list it. An empty list stores
        // an empty set, which replaces the earlier one.
        Set<String> authSealSN = new HashSet<>();
        for (PDFSealModel model : filterSealList(bean)) {
            IPDFSeal seal = model.getIpdfSeal();
            authSealSN.add(seal.getBindingCert().getCertGivenName() + "--" + seal.getSerialNumber());
        }
        SPUtils.setSet("authSealSN", authSealSN);
    }

    /**
     * syncCertAndSeal for a certificate login: userCertCN (the certificate's G) becomes the
     * certificate in use. When that certificate on this phone has expired or ends within
     * RENEWAL_DAYS, the login stops here: "com.msaar.certYanqi" (certG, certCN) offers the renewal.
     */
    public static void syncCertAndSeal2(Context context, boolean isCo, String passCode, String imei, String userCertCN) throws Exception {
        // Stored before the expiry check, so it stays set even when the login stops for renewal.
        SPUtils.setString("commonCert", userCertCN);
        ProviderManager certs = PDFApplication.getCertProviderManager();
        for (int i = 0; i < certs.getSignCertCount(); i++) {
            Cert cert = certs.getSignCert(i);
            // Every signing certificate carrying that subject value is checked, and the first one
            // near its end stops the login.
            if (userCertCN.equals(cert.getSubjectItem(7, 0))
                    && cert.getNotAfter().getTime() - System.currentTimeMillis() < RENEWAL_DAYS * 86400000L) {
                // setPackage keeps the broadcast within this app.
                context.sendBroadcast(new Intent("com.msaar.certYanqi").setPackage(context.getPackageName())
                        .putExtra("certG", userCertCN).putExtra("certCN", cert.getSubjectItem(0, 0)));
                throw new Exception("证书即将到期或已过期，请先延期");
            }
        }
        syncCertAndSeal(context, isCo, passCode, imei);
    }

    /** This phone's seals the authorisation list names, with the end date and granting company. */
    public static List<PDFSealModel> filterSealList(GetSealAuthListBean bean) {
        List<PDFSealModel> list = new ArrayList<>();
        // With no data or no authorisation list, the answer is an empty list.
        if (bean.getData() == null || bean.getData().getSealAuthList() == null) {
            return list;
        }
        List<IPDFSeal> seals = PDFApplication.getSealList();
        for (GetSealAuthListBean.DataBean.SealAuthListBean auth : bean.getData().getSealAuthList()) {
            if (auth.getSealDetailAuthList() == null) continue;
            for (GetSealAuthListBean.DataBean.SealAuthListBean.SealDetailAuthListBean detail : auth.getSealDetailAuthList()) {
                for (IPDFSeal seal : seals) {
                    // A seal without a serial number never matches. A seal named by several
                    // authorisations is added once for each, so the list can repeat it.
                    if (seal.getSerialNumber() != null && seal.getSerialNumber().equals(detail.getSealSn())) {
                        PDFSealModel model = new PDFSealModel();
                        model.setIpdfSeal(seal);
                        model.setAuthEnd(auth.getAuthEnd());
                        model.setCompanyName(auth.getCompanyName());
                        list.add(model);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Binds a newly installed certificate (and its encryption certificate) to the account for
     * this device.
     *
     * @param isCo a unit's certificate
     */
    public static void example(Context context, String passCode, String deviceId, Cert cert, boolean isCo) throws Exception {
        Cert encrypt = CertUtil.getEncryptCert(context, cert.getSubjectItem(7, 0));
        Map<String, String> params = new HashMap<>();
        params.put("passCode", passCode);
        params.put("signCertB64", cert.getCertB64());
        params.put("deviceType", Build.BRAND + " " + Build.MODEL);
        params.put("authSeal", "0");
        params.put("phoneDeviceSN", deviceId);
        // With no encryption certificate for that subject value, an empty jiamicert is sent.
        params.put("jiamicert", encrypt == null ? "" : encrypt.getCertB64());
        params.put("pfxBase64", "");
        String result = HttpUtil.httpClientPost(MyUrl.getInstance(context).bindingCertCnByPassCode(), params);
        BindCertBean bean = JSON.parseObject(result, BindCertBean.class);
        if (result.contains("html>") || bean.getStatus() != 0) {
            throw new Exception(result.contains("html>") ? "无法从后台拿到数据" : bean.getMsg());
        }
        // The certificate in use changes only after the backend accepts the binding.
        SPUtils.setString("commonCert", cert.getSubjectItem(7, 0));
    }

    /** Makes the seal on the seal server for the request's certificate and saves it to the account. */
    public static void newSealApplyBind(Activity activity, SealRequest request) throws Exception {
        JSONObject json = new JSONObject();
        json.put("certB64", request.getCertB64());
        json.put("sealB64", request.getSealB64());
        json.put("userType", request.isCompany() ? 1 : 0);
        json.put("sealName", request.getSealName());
        // Width and height are left out of the request when empty.
        if (!TextUtils.isEmpty(request.getSealWidth())) json.put("sealWidth", request.getSealWidth());
        if (!TextUtils.isEmpty(request.getSealHeight())) json.put("sealHeight", request.getSealHeight());
        // The answer is JSON with code, picture, sealSerialNumber and sealBase64. Any code other
        // than "0" stops here, before anything is saved to the account.
        JSONObject seal = new JSONObject(new GetSealByCertUtils(activity).CreateSeal(json.toString()));
        if (!"0".equals(seal.optString("code"))) {
            throw new Exception(seal.optString("msg"));
        }
        // Built only to read the subject value sent as certCN.
        Cert cert = Cert.Creator.create(activity, request.getCertB64());
        Map<String, String> params = new HashMap<>();
        params.put("passCode", request.getPassCode());
        params.put("sealName", request.getSealName());
        // Encoded here, and FormBody encodes form values again, so the backend still sees it
        // encoded after form decoding.
        params.put("picPath", URLEncoder.encode(seal.optString("picture"), "UTF-8"));
        params.put("sealType.id", request.getSealType());
        params.put("sealSN", seal.optString("sealSerialNumber"));
        params.put("sealBase64", seal.optString("sealBase64"));
        params.put("deviceSN", request.getDeviceSN());
        params.put("certCN", cert.getSubjectItem(7, 0));
        params.put("sealAuthId", request.getSealId());
        String result = HttpUtil.httpClientPost(MyUrl.getInstance(activity).saveSeal(), params);
        MainBean bean = JSON.parseObject(result, MainBean.class);
        if (result.contains("html>") || bean.getStatus() != 0) {
            throw new Exception(result.contains("html>") ? "无法从后台拿到数据" : bean.getMsg());
        }
    }

    /** A red personal seal image: the name inside a square frame. */
    public static Bitmap genSealBitmap(Context context, String name) {
        int size = 300;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(16);
        // The 16-pixel stroke is centred on a rectangle inset by 8, so its outer edge meets the
        // bitmap border (8 − 8 = 0, 292 + 8 = 300).
        canvas.drawRect(8, 8, size - 8, size - 8, paint);
        paint.setStyle(Paint.Style.FILL);
        String text = name == null ? "" : name;
        // The text size shrinks with the length: 3 characters give 80, and 1 character gives 240,
        // capped to 200. An empty name draws nothing.
        paint.setTextSize(Math.min(200f, 240f / Math.max(1, text.length())));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The ascent is negative and the descent positive, so this offset puts the middle of the
        // glyph box at the bitmap centre.
        canvas.drawText(text, size / 2f, size / 2f - (fm.ascent + fm.descent) / 2, paint);
        return bitmap;
    }

    /** Writes the bitmap as PNG to path (folders made as needed). */
    public static File saveBitmapToPNG(Context context, Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A new blank one-page (A4) PDF at path. */
    public static void copyNewPdf(Context context, String path) {
        // A write failure is only logged, so the caller cannot tell whether the file exists.
        try {
            writePdf(path, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Puts an example document in the file folder, for a first try at sealing. */
    public static void examplePDF(Activity activity) throws IOException {
        String path = Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/示例文档.pdf";
        // An existing example document is kept and never overwritten.
        if (!new File(path).exists()) {
            writePdf(path, "示例文档");
        }
    }

    private static void writePdf(String path, String text) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        PdfDocument document = new PdfDocument();
        // 595 × 842 points, at 72 points to the inch, is A4 (210 × 297 mm).
        PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, 1).create());
        if (text != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(24);
            // The baseline starts one inch (72 points) from the left edge and 120 points from the
            // top.
            page.getCanvas().drawText(text, 72, 120, paint);
        }
        document.finishPage(page);
        try (OutputStream out = new FileOutputStream(file)) {
            document.writeTo(out);
        } finally {
            // Closed even when writing fails.
            document.close();
        }
    }

    /**
     * Missing folders are made. Read and write failures are only logged.
     */
    public static void copyFile(File from, File to) {
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies a shared content stream to yizhengqian/temporary and answers the copy's file uri. */
    public static Uri saveSharedStream(Context context, Uri uri) throws IOException {
        String name = uri.getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            // With no last path segment, the copy gets a timestamp name ending in .pdf.
            name = System.currentTimeMillis() + ".pdf";
        }
        // Keeps only the part after the last '/', so the copy stays in the temporary folder. A
        // later share with the same name overwrites it.
        name = name.substring(name.lastIndexOf('/') + 1);
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/temporary/" + name);
        file.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            // ContentResolver can answer null instead of a stream. Try-with-resources skips
            // closing a null resource, so the check can sit inside the block.
            if (in == null) {
                throw new IOException("无法读取 " + uri);
            }
            copy(in, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Checks the document to open for sealing and adds the user's values the PDF screen needs
     * to seal and log (passCode, userId, commonCert); answers the request as a string.
     */
    public static String signPdf(Activity activity, JSONObject json) throws Exception {
        // A missing filePath throws a JSONException. The values below are added to the caller's
        // own object, and each defaults to "" when not stored.
        if (!new File(json.getString("filePath")).exists()) {
            throw new Exception("文件不存在");
        }
        json.put("passCode", SPUtils.getString("passCode", ""));
        json.put("userId", SPUtils.getString("userId", ""));
        json.put("commonCert", SPUtils.getString("commonCert", ""));
        return json.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // The loop ends only when read answers -1, the end of the stream.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}

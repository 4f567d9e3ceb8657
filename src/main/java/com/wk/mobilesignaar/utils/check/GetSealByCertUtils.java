/*
 * Creates a seal for a certificate through a seal server and returns a JSON string that describes
 * the issued seal. CreateSeal reads the input JSON into instance fields. The isUseCloud resource
 * then picks one of two paths. One is a single cloud post in addHscSeal. The other is a chain in
 * which getRandom fetches a random string and a cookie, interLogin logs in with an encrypted
 * ticket, and addSeal posts the seal request with the new cookie. Both paths parse the returned
 * seal as TX first and GM second, and report success as code "0" with the parsed seal fields. Only
 * the cloud path turns failures into code "1" JSON; the login path throws.
 */
package com.wk.mobilesignaar.utils.check;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.exception.CertException;
import com.quasadex.seseal.AesUtils;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.gm.seal.GMSealUtil;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.pelverix.pdf.reader.beans.SealRandomBean;
import com.pelverix.pdf.reader.http.HttpPostCookieUtil;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.utils.WKUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hold the inputs of the latest CreateSeal call, and the private methods read them, so
 * they only give meaningful results when reached through CreateSeal.
 */
public class GetSealByCertUtils {

    private Context mApplicationContext;
    private String certB64 = "";
    private int userType = 0;
    private String sealName = "";
    /**
     * Parsed from certB64 in CreateSeal; addSeal reads its subject items and validity dates from
     * it.
     */
    private Cert cert;
    private String sealB64 = "";
    /**
     * An empty string means no size was given. The cloud path then sends "40", and the login path
     * leaves the key out.
     */
    private String sealWidth = "";
    private String sealHeight = "";

    public GetSealByCertUtils(Context mApplicationContext) {
        this.mApplicationContext = mApplicationContext;
    }

    /**
     * Returns the JSON string built by the chosen path. The required keys are certB64, sealB64,
     * userType (an int) and sealName; a missing one raises JSONException, which becomes a generic
     * Exception, as does a CertException from parsing the certificate.
     */
    public String CreateSeal(String jsonStr) throws Exception {

        String ret = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            certB64 = jsonObject.getString("certB64");
            sealB64 = jsonObject.getString("sealB64");
            userType = jsonObject.getInt("userType");
            // The certificate is parsed before sealName is read, so a bad certificate fails first
            // even when sealName is also missing.
            cert = Cert.Creator.create(mApplicationContext, certB64);
            sealName = jsonObject.getString("sealName");
            // The sizes are only assigned when present, so a value from an earlier call on the
            // same instance stays when a later JSON leaves the key out.
            if (jsonObject.has("sealWidth"))
                sealWidth = jsonObject.getString("sealWidth");
            if (jsonObject.has("sealHeight"))
                sealHeight = jsonObject.getString("sealHeight");
            // Only the exact resource value "1" picks the cloud path; any other value goes through
            // the random, login and add chain.
            if ("1".equals(mApplicationContext.getResources().getString(R.string.isUseCloud))){
                ret=addHscSeal();
            }else {
                ret=getRandom();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Exception("JSON解析失败");
        } catch (CertException e) {
            e.printStackTrace();
            throw new Exception("证书操作异常");
        }
        return ret;
    }
    /**
     * Never throws a CertException to its caller; it catches it and returns code "1" with a
     * failure message, so every outcome here is a JSON string.
     */
    private String addHscSeal(){
        String ret="";


        try {
            // The certificate is parsed again from the same certB64 instead of reusing the cert
            // field.
            Cert tmpcert = Cert.Creator.create(mApplicationContext,certB64);

            Map<String, String> params = new HashMap<>();
            params.put("certB64",certB64);
            params.put("userName",tmpcert.getSubjectItem(7,0));
            params.put("userTypes",userType+"");
            params.put("sealName",sealName);
            params.put("sealOwner",tmpcert.getSubjectItem(0,0));
            // If either date fails to parse, the ParseException is only printed and the request
            // goes on. sealExprie may already be set when sealStart fails.
            try {
                params.put("sealExprie",WKUtils.BJTimeAfterYear(mApplicationContext));
                params.put("sealStart",WKUtils.BJTime(mApplicationContext));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            params.put("sealB64",sealB64);

            // Example: sealWidth "" sends "40", while sealWidth "60" sends "60".
            if (!TextUtils.isEmpty(sealWidth))
                params.put("sealWidth",sealWidth);
            else
                params.put("sealWidth","40");

            if (!TextUtils.isEmpty(sealHeight))
                params.put("sealHeight",sealHeight);
            else
                params.put("sealHeight","40");

            params.put("sealPicId","1110000");
            params.put("sealUnitCode","001236");


            // The base URL comes from the seal.hsc.url system property, falling back to the
            // HscCloudURL resource, with "/addSeal.do" appended.
            String result=  HttpPostCookieUtil.getHttp().HcspostRequset(mApplicationContext, System.getProperty("seal.hsc.url", mApplicationContext.getResources().getString(R.string.HscCloudURL))+"/addSeal.do",params);
            Log.e("cloud-login_新办",result);
            com.alibaba.fastjson.JSONObject resp=new com.alibaba.fastjson.JSONObject();

            // An empty response body gives code "1" without any attempt to parse it.
            if(!result.isEmpty()){
                String sealBase64 = JSON.parseObject(result).getString("sealB64");

                // A response without sealB64, or with an empty one, counts as a failed issue.
                if (sealBase64 == null || "".equals(sealBase64)) {
                    resp.put("code","1");
                    resp.put("msg","新办失败");
                    ret = resp.toString();
                } else {

                    try {
                        SealInfo sealinfo = null;
                        // Each format is parsed twice, once to test for null and once to keep the
                        // result. If neither TX nor GM parsing yields a seal, the exception
                        // message becomes the msg field.
                        if (new TXSealUtil().parseSeal(sealBase64) != null) {
                            sealinfo = new TXSealUtil().parseSeal(sealBase64);
                        } else {
                            if (new GMSealUtil().parseSeal(sealBase64) != null) {
                                sealinfo = new GMSealUtil().parseSeal(sealBase64);
                            } else {
                                throw new Exception("签章解析失败，未知的签章格式");
                            }
                        }
                        resp.put("code","0");
                        resp.put("msg","新办成功");
                        resp.put("version", sealinfo.getVersion());
                        resp.put("sealSerialNumber", sealinfo.getSealSerialNumber() + "");
                        resp.put("algorithmIdentifier", sealinfo.getAlgorithmIdentifier() + "");
                        resp.put("sealVersion", sealinfo.getSealVersion() + "");
                        resp.put("sealType", sealinfo.getSealType());
                        resp.put("sealIdentifier", sealinfo.getSealIdentifier());
                        resp.put("sealName", sealinfo.getSealName() + "");
                        resp.put("sealIssuer", sealinfo.getSealIssuer() + "");
                        resp.put("sealUser", sealinfo.getSealUser() + "");
                        resp.put("sealHolder", sealinfo.getSealHolder() + "");
                        resp.put("sealHolderPhone", sealinfo.getSealHolderPhone() + "");
                        resp.put("sealHolderId", sealinfo.getSealHolderId() + "");
                        resp.put("certBindingType", sealinfo.getCertBindingType());
                        resp.put("certBindingName", sealinfo.getCertBindingName() + "");
                        resp.put("certBindingValue", sealinfo.getCertBindingValue() + "");
                        resp.put("issuerTime", sealinfo.getIssuerTime().getTime() + "");
                        resp.put("width", sealinfo.getWidth());
                        resp.put("height", sealinfo.getHeight());
                        resp.put("pictureType", sealinfo.getPictureType() + "");
                        // picture carries the sealB64 image sent in the request, not anything
                        // taken from the parsed seal.
                        resp.put("picture", sealB64 + "");
                        resp.put("beginDate", sealinfo.getBeginDate().getTime() + "");
                        resp.put("endDate", sealinfo.getEndDate().getTime() + "");
                        resp.put("sealIssuerCertInfoDN", sealinfo.getSealIssuerCertInfoDN());
                        resp.put("sealIssuerCertInfoSN", sealinfo.getSealIssuerCertInfoSN() + "");
                        resp.put("sealIssuerCertInfoNotAfter", sealinfo.getSealIssuerCertInfoNotAfter().getTime() + "");
                        resp.put("cert", sealinfo.getCert() + "");
                        resp.put("sealMakerCert", sealinfo.getSealMakerCert() + "");
                        resp.put("tbSign", sealinfo.getTbSign());
                        resp.put("signedData", sealinfo.getSignedData());
                        resp.put("sealBase64", sealinfo.getSealBase64() + "");
                        ret = resp.toString();
                    } catch (com.alibaba.fastjson.JSONException e) {
                        e.printStackTrace();
                        resp.put("code","1");
                        resp.put("msg","JSON数据解析失败");
                        ret = resp.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        resp.put("code","1");
                        resp.put("msg",e.getMessage());
                        ret = resp.toString();
                    }
                }
            }else{
                resp.put("code","1");
                resp.put("msg","签章数据为空");
                ret = resp.toString();
            }

        } catch (CertException e) {
            e.printStackTrace();
            com.alibaba.fastjson.JSONObject resp=new com.alibaba.fastjson.JSONObject();
            resp.put("code","1");
            resp.put("msg","新办失败");
            ret = resp.toString();
        }

        return ret;

    }

    //签章获取随机数
    private String getRandom() throws Exception {
        // Makes a GET to the random URL, which comes from the seal.random.url property or the
        // SEALGETRANDOM resource. Any status other than 200 throws. The body is read as UTF-8
        // lines joined with no separators and parsed into SealRandomBean.
        String ret = "";
        String url = System.getProperty("seal.random.url", mApplicationContext.getString(R.string.SEALGETRANDOM));
        URL urlRequest = new URL(url);
        HttpURLConnection httpConn = (HttpURLConnection) urlRequest.openConnection();
        if (httpConn.getResponseCode() != 200) {
            throw new Exception("连接服务器异常");
        } else {
            // The session cookie is taken from this response so that the login request can present
            // it.
            String Cookie = getCookies(httpConn);
            StringBuffer lineStr = new StringBuffer();
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
            String line = null;
            while ((line = br.readLine()) != null) {
                lineStr.append(line);
            }

            br.close();
            httpConn.disconnect();
            SealRandomBean randomBean = JSON.parseObject(lineStr.toString(), SealRandomBean.class);
            // The ticket is the certG resource, an underscore and the server's random string, then
            // AES-encrypted before it is sent.
            String loginTicket = mApplicationContext.getString(R.string.certG)
                    + "_" + randomBean.getRandomString();
            String EncryptedLoginTicket = AesUtils.encrypttoStr(loginTicket, "YOUR_SEAL_SERVICE_AES_KEY");
            ret = interLogin(EncryptedLoginTicket, Cookie);
        }

        return ret;
    }

    //签章登录
    private String interLogin(String encryptedLoginTicket, String cookie) throws Exception {
        // Every failure in here, including the exceptions thrown on purpose, is logged and
        // replaced by one login exception, so callers cannot tell the causes apart.
        String ret = "";
        try {
            String urlserverlogin = System.getProperty("seal.login.url", mApplicationContext.getString(R.string.SEALLOGIN))
                    + "?encryptedLoginTicket=" + encryptedLoginTicket;
            URL httpurlLogin = new URL(urlserverlogin);
            HttpURLConnection httpLogin = (HttpURLConnection) httpurlLogin.openConnection();
            // Sends the cookie from getRandom with the login request.
            httpLogin.setRequestProperty("Cookie", cookie);

            if (httpLogin.getResponseCode() != 200) {
                throw new Exception("连接服务器异常");
            } else {
                //获取cookie
                String Cookie = getCookies(httpLogin);
                // Login counts as successful only when the Result-Code header equals "0". A
                // missing header makes equals throw, and that also ends in the generic login
                // exception.
                String ResultCode = httpLogin.getHeaderField("Result-Code");
                Log.e("wkResultCode", "==" + ResultCode);
                if (ResultCode.equals("0")) {
                    httpLogin.disconnect();
                    // addSeal receives the cookie from the login response, not the one from
                    // getRandom.
                    ret = addSeal(Cookie);
                } else {
                    // On a nonzero result code the body is read only to log it, and then the
                    // request fails.
                    StringBuffer lineStr = new StringBuffer();
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpLogin.getInputStream(), "UTF-8"));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        lineStr.append(line);
                    }
                    Log.e("wkBuffer", lineStr.toString());
                    br.close();
                    httpLogin.disconnect();
                    throw new Exception("连接服务器异常");
                }

            }

        } catch (Exception e) {
            Log.e("wkInterLoginException", e.toString());
            throw new Exception("登录签章服务器异常");
        }
        return ret;
    }

    //签章制章
    private String addSeal(String cookie) throws Exception {
        // Posts the seal request with the login cookie. The form key here is userType, while the
        // cloud path uses userTypes.
        Map<String, String> params = new HashMap<>();
        params.put("certB64", certB64);
        params.put("sealB64", sealB64);
        params.put("sealName", sealName);
        params.put("userType", userType + "");
        params.put("userName", cert.getSubjectItem(7, 0));
        params.put("sealOwner", cert.getSubjectItem(0, 0));
        // The certificate's validity times go in first as epoch milliseconds. The lines below
        // replace them with the utility's dates and keep them only if that parsing throws.
        params.put("sealStart", cert.getNotBefore().getTime() + "");
        params.put("sealExprie", cert.getNotAfter().getTime() + "");
        if (!TextUtils.isEmpty(sealWidth) && sealWidth != null)
            params.put("sealWidth", sealWidth);
        if (!TextUtils.isEmpty(sealHeight) && sealHeight != null)
            params.put("sealHeight", sealHeight);
        try {
            params.put("sealExprie", WKUtils.BJTimeAfterYear(mApplicationContext));
            params.put("sealStart", WKUtils.BJTime(mApplicationContext));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The URL comes from the seal.addseal.url property or the SEALADDSEAL resource.
        String resp = HttpPostCookieUtil.getHttp().postRequset(mApplicationContext, System.getProperty("seal.addseal.url", mApplicationContext.getString(R.string.SEALADDSEAL)), params, cookie);

        Log.e("wkresp", resp);
        // A plain substring test on the raw response; any body without the text sealB64 counts as
        // a failed issue.
        if (!resp.contains("sealB64")) {
            throw new Exception("新办失败");
        } else {
            JSONObject ret = new JSONObject();
            try {
                String sealBase64 = new JSONObject(resp).getString("sealB64");
                // A seal that is not in the TX format is parsed as a GM seal, as on the cloud path.
                SealInfo sealinfo = new TXSealUtil().parseSeal(sealBase64);
                if (sealinfo == null) sealinfo = new GMSealUtil().parseSeal(sealBase64);
                ret.put("code","0");
                ret.put("msg","新办成功");
                ret.put("version", sealinfo.getVersion());
                ret.put("sealSerialNumber", sealinfo.getSealSerialNumber() + "");
                ret.put("algorithmIdentifier", sealinfo.getAlgorithmIdentifier() + "");
                ret.put("sealVersion", sealinfo.getSealVersion() + "");
                ret.put("sealType", sealinfo.getSealType());
                ret.put("sealIdentifier", sealinfo.getSealIdentifier());
                ret.put("sealName", sealinfo.getSealName() + "");
                ret.put("sealIssuer", sealinfo.getSealIssuer() + "");
                ret.put("sealUser", sealinfo.getSealUser() + "");
                ret.put("sealHolder", sealinfo.getSealHolder() + "");
                ret.put("sealHolderPhone", sealinfo.getSealHolderPhone() + "");
                ret.put("sealHolderId", sealinfo.getSealHolderId() + "");
                ret.put("certBindingType", sealinfo.getCertBindingType());
                ret.put("certBindingName", sealinfo.getCertBindingName() + "");
                ret.put("certBindingValue", sealinfo.getCertBindingValue() + "");
                ret.put("issuerTime", sealinfo.getIssuerTime().getTime() + "");
                ret.put("width", sealinfo.getWidth());
                ret.put("height", sealinfo.getHeight());
                ret.put("pictureType", sealinfo.getPictureType() + "");
                // As on the cloud path, picture echoes the image sent in the request.
                ret.put("picture", sealB64 + "");
                ret.put("beginDate", sealinfo.getBeginDate().getTime() + "");
                ret.put("endDate", sealinfo.getEndDate().getTime() + "");
                ret.put("sealIssuerCertInfoDN", sealinfo.getSealIssuerCertInfoDN());
                ret.put("sealIssuerCertInfoSN", sealinfo.getSealIssuerCertInfoSN() + "");
                ret.put("sealIssuerCertInfoNotAfter", sealinfo.getSealIssuerCertInfoNotAfter().getTime() + "");
                ret.put("cert", sealinfo.getCert() + "");
                ret.put("sealMakerCert", sealinfo.getSealMakerCert() + "");
                ret.put("tbSign", sealinfo.getTbSign());
                ret.put("signedData", sealinfo.getSignedData());
                ret.put("sealBase64", sealinfo.getSealBase64() + "");
                return ret.toString();

            } catch (JSONException e) {
                e.printStackTrace();
                throw new Exception("JSON数据解析失败");
            }
        }
    }

    /**
     * 获取cookie
     */
    private static String getCookies(HttpURLConnection conn) {
        // Scans the header keys from index 1 until a null key and keeps only the last Set-Cookie
        // header, cut at its first semicolon. Example: "JSESSIONID=abc; Path=/" gives
        // "JSESSIONID=abc", a header with no semicolon is kept whole, and a response with no
        // Set-Cookie gives "".
        String cookieVal = "";
        String key = null;
        for (int i = 1; (key = conn.getHeaderFieldKey(i)) != null; i++) {
            if (key.equalsIgnoreCase("set-cookie")) {
                String ret = conn.getHeaderField(i);
                int end = ret.indexOf(";");
                cookieVal = end >= 0 ? ret.substring(0, end) : ret;
            }
        }
        return cookieVal;
    }
}

/*
 * Sends HTTP requests asynchronously through the shared client from HttpUtils. Plain POST and GET
 * helpers send requests as given, while cloud variants attach a bearer token. The cloud variants
 * read the token and its expiry time through TokenUtils. When the token is missing or expired,
 * they hand off to a token fetch that posts client credentials to the cloud token address. The
 * fetch stores the new token and expiry, then calls the same cloud method again to send the
 * original request. Outcomes reach the caller only through the supplied MOkCallBack.
 */
package com.wk.mobilesignaar.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.quasadex.base.server.TokenUtils;
import com.wk.mobilesignaar.R;

import java.util.Date;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtils {
    /**
     * Returns immediately after queuing the request; the response or error arrives later on
     * myCallBack.
     */
    public static void MyPost(RequestBody requestBody,String url, MOkCallBack myCallBack){
       Request request = new Request.Builder()
               .url(url)
               .post(requestBody)
               .build();
       HttpUtils.getInstance().newCall(request).enqueue(myCallBack);
   }

    public static void MyGet(String url, MOkCallBack myCallBack){
        Request request = new Request.Builder()
                .url(url)
                .build();
        HttpUtils.getInstance().newCall(request).enqueue(myCallBack);
    }

    /**
     * GET counterpart of MyPostCloud. It reuses the stored token while valid and otherwise goes
     * through GetTokenGet, which re-enters this method.
     */
    public static  void MyGetCloudNew(Context context,String url,MOkCallBack myCallBack){
        Request.Builder builder = new Request.Builder();
        String token = TokenUtils.getString(context,"token","");
        if (TokenUtils.getString(context,"token","").isEmpty()){//token为空进行token请求
            GetTokenGet(context,url,myCallBack);
        }else {
            // Holds an absolute time in milliseconds written by the token fetch, not a duration.
            // When nothing is stored it defaults to 0, which is always in the past and forces a
            // fetch.
            long expirTime = TokenUtils.getLong(context,"expires_in",0);
            Date date = new Date();
            if (expirTime>date.getTime()){//是否在有效期
                token = "Bearer " + token;
                builder.addHeader("Authorization",token);
                Request request = builder
                        .url(url)
                        .build();
                HttpUtils.getInstance().newCall(request).enqueue(myCallBack);
            }else {
                GetTokenGet(context,url,myCallBack);
            }
        }

    }

    /*对接云平台接口公共方法：token为空或已过期时先获取token，再补发请求*/
    public static  void MyPostCloud(Context context, RequestBody formBody, String url, MOkCallBack myCallBack){
        // The caller's formBody is attached only to the final request. If a fetch happens first,
        // it is carried through to the retry unchanged.
        Request.Builder builder = new Request.Builder();
        String token = TokenUtils.getString(context,"token","");
        if (TokenUtils.getString(context,"token","").isEmpty()){//token为空进行token请求
            GetTokenPost(context,formBody,url,myCallBack);
        }else {
            long expirTime = TokenUtils.getLong(context,"expires_in",0);
            Date date = new Date();
            if (expirTime>date.getTime()){//是否在有效期
                token = "Bearer " + token;
                builder.addHeader("Authorization",token);
                Request request = builder
                        .url(url)
                        .post(formBody)
                        .build();
                HttpUtils.getInstance().newCall(request).enqueue(myCallBack);
            }else {
                GetTokenPost(context,formBody,url,myCallBack);
            }
        }
    }

    /*
     * 获取token，请求头 Authorization:Basic {Base64("{clientId}:{clientSecret}")}
     * */
    public static void GetTokenPost(Context context, RequestBody formBody,String url, MOkCallBack myCallBack){

        // Client-credentials grant with scope all, independent of the caller's body.
        FormBody body = new FormBody.Builder()
                .add("grant_type", "client_credentials")
                .add("scope", "all")
                .build();
        String clientId = context.getResources().getString(R.string.cloudAppKey);
        String clientSecret = context.getResources().getString(R.string.cloudAppSecret);
        // Id and secret are joined with a colon and Base64-encoded with NO_WRAP so no line
        // terminator enters the header; id abc and secret xyz give Basic YWJjOnh5eg==.
        String authorization = clientId + ":" + clientSecret;
        byte[] authbytes = authorization.getBytes();
        authorization = Base64.encodeToString(authbytes,Base64.NO_WRAP);
        Request request = new Request.Builder()
                .url(MyUrl.getInstance(context).getAccessToken())
                .addHeader("Authorization","Basic " + authorization)
                .post(body)
                .build();
        HttpUtils.getInstance().newCall(request).enqueue(new MOkCallBack() {
            @Override
            public void onSuccess(String json) {
                // A reply containing html> is treated as an error page and fails at once, before
                // any parsing.
                if(json.contains("html>")){
                    myCallBack.onFailure(new Throwable("获取token失败"));
                    return;
                }
                if (!TextUtils.isEmpty(json)){
                    try {
                        JSONObject jsons = new JSONObject(json);
                        String token = jsons.optString("access_token","");
                        // getLong throws JSONException if expires_in is missing or not a number,
                        // ending in the catch below. A missing access_token instead becomes empty
                        // and is rejected further down.
                        long expiresIn = jsons.getLong("expires_in");
                        Date date = new Date();
                        // Multiplies the lifetime by 999 and adds the current time. An expires_in
                        // of 3600 gives now plus 3,596,400 ms, just under an hour.
                        expiresIn = expiresIn*999+date.getTime(); //换算为过期时间点
                        if (!TextUtils.isEmpty(token)){
                            // Both values are stored before the retry, because the retry reads
                            // them back to decide whether to fetch again.
                            TokenUtils.setLong(context,"expires_in",expiresIn);
                            TokenUtils.setString(context,"token",token);
                            // The original body, address and callback go out again, now with the
                            // new bearer token.
                            MyPostCloud(context,formBody,url,myCallBack); //补发请求
                        }else {
                            Toast.makeText(context,"获取token失败",Toast.LENGTH_LONG).show();
                            myCallBack.onFailure(new Throwable("获取token失败"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        myCallBack.onFailure(new Throwable("获取token失败"));
                    }
                }else {
                    myCallBack.onFailure(new Throwable("获取token失败"));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // If the token request itself fails, the caller gets that error and the original
                // request is never sent.
                myCallBack.onFailure(throwable);
            }
        });
    }


    /**
     * Same token fetch as GetTokenPost, except the retry goes through MyGetCloudNew with no body.
     */
    public static void GetTokenGet(Context context, String url, MOkCallBack myCallBack){

        FormBody body = new FormBody.Builder()
                .add("grant_type", "client_credentials")
                .add("scope", "all")
                .build();
        String clientId = context.getResources().getString(R.string.cloudAppKey);
        String clientSecret = context.getResources().getString(R.string.cloudAppSecret);
        String authorization = clientId + ":" + clientSecret;
        byte[] authbytes = authorization.getBytes();
        authorization = Base64.encodeToString(authbytes,Base64.NO_WRAP);
        Request request = new Request.Builder()
                .url(MyUrl.getInstance(context).getAccessToken())
                .addHeader("Authorization","Basic " + authorization)
                .post(body)
                .build();
        HttpUtils.getInstance().newCall(request).enqueue(new MOkCallBack() {
            @Override
            public void onSuccess(String json) {
                if(json.contains("html>")){
                    myCallBack.onFailure(new Throwable("获取token失败"));
                    return;
                }
                if (!TextUtils.isEmpty(json)){
                    try {
                        JSONObject jsons = new JSONObject(json);
                        String token = jsons.optString("access_token","");
                        long expiresIn = jsons.getLong("expires_in");
                        Date date = new Date();
                        expiresIn = expiresIn*999+date.getTime(); //换算为过期时间点
                        if (!TextUtils.isEmpty(token)){
                            TokenUtils.setLong(context,"expires_in",expiresIn);
                            TokenUtils.setString(context,"token",token);
                            MyGetCloudNew(context,url,myCallBack); //补发请求
                        }else {
                            Toast.makeText(context,"获取token失败",Toast.LENGTH_LONG).show();
                            myCallBack.onFailure(new Throwable("获取token失败"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        myCallBack.onFailure(new Throwable("获取token失败"));
                    }
                }else {
                    myCallBack.onFailure(new Throwable("获取token失败"));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                myCallBack.onFailure(throwable);
            }
        });
    }
}

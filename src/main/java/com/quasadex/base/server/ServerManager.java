/*
 * Shared client for the seal, certificate, token and face-compare server endpoints. Callers first
 * get the single instance through getManager, which sets the Context and base URL. Each endpoint
 * method then builds a full URL from the base URL and a fixed path. For GETs it appends the
 * request's own UrlParam string. The call goes through one lazily created HttpHandler, doGet for
 * GETs and doPost with the request as body for POSTs. The returned object is cast to JSONObject or
 * JSONArray and handed to the matching response class's static parse.
 */
package com.quasadex.base.server;

import android.content.Context;
import android.util.Log;

import com.quasadex.base.server.request.GetFaceCompareRequest;
import com.quasadex.base.server.request.GetInstallCodeRequest;
import com.quasadex.base.server.request.GetKeyAndSealRequest;
import com.quasadex.base.server.request.GetKeyRequest;
import com.quasadex.base.server.request.GetSealConfigRequest;
import com.quasadex.base.server.request.GetSealRequest;
import com.quasadex.base.server.request.InvalidSealRequest;
import com.quasadex.base.server.request.ModifyPasswordRequest;
import com.quasadex.base.server.request.UrlParam;
import com.quasadex.base.server.request.qz.GetInstallByCertRequest;
import com.quasadex.base.server.request.qz.GetSealListRequest;
import com.quasadex.base.server.request.qz.GetSealStatusRequest;
import com.quasadex.base.server.request.qz.GetTokenRequest;
import com.quasadex.base.server.request.qz.LogRequest;
import com.quasadex.base.server.request.qz.LoginRequest;
import com.quasadex.base.server.request.qz.VerifyCertDetailRequest;
import com.quasadex.base.server.request.qz.VerifyCertRequest;
import com.quasadex.base.server.request.qz.VerifySealDetailRequest;
import com.quasadex.base.server.request.qz.VerifySealRequest;
import com.quasadex.base.server.request.qz.getTSRequest;
import com.quasadex.base.server.response.GetFaceCompareResponse;
import com.quasadex.base.server.response.GetInstallCodeResponse;
import com.quasadex.base.server.response.GetInvalidSealResponse;
import com.quasadex.base.server.response.GetKeyAndSealResponse;
import com.quasadex.base.server.response.GetKeyResponse;
import com.quasadex.base.server.response.GetRandomResponse;
import com.quasadex.base.server.response.GetSealConfigResponse;
import com.quasadex.base.server.response.GetSealListResponse;
import com.quasadex.base.server.response.GetSealResponse;
import com.quasadex.base.server.response.GetSealStatusResponse;
import com.quasadex.base.server.response.GetTimeResponse;
import com.quasadex.base.server.response.GetTokenResponse;
import com.quasadex.base.server.response.ModifyPasswordResponse;
import com.quasadex.base.server.response.VerifyCertDetailResponse;
import com.quasadex.base.server.response.VerifyCertResponse;
import com.quasadex.base.server.response.VerifySealDetailResponse;
import com.quasadex.base.server.response.VerifySealResponse;
import com.quasadex.base.server.response.getTSResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerManager {

    /**
     * Created eagerly and shared by every caller; getManager hands out this same instance each
     * time.
     */
    private static ServerManager manager = new ServerManager();

    /**
     * Built on the first call to getHandler and reused for all later requests, shutdown and
     * closeClient.
     */
    private HttpHandler handler;

    private Context context;

    /**
     * Prefix for every endpoint. It is joined with no separator, so each path passed in carries
     * its own leading slash.
     */
    private String baseURL;

    private ServerManager(){}

    public Context getContext(){
        return context;
    }

    public void setContext(Context context){
        this.context = context;
    }

    public String getBaseUrl(){
        return baseURL;
    }

    public void setBaseUrl(String url){
        this.baseURL = url;
    }

    /**
     * Lazy creation captures the Context present at the first call. A later setContext does not
     * reach a handler that already exists.
     */
    private HttpHandler getHandler(){
        if(handler == null){
            handler = new HttpHandler(getContext());
        }
        return handler;
    }

    private String getAbsoluteUrl(String url){
        return getBaseUrl() + url;
    }
    /**
     * Face endpoints use their own prefix: "match" becomes base + "/face/v1/api/faces/match".
     */
    private String getFaceUrl(String url){return getBaseUrl() + "/face/v1/api/faces/" + url;}
    /**
     * Whatever getParam returns is placed directly after the path. The declared
     * UnsupportedEncodingException comes from building that parameter string.
     */
    private String getAbsoluteUrl(String url, UrlParam param) throws UnsupportedEncodingException {
        return getBaseUrl() + url + param.getParam();
    }

    private void debug(String message){
        Log.d("ServerManager", message);
    }
    /**
     * Goes through getHandler, so calling this before any request first builds a handler only to
     * shut it down.
     */
    public void shutdown(){
        getHandler().shutdownHttp();
    }

    public void closeClient(){
        getHandler().closeClient();
    }
    /**
     * GET pattern used by most endpoints: the cast assumes a JSON object. Any other result type
     * fails with ClassCastException before parse runs.
     */
    public GetKeyAndSealResponse getKeyAndSeal(GetKeyAndSealRequest request) throws UnsupportedEncodingException, ResponseDataException, HttpException, ServerResponseException{
        JSONObject json = (JSONObject) getHandler().doGet(getAbsoluteUrl("/getKeyAndSeal.do", request));
        return GetKeyAndSealResponse.parse(json);
    }

    public GetKeyResponse getKey(GetKeyRequest request) throws UnsupportedEncodingException, ResponseDataException, HttpException, ServerResponseException{
        Object obj = getHandler().doGet(getAbsoluteUrl("/getKey.do", request));
        // Logs the raw response at error level before the cast.
        Log.e("obj+++", ""+obj.toString());
        JSONObject json = (JSONObject) obj;
        return GetKeyResponse.parse(json);
    }

    public GetInvalidSealResponse invalidSeal(InvalidSealRequest request) throws UnsupportedEncodingException, HttpException, ServerResponseException, ResponseDataException {
        JSONObject json = (JSONObject)getHandler().doGet(getAbsoluteUrl("/invalidSeal.do", request));
        return GetInvalidSealResponse.parse(json);
    }

    /**
     * The response body is discarded; only failures raised by doGet reach the caller.
     */
    public void getInstallCode(GetInstallCodeRequest request) throws UnsupportedEncodingException, HttpException, ServerResponseException, ResponseDataException{
        getHandler().doGet(getAbsoluteUrl("/msgCode.do", request));
    }

    public GetRandomResponse getRandom() throws ResponseDataException, HttpException, ServerResponseException {
        JSONObject json = (JSONObject) getHandler().doGet(getAbsoluteUrl("/getRandom.do"));
        return GetRandomResponse.parse(json);
    }

    /**
     * Overload selected by request type; it POSTs the request and returns only the install code
     * taken from the parsed response.
     */
    public String getInstallCode(final GetInstallByCertRequest request) throws Exception{
        JSONObject obj = (JSONObject) getHandler().doPost(getAbsoluteUrl("/userCertCode.do"), request);
        GetInstallCodeResponse response = GetInstallCodeResponse.parse(obj);
        return response.getInstallCode();
    }

    /**
     * Result is ignored, so success means only that doPost did not throw.
     */
    public void login(LoginRequest request) throws  ServerResponseException, ResponseDataException, HttpException{
        getHandler().doPost(getAbsoluteUrl("/login.do"), request);
    }
    public void LogToServer(LogRequest request) throws Exception{
        getHandler().doPost(getAbsoluteUrl("/doLog.do"), request);
    }

    public GetSealListResponse getSealList(GetSealListRequest request) throws UnsupportedEncodingException, ResponseDataException, HttpException, ServerResponseException{
        // Unlike the others, this endpoint is expected to answer with a top-level JSON array.
        JSONArray array = (JSONArray)getHandler().doGet(getAbsoluteUrl("/getSealList.do", request));

        return GetSealListResponse.parse(array);
    }

    public GetFaceCompareResponse compare(GetFaceCompareRequest request) throws  ServerResponseException, ResponseDataException, HttpException{
        // Posts to the face-compare prefix rather than the base-URL endpoints.
        JSONObject object = (JSONObject) (getHandler().doPost(getFaceUrl("match"), request));

        return GetFaceCompareResponse.parse(object);
    }

    public GetSealResponse getSeal(GetSealRequest request) throws HttpException, ServerResponseException, ResponseDataException, IOException{
        JSONObject json = (JSONObject) getHandler().doGet(getAbsoluteUrl("/getSeal.do", request));
        return GetSealResponse.parse(json);
    }

    public ModifyPasswordResponse setPassword(ModifyPasswordRequest request) throws UnsupportedEncodingException, HttpException, ServerResponseException, ResponseDataException{
        JSONObject json = (JSONObject) getHandler().doPost(getAbsoluteUrl("/modifyKeyPass.do"), request);
        return ModifyPasswordResponse.parse(json);
    }

    /**
     * Every exception, including HTTP failures and a cast or parse error, is turned into
     * ServerResponseException code 2 with the same fixed message after printing the stack trace.
     */
    public GetSealStatusResponse getSealStatus(GetSealStatusRequest request) throws ServerResponseException{
        Object obj;
        try {
            obj = getHandler().doGet(getAbsoluteUrl("/getSealStatus.do", request));

            // Rebuilding from toString accepts either a JSONObject or its string form from the
            // handler.
            JSONObject json = new JSONObject(obj.toString());
            return GetSealStatusResponse.parse(json);
        }catch (Exception e){
            e.printStackTrace();
            throw new ServerResponseException(2, "解析JSON数据失败");
        }
    }

    /**
     * Only JSONException is mapped to code 2 here; HTTP, IO and data exceptions propagate
     * unchanged.
     */
    public GetSealConfigResponse getSealConfig(GetSealConfigRequest request) throws HttpException, ServerResponseException, ResponseDataException, IOException{
        Object obj;
        try {
            // Same re-parse-from-string approach as getSealStatus.
            obj = getHandler().doGet(getAbsoluteUrl("/getConfig.do", request));

            JSONObject json = new JSONObject(obj.toString());
            return GetSealConfigResponse.parse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ServerResponseException(2, "解析JSON数据失败");
        }
    }

    public VerifySealResponse verifySeal(VerifySealRequest request) throws Exception{
        JSONObject obj = (JSONObject) getHandler().doPost(getAbsoluteUrl("/verifySeal.do"), request);
        return VerifySealResponse.parse(obj);
    }

    public VerifySealDetailResponse verifySealDetail(VerifySealDetailRequest request) throws  ServerResponseException, ResponseDataException, HttpException{
        JSONObject obj = (JSONObject)getHandler().doPost(getAbsoluteUrl("/verifySealDetail.do"), request);
        return VerifySealDetailResponse.parse(obj);
    }


    public VerifyCertDetailResponse verifyCertDetail(VerifyCertDetailRequest request) throws  ServerResponseException, ResponseDataException, HttpException{
        JSONObject obj = (JSONObject)getHandler().doPost(getAbsoluteUrl("/verifyCertDetail.do"), request);
        return VerifyCertDetailResponse.parse(obj);
    }

    public VerifyCertResponse verifyCert(VerifyCertRequest request) throws  Exception{
        JSONObject obj = (JSONObject)getHandler().doPost(getAbsoluteUrl("/verifyCert.do"), request);
        return  VerifyCertResponse.parse(obj);
    }
    /**
     * POST with the request as body; the reply must be a JSON object.
     */
    public getTSResponse getTS(getTSRequest request) throws  Exception{
        JSONObject obj = (JSONObject)getHandler().doPost(getAbsoluteUrl("/getTS.do"), request);
        return  getTSResponse.parse(obj);
    }
    /**
     * Parameterless GET; like getRandom it takes no UrlParam.
     */
    public GetTimeResponse getTime() throws  Exception{
        JSONObject obj = (JSONObject)getHandler().doGet(getAbsoluteUrl("/getTime.do"));
        return  GetTimeResponse.parse(obj);
    }

    /**
     * The handler receives the bare base URL, not a full endpoint, and builds the token call
     * itself.
     */
    public GetTokenResponse getToken(final GetTokenRequest request) throws ServerResponseException, ResponseDataException, HttpException{
        JSONObject obj = (JSONObject) getHandler().getToken(getBaseUrl(), request);
        return GetTokenResponse.parse(obj);
    }

    /**
     * Callback shape for an action that maps a request to a response and may throw any exception.
     */
    interface AutoLoginAction<Request, Response>{
        Response doAction(Request request) throws Exception;
    }

    /**
     * Each call overwrites the Context and URL on the shared instance, so the latest caller's
     * values apply to every holder. An already built handler keeps the Context it was made with.
     */
    public static ServerManager getManager(Context context, String baseUrl){
        manager.setContext(context);
        manager.setBaseUrl(baseUrl);
        return manager;
    }
}

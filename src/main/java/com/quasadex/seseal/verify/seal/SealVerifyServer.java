/*
 * Verifies a seal by posting it to a remote server, whose base URL and timeout come from Config.
 * verify posts to the verifySeal endpoint. A Result-Code header of "0" becomes a Result built from
 * the JSON body's code and msg; any other code raises the body's errorMessage. verifyDetail posts
 * the item mask to the verifySealDetail endpoint and maps each keyed JSON entry to a ResultDetail
 * with a local code and message. Registered items are ignored, so the server performs every check.
 */
package com.quasadex.seseal.verify.seal;

import com.quasadex.seseal.Config;
import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.TXHostnameVerifier;
import com.quasadex.seseal.TXX509TrustManager;
import com.quasadex.seseal.verify.result.Result;
import com.quasadex.seseal.verify.result.ResultDetail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import net.sf.json.JSONObject;

public class SealVerifyServer implements ISealVerify {

	@Override
	public void addVerifyItem(ISealVerifyItem item) {
		//留空
	}

	/**
	 * Returns the server's Result when the header is "0". For any other header it throws the
	 * body's errorMessage, or returns null when the body has none.
	 */
	private Result verify(String seal, Date time,int type) throws Exception {
		URL u = null;
		HttpURLConnection connection = null;
		OutputStream outStrm = null;
		InputStream inStrm =null;
		BufferedReader reader = null;
		String resultCode=null;
		String errorMessage = null;
		try {
			u = new URL(Config.getProperty("seal.server.url") + "/interface/verifySeal.do");
			connection = (HttpURLConnection) u.openConnection();
			// For https URLs the connection uses a TLS context built with TXX509TrustManager and
			// TXHostnameVerifier instead of the JVM defaults.
			if(Config.getProperty("seal.server.url").startsWith("https")){
				SSLContext sslcontext = SSLContext.getInstance("TLS");
				sslcontext.init(null, new TrustManager[]{new TXX509TrustManager()}, new SecureRandom());  
				((HttpsURLConnection)connection).setSSLSocketFactory(sslcontext.getSocketFactory());
				((HttpsURLConnection)connection).setHostnameVerifier(new TXHostnameVerifier());
			}
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			// The same configured value, in milliseconds, is used for both the connect and read
			// timeouts. A non-numeric value throws NumberFormatException, which the catch below
			// wraps.
			connection.setConnectTimeout(new Integer(Config.getProperty("seal.verifier.timeout")));
			connection.setReadTimeout(new Integer(Config.getProperty("seal.verifier.timeout")));

			connection.connect();

			outStrm = connection.getOutputStream();

			// Form body: seal is URL-encoded, and time is sent in whole seconds by integer
			// division of epoch milliseconds, so 1500 ms becomes 1. Every character is ASCII after
			// encoding, so getBytes leaves the body unchanged.
			outStrm.write(("seal=" + URLEncoder.encode(seal, "UTF-8") + "&time=" + time.getTime() / 1000+"&type="+type).getBytes());
			outStrm.flush();
			outStrm.close();
			// Reading the header after the body is written makes the connection fetch the
			// response.
			resultCode = connection.getHeaderField("Result-Code");
			
			 inStrm = connection.getInputStream();
			 reader = new BufferedReader(new InputStreamReader(inStrm, "utf-8"));
			
			StringBuffer out2 = new StringBuffer();
			String sCurrentLine;
			while ((sCurrentLine = reader.readLine()) != null){
				out2.append(sCurrentLine);
			}
			if(resultCode.equals("0")){
				String message = (String) JSONObject.fromObject(out2.toString()).get("msg");
				// The code goes through String.valueOf before parseInt, so a JSON number and a
				// numeric string give the same int.
				String code = String.valueOf(JSONObject.fromObject(out2.toString()).get("code"));
				return new Result(Integer.parseInt(code), message);
			}else{
				// A non-zero header keeps the message so that it is thrown after cleanup rather
				// than returned.
				errorMessage = (String) JSONObject.fromObject(out2.toString()).get("errorMessage");
			};
		} catch (MalformedURLException ex) {
			throw new Exception(ex);
		} catch (Exception ex) {
			throw new Exception(ex);
		} finally {
			try {
				if((null != outStrm)) {
					outStrm.flush();
					outStrm.close();
				}
				if(null != inStrm)
					inStrm.close();
				if(null != reader)
					reader.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// The connection is disconnected only when no server error message was captured.
			if(null == errorMessage && null != connection)
				connection.disconnect();
		}
		//服务器返回的错误信息直接抛出，无错误信息时返回null
		if(null != errorMessage)
			throw new Exception(errorMessage);
		return null;
	}

	/**
	 * Unlike verify, a non-zero header is thrown inside the try. It is therefore printed and
	 * rethrown without wrapping, and the connection is always disconnected.
	 */
	private List<ResultDetail> verifyDetail(String seal, Date time, int item,int type) throws Exception {
		
		List<ResultDetail> res = new ArrayList<ResultDetail>();
		URL u = null;
		HttpURLConnection connection = null;
		OutputStream outStrm = null;
		BufferedReader reader = null;
		InputStream inStrm = null;
		try {
			u = new URL(Config.getProperty("seal.server.url") + "/interface/verifySealDetail.do");
			connection = (HttpURLConnection) u.openConnection();
			if(Config.getProperty("seal.server.url").startsWith("https")){
				SSLContext sslcontext = SSLContext.getInstance("TLS");
				sslcontext.init(null, new TrustManager[]{new TXX509TrustManager()}, new SecureRandom());  
				((HttpsURLConnection)connection).setSSLSocketFactory(sslcontext.getSocketFactory());
				((HttpsURLConnection)connection).setHostnameVerifier(new TXHostnameVerifier());
			}
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(new Integer(Config.getProperty("seal.verifier.timeout")));
			connection.setReadTimeout(new Integer(Config.getProperty("seal.verifier.timeout")));

			connection.connect();

			outStrm = connection.getOutputStream();
			String output = new String();
			;
			
			// Same body as verify plus the items mask. The server answers with one JSON entry per
			// checked bit.
			outStrm.write(("seal=" + URLEncoder.encode(seal, "UTF-8") + "&time=" + time.getTime() / 1000 + "&items=" + item+"&type="+type).getBytes());
			
			outStrm.flush();
			outStrm.close();
			
			String resultCode = connection.getHeaderField("Result-Code");
			inStrm = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(inStrm, "utf-8"));
			
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			
			JSONObject resObj = JSONObject.fromObject(sb.toString());
			
			if(!resultCode.equals("0")) throw new Exception(resObj.get("errorMessage").toString());
			
			//SESEAL_INTEGRITY_PROTECTED=1;SESEAL_ISSUER_CERT=1<<1;SESEAL_CERT_STATE=1<<2;SESEAL_CERT_TIME=1<<3;
			if(resObj.get("1") != null){
				JSONObject subObj = (JSONObject) resObj.get("1");
				res.add((Integer)subObj.get("code")!=0?new ResultDetail(HSConstant.VT_SEAL_SIGNATURE,HSConstant.HSR_SEAL_FALSIFIED_CODE,"印章已被篡改"):new ResultDetail(HSConstant.VT_SEAL_SIGNATURE));
			}
			if(resObj.get("2") != null){
				JSONObject subObj = (JSONObject) resObj.get("2");
				// The four known certificate codes each keep their own code and message. Any other
				// non-zero code becomes HSR_CERT_VERIFY_ERROR.
				res.add((Integer)subObj.get("code")!=0?((Integer)subObj.get("code")==HSConstant.HSR_CERT_VERIFY_SERVER_CONNECT?new ResultDetail(HSConstant.VT_SEAL_ISSUER_CERT,HSConstant.HSR_CERT_VERIFY_SERVER_CONNECT,"连接验证服务器失败"):((Integer)subObj.get("code")==HSConstant.HSR_CERT_VERIFY_DATE_INVALID?new ResultDetail(HSConstant.VT_SEAL_ISSUER_CERT,HSConstant.HSR_CERT_VERIFY_DATE_INVALID,"证书已过期或未生效"):((Integer)subObj.get("code")==HSConstant.HSR_CERT_VERIFY_CHAIN?new ResultDetail(HSConstant.VT_SEAL_ISSUER_CERT,HSConstant.HSR_CERT_VERIFY_CHAIN,"不是合法的证书"):((Integer)subObj.get("code")==HSConstant.HSR_CERT_VERIFY_STATUS?new ResultDetail(HSConstant.VT_SEAL_ISSUER_CERT,HSConstant.HSR_CERT_VERIFY_STATUS,"证书状态无效"):new ResultDetail(HSConstant.VT_SEAL_ISSUER_CERT,HSConstant.HSR_CERT_VERIFY_ERROR,"证书验证失败"))))):new ResultDetail(HSConstant.VT_SEAL_ISSUER_CERT));
			}
			if(resObj.get("4") != null){
				JSONObject subObj = (JSONObject) resObj.get("4");
				res.add((Integer)subObj.get("code")!=0?new ResultDetail(HSConstant.VT_SEAL_STATUS,HSConstant.HSR_SEAL_STATUS,"印章状态错误"):new ResultDetail(HSConstant.VT_SEAL_STATUS));
			}
			if(resObj.get("8") != null){
				JSONObject subObj = (JSONObject) resObj.get("8"); 
				res.add((Integer)subObj.get("code")!=0?new ResultDetail(HSConstant.VT_SEAL_DATE,HSConstant.HSR_SEAL_INVALID_DATE,"印章已过期或未生效"):new ResultDetail(HSConstant.VT_SEAL_DATE));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if(null != outStrm) {
					outStrm.flush();
					outStrm.close();
				}
				if(null!=inStrm)
					inStrm.close();
				if( null != reader)
					reader.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			if(null != connection)
				connection.disconnect();
		}
		return res;
	}

	@Override
	public Result verify(String seal, Date time) throws Exception {
		// 100 is sent to the server as the type field.
		return this.verify(seal, time, 100);
	}

	@Override
	public List<ResultDetail> verifyDetail(String seal, Date time, int item,boolean checktime)
			throws Exception {
		// checktime is not sent, so the request carries only seal, time, items and type.
		return this.verifyDetail(seal, time, item, 100);
	}

}

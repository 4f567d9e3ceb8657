package com.tellafen.crypto.enroll;

import android.content.Context;
import android.util.Base64;

import com.tellafen.crypto.Container;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.enroll.server.request.RequestForm;
import com.tellafen.crypto.enroll.server.response.CertResponseInstallException;
import com.tellafen.crypto.enroll.server.response.ServerResponseException;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.imp.CertImp;
import com.tellafen.crypto.imp.file.ContainerFile;
import com.tellafen.crypto.imp.file.DeviceFile;
import com.tellafen.crypto.imp.file.SoftCrypto;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Online enrolment with the certificate authority at onlineUrl: requests certificates for a user,
 * has the signing and encryption certificates issued for the keys of a device and installs them,
 * and renews (postpones) them once the renewal order is paid. Form POSTs to onlineUrl + "enroll/...";
 * the CA answers JSON, {"success":false,"msg":..} when it refuses (ServerResponseException).
 * The device must be open and logged in.
 */
public class OnlineEnroll {
	private final Context context;
	private final String onlineUrl;

	public OnlineEnroll(Context context, String onlineUrl) {
		this.context = context;
		this.onlineUrl = onlineUrl;
	}

	/** Sends the request form; returns the CA's request number, for doNew. */
	public String requestNew(RequestForm form) throws ServerResponseException {
		// reqNo is empty when the CA's answer carries none.
		return post("enroll/requestNew.action", form.getItems()).optString("reqNo");
	}

	/**
	 * Enrols the request into a new SM2 container of the device: generates the signing key pair,
	 * signs code with it for the CA, installs the signing certificate, then the encryption key pair
	 * the CA made (sent wrapped to the signing key) and its certificate; signOnly: the signing
	 * certificate alone. name is the holder's name (the subject CN; the form's UserName if empty).
	 *
	 * @throws CertResponseInstallException the signing certificate is installed, the encryption part is not
	 */
	public void doNew(String reqNo, Device device, String code, String name, boolean signOnly)
			throws DeviceException, InterruptedException {
		// Only a DeviceFile can create the software container; other devices fail before any
		// request is sent.
		if (!(device instanceof DeviceFile))
			throw new DeviceException("设备不支持在线申请");
		ContainerFile container = ((DeviceFile) device).createContainer(SoftCrypto.SM2);
		// The key pair comes first because the public key and the signature below need it.
		container.generateKeyPair(256);
		// Insertion order is kept, so the fields are posted in this order.
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("reqNo", reqNo);
		p.put("code", code);
		// A null name is sent as an empty value, since URLEncoder cannot encode null.
		p.put("name", name == null ? "" : name);
		p.put("signOnly", signOnly ? "1" : "0");
		p.put("signPubKey", b64(container.getPubKey(true)));
		// Signing code with the new key lets the CA check the signature against signPubKey.
		p.put("signature", container.createSigner("").signB64(utf8(code)));
		// If the request fails, the new container stays on the device with a key pair but no
		// certificate.
		install(post("enroll/doNew.action", p), container, signOnly);
	}

	/**
	 * Renews the certificates of a container (the user's subject G certG) for the paid order
	 * acceptNo: signs random for the CA and installs the re-issued certificates of the same keys.
	 *
	 * @throws CertResponseInstallException the signing certificate is installed, the encryption one is not
	 */
	public void doPostpone(String acceptNo, String random, Container container, String certG, boolean signOnly)
			throws DeviceException, InterruptedException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("acceptno", acceptNo);
		p.put("certG", certG);
		p.put("signOnly", signOnly ? "1" : "0");
		p.put("signCert", container.getCert(true).getCertB64());
		p.put("random", random);
		// random is signed with the current signing key, whose certificate is posted as signCert.
		p.put("signature", container.createSigner("").signB64(utf8(random)));
		install(post("enroll/doPostpone.action", p), container, signOnly);
	}

	private void install(JSONObject r, Container container, boolean signOnly)
			throws DeviceException, InterruptedException {
		// The signing certificate goes in first; a failure here throws the plain error and leaves
		// the encryption part untouched.
		container.setCert(true, new CertImp(container, unb64(r.optString("signCert"))));
		// With signOnly, any encKeyPair, wrappedKey or encCert in the answer is ignored.
		if (signOnly)
			return;
		try {
			// Without encKeyPair, only encCert is installed, over the key pair the container
			// already has.
			if (r.has("encKeyPair"))
				container.importWappedKeyPair(r.getString("symAlg"), unb64(r.getString("wrappedKey")),
						unb64(r.getString("encKeyPair")), null);
			container.setCert(false, new CertImp(container, unb64(r.getString("encCert"))));
		} catch (Exception e) {
			throw new CertResponseInstallException(e);
		}
	}

	private JSONObject post(String path, Map<String, String> form) throws ServerResponseException {
		JSONObject r;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				// Form encoding in UTF-8: for example, "a b&c" becomes "a+b%26c".
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			// onlineUrl is joined with no separator, so it needs its trailing slash.
			HttpURLConnection c = (HttpURLConnection) new URL(onlineUrl + path).openConnection();
			// Allows 15 s to connect and 30 s for each read.
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(utf8(body.toString()));
			out.close();
			// HTTP error statuses throw here and are reported as an unreachable server.
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			in.close();
			r = new JSONObject(new String(buf.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			throw new ServerResponseException("无法连接证书服务器", e);
		}
		// A missing success field counts as a refusal.
		if (!r.optBoolean("success"))
			throw new ServerResponseException(r.optString("msg", "证书服务器拒绝了请求"));
		return r;
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is never reached.
			throw new IllegalStateException(e);
		}
	}

	private static String b64(byte[] b) {
		// NO_WRAP keeps the Base64 on one line inside the form value.
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	private static byte[] unb64(String s) {
		// DEFAULT tolerates line breaks in the CA's Base64.
		return Base64.decode(s, Base64.DEFAULT);
	}
}

/*
 * Every client check, server check and accepted-issuer query is passed to the platform's default
 * X509 trust manager. That manager is looked up once in the constructor and kept for the life of
 * the object.
 */
package com.quasadex.seseal;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of the seal server connections (SealVerifyServer). Like TXHostnameVerifier it
 * delegates to the platform default, so server certificates are checked as usual.
 */
public class TXX509TrustManager implements X509TrustManager {

	private final X509TrustManager platform;

	/**
	 * A null KeyStore makes the factory load the platform's default trust material. When the
	 * factory returns several X509TrustManager instances, the loop keeps the last one.
	 */
	public TXX509TrustManager() throws Exception {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		X509TrustManager found = null;
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				found = (X509TrustManager) tm;
			}
		}
		platform = found;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return platform.getAcceptedIssuers();
	}
}

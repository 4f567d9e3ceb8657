package com.tellafen.crypto;

import android.content.Context;

import com.tellafen.crypto.imp.CertImp;

/** Makes objects that stand apart from any device. */
public class ObjectFactory {
	private static ObjectFactory instance;
	private Context context;

	public static synchronized ObjectFactory getInstance(Context context) {
		if (instance == null)
			instance = new ObjectFactory();
		// Every call replaces the stored context, even with null, so the last caller's context is
		// the one kept.
		instance.context = context;
		return instance;
	}

	/** A detached certificate, to be filled by parse. */
	public Cert createCert() {
		// Each call gives a new, empty certificate.
		return new CertImp();
	}
}

package com.tellafen.crypto.fingerprint;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;

/** Whether the phone can check fingerprints and has any enrolled. */
public class BiometricPromptManager {
	private final FingerprintManager fingerprintManager;

	/**
	 * Private: instances come only from from(), which guarantees a non-null manager.
	 */
	private BiometricPromptManager(FingerprintManager fingerprintManager) {
		this.fingerprintManager = fingerprintManager;
	}

	/** Throws a RuntimeException when the phone has no fingerprint service. */
	public static BiometricPromptManager from(Activity activity) {
		// getSystemService returns null without the service; failing here keeps the other methods
		// from hitting null.
		FingerprintManager fm = (FingerprintManager) activity.getSystemService(Activity.FINGERPRINT_SERVICE);
		if (fm == null)
			throw new UnsupportedOperationException("no fingerprint service");
		return new BiometricPromptManager(fm);
	}

	public boolean isHardwareDetected() {
		return fingerprintManager.isHardwareDetected();
	}

	public boolean hasEnrolledFingerprints() {
		return fingerprintManager.hasEnrolledFingerprints();
	}
}

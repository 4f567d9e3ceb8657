package com.tellafen.crypto;

/** Decides which certificates the manager lists. */
public interface CertFilter {
	/**
	 * Accepts every certificate; a filter that returns false leaves that certificate out of the
	 * list.
	 */
	CertFilter ALL = new CertFilter() {
		@Override
		public boolean filter(Cert cert) {
			return true;
		}
	};

	boolean filter(Cert cert);
}

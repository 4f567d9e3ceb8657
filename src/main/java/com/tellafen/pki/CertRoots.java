package com.tellafen.pki;

/**
 *  class that represents certificate list for Root self Certificate 
 *
 */
public class CertRoots extends CertBases {
    /**
     * Name of the CRL associated with this root list; null until set.
     */
    private String crlName;
	/**
	 * @return the crlName
	 */
	public String getCrlName() {
		return crlName;
	}
	/**
	 * @param crlName the crlName to set
	 */
	public void setCrlName(String crlName) {
		this.crlName = crlName;
	}
}

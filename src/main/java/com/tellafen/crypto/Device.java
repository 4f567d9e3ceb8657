package com.tellafen.crypto;

import android.content.Context;

import com.tellafen.crypto.exception.ConnectionException;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.exception.DeviceOpenException;
import com.tellafen.crypto.exception.KeyException;
import com.tellafen.crypto.exception.LoginException;
import com.tellafen.crypto.exception.SetPasswordException;
import com.tellafen.crypto.exception.SymCryptException;

import java.util.List;

/**
 * A key device: PIN login, data objects, symmetric keys and the containers with the key pairs.
 */
public interface Device {
	void open() throws DeviceOpenException;

	boolean isOpened();

	void close();

	/** Logs in through the manager's default login. */
	void login() throws LoginException, ConnectionException;

	/**
	 * Uses the given PIN instead of asking the user for it.
	 */
	void login(String pin) throws LoginException, ConnectionException;

	/**
	 * Logs in through a prompt shown in context.
	 */
	void login(Context context) throws LoginException, ConnectionException;

	/**
	 * Uses the given Login instead of the manager's default.
	 */
	void login(Login login) throws LoginException, ConnectionException;

	void logout();

	boolean isLogined();

	void setPassword(String oldPin, String newPin) throws SetPasswordException, DeviceException;

	/** Wipes keys, certificates and data; the device then has the given PIN and label. */
	void format(String pin, String label) throws DeviceException;

	String getName();

	/** Names of the data objects, each with its extension. */
	String[] enumData() throws DeviceException;

	/** Reads a data object by its name without extension. */
	byte[] readData(String name) throws DeviceException;

	void writeData(String name, byte[] data, boolean isPrivate) throws DeviceException;

	void deleteData(String name) throws DeviceException;

	List<Container> listContainer() throws DeviceException;

	Cert getSignCert(int index) throws DeviceException;

	Cert getEncryptCert(int index) throws DeviceException;

	DeviceInfo getDeviceInfo();

	Provider getProvider();

	/**
	 * name labels the key on the device; key holds the raw key bytes.
	 */
	SKey importKey(String name, String alg, byte[] key) throws DeviceException, KeyException;

	SKey generateKey(String name, String alg) throws DeviceException, KeyException;

	void deleteKey(SKey key) throws DeviceException, KeyException;

	SymCrypter createSymCrypter(String alg, boolean encrypt, SKey key) throws DeviceException, SymCryptException;

	/**
	 * iv may be null; Pkcs7 passes null when the algorithm's parameters are not an octet string.
	 */
	SymCrypter createSymCrypter(String alg, boolean encrypt, SKey key, byte[] iv) throws DeviceException, SymCryptException;
}

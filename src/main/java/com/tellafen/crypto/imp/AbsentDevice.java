/*
 * Gives a Device that is always reported as unavailable: subclasses supply only the provider and a
 * display name, and every operation answers as if nothing were connected. State queries return
 * false, close and logout do nothing, and listContainer returns an empty list, while getName,
 * getDeviceInfo and getProvider still work, so callers can list and name the device. open throws
 * DeviceOpenException, each login variant throws a LoginException whose cause is the absent()
 * error, and every data, key, certificate and symmetric crypto call throws that DeviceException
 * directly.
 */
package com.tellafen.crypto.imp;

import android.content.Context;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Container;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.DeviceInfo;
import com.tellafen.crypto.Login;
import com.tellafen.crypto.Provider;
import com.tellafen.crypto.SKey;
import com.tellafen.crypto.SymCrypter;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.exception.DeviceOpenException;
import com.tellafen.crypto.exception.LoginException;

import java.util.ArrayList;
import java.util.List;

/**
 * A hardware device whose vendor SDK this app does not ship (LongMai key, PKCS#11 token): it is
 * never attached, so it does not open and every operation fails with the reason.
 */
public abstract class AbsentDevice implements Device {
	private final Provider provider;
	private final String name;

	protected AbsentDevice(Provider provider, String name) {
		this.provider = provider;
		this.name = name;
	}

	/**
	 * Builds but does not throw the shared error, whose message is the device name followed by the
	 * not-connected text; callers either throw the result or wrap it as a cause.
	 */
	protected DeviceException absent() {
		return new DeviceException(name + "未连接");
	}

	@Override
	public void open() throws DeviceOpenException {
		throw new DeviceOpenException(name + "未连接");
	}

	@Override
	public boolean isOpened() {
		return false;
	}

	@Override
	public void close() {
	}

	@Override
	public void login() {
		throw new LoginException(absent());
	}

	@Override
	public void login(String pin) {
		throw new LoginException(absent());
	}

	@Override
	public void login(Context context) {
		throw new LoginException(absent());
	}

	@Override
	public void login(Login login) {
		throw new LoginException(absent());
	}

	@Override
	public void logout() {
	}

	@Override
	public boolean isLogined() {
		return false;
	}

	@Override
	public void setPassword(String oldPin, String newPin) {
		throw absent();
	}

	@Override
	public void format(String pin, String label) {
		throw absent();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String[] enumData() {
		throw absent();
	}

	@Override
	public byte[] readData(String dataName) {
		throw absent();
	}

	@Override
	public void writeData(String dataName, byte[] data, boolean isPrivate) {
		throw absent();
	}

	@Override
	public void deleteData(String dataName) {
		throw absent();
	}

	@Override
	public List<Container> listContainer() {
		// Returns a fresh empty list instead of throwing, so a caller walking the containers of
		// several devices simply finds none here.
		return new ArrayList<Container>();
	}

	@Override
	public Cert getSignCert(int index) {
		throw absent();
	}

	@Override
	public Cert getEncryptCert(int index) {
		throw absent();
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		// Passes the concrete subclass's simple name and the display name to DeviceInfo, so no
		// device access is needed.
		return new DeviceInfo(getClass().getSimpleName(), name);
	}

	@Override
	public Provider getProvider() {
		return provider;
	}

	@Override
	public SKey importKey(String keyName, String alg, byte[] key) {
		throw absent();
	}

	@Override
	public SKey generateKey(String keyName, String alg) {
		throw absent();
	}

	@Override
	public void deleteKey(SKey key) {
		throw absent();
	}

	@Override
	public SymCrypter createSymCrypter(String alg, boolean encrypt, SKey key) {
		throw absent();
	}

	@Override
	public SymCrypter createSymCrypter(String alg, boolean encrypt, SKey key, byte[] iv) {
		throw absent();
	}
}

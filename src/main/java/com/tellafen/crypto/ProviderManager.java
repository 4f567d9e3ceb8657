/*
 * Declares the process-wide manager that gathers device providers from lists, an assistor, a local
 * path or a CryptoConfig, then enumerates their devices, containers and certificates and picks
 * one, automatically or through a select callback that returns an index. Factory holds the one
 * shared instance and refreshes its context on each call that passes a non-null context. It also
 * creates and deletes file devices, holds the default login and progress, and exposes fingerprint
 * support.
 */
package com.tellafen.crypto;

import android.app.Activity;
import android.content.Context;

import com.tellafen.crypto.config.CryptoConfig;
import com.tellafen.crypto.config.CryptoConfigListener;
import com.tellafen.crypto.config.VersionChecker;
import com.tellafen.crypto.exception.CancelException;
import com.tellafen.crypto.exception.CertException;
import com.tellafen.crypto.exception.CryptoConfigException;
import com.tellafen.crypto.exception.CryptoException;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.exception.NoCertExistException;
import com.tellafen.crypto.exception.NoDeviceExistException;
import com.tellafen.crypto.exception.PendingException;
import com.tellafen.crypto.exception.VersionCheckException;
import com.tellafen.crypto.fingerprint.BiometricPromptManager;
import com.tellafen.crypto.imp.ProviderManagerImp;
import com.tellafen.crypto.imp.sansec.SanSecSynManager;

import java.io.IOException;
import java.security.NoSuchProviderException;
import java.util.List;

/**
 * The provider manager: the providers named by crypto.xml, their devices, containers and
 * certificates, and the selection of one of them.
 */
public interface ProviderManager {

	/** Where a file (soft certificate) device keeps its key store. */
	enum FileDevicePosition {
		/**
		 * The places createFileDevice and createFileDeviceWithPKCS12 can keep a soft-certificate
		 * key store.
		 */
		SDCard, Memory
	}

	/** The one manager of the process. */
	class Factory {
		/**
		 * Created on first use and never cleared here, so every caller shares the same manager.
		 */
		private static ProviderManager instance;

		/**
		 * Synchronized so concurrent first calls create a single ProviderManagerImp; a null
		 * context keeps the one set earlier, e.g. getInstance(activity) then getInstance(null)
		 * returns the same manager still holding the activity's context.
		 */
		public static synchronized ProviderManager getInstance(Context context) {
			if (instance == null)
				instance = new ProviderManagerImp();
			if (context != null)
				instance.setContext(context);
			return instance;
		}
	}

	void clearProviders();
	void addProvider(Provider provider);
	void addProviders(List<Provider> ps);
	List<Provider> getProviders();
	void setProviders(List<Provider> ps);
	void addProvidersFromAssistor(Context context) throws CryptoConfigException;
	/**
	 * Adds providers from the assistor, reporting to listener and checking the version with vc.
	 */
	void addProvidersFromAssistor(Context context, CryptoConfigListener listener, VersionChecker vc) throws CryptoConfigException, VersionCheckException, PendingException;
	void addProvidersFromLocal(Context context, String localPath) throws CryptoException, IOException;
	void addProvidersFromConfig(CryptoConfig cc);
	void bindDevice(List<String> certDevices, List<String> signDevices);
	/**
	 * The login a device uses when login() is called with no argument, as Device.login documents.
	 */
	void setDefaultLogin(Login login);
	Login getDefaultLogin();
	Progress getDefaultProgress();
	void setDefaultProgress(Progress progress);
	boolean isEnableProgress();
	void setEnableProgress(boolean enableProgress);
	void reset();
	void setContext(Context c);
	void setLicense(String key) throws CryptoConfigException;
	void initialize();
	void initialize(Activity activity);
	void finalize();
	boolean isSupportFp();
	boolean hasEnrolls();
	boolean isInited();
	List<Device> listDevice();
	List<Device> getDevices();
	List<Container> getContainers();
	List<Cert> getCerts();
	BiometricPromptManager getBManager();
	void setBManager(BiometricPromptManager manager);
	void closeAllDevice();
	List<Container> listContainer() throws DeviceException, CertException;
	List<Cert> listCert() throws DeviceException, CertException;
	int getCertCount() throws DeviceException, CertException;
	Cert getCert(int index) throws DeviceException, NoCertExistException, CertException;
	int getSignCertCount() throws DeviceException, CertException;
	Cert getSignCert(int index) throws DeviceException, NoCertExistException, CertException;
	int getEncryptCertCount() throws DeviceException, CertException;
	Cert getEncryptCert(int index) throws DeviceException, NoCertExistException, CertException;
	Cert getSelectCert();
	Device getSelectDevice();
	/**
	 * certSelect is handed the candidates and returns the index of the chosen one, as CertSelect
	 * declares.
	 */
	Cert selectCert(boolean autoSelect, CertSelect certSelect) throws NoCertExistException, DeviceException, CancelException, CertException;
	Cert selectCert(boolean autoSelect) throws NoCertExistException, DeviceException, CancelException, CertException;
	Cert selectSignCert(boolean autoSelect, CertSelect certSelect) throws NoCertExistException, DeviceException, CancelException, CertException;
	Cert selectSignCert(boolean autoSelect) throws NoCertExistException, DeviceException, CancelException, CertException;
	Provider selectProvider() throws NoSuchProviderException, CancelException;
	Cert selectEncryptCert(boolean autoSelect, CertSelect certSelect) throws NoCertExistException, DeviceException, CancelException, CertException;
	Cert selectEncryptCert(boolean autoSelect) throws NoCertExistException, DeviceException, CancelException, CertException;
	int getDeviceCount();
	Device getDevice(int index) throws NoDeviceExistException;
	/**
	 * deviceSelect likewise returns the chosen device's index.
	 */
	Device selectDevice(boolean autoSelect, DeviceSelect deviceSelect) throws NoDeviceExistException, CancelException;
	Device selectDevice(boolean autoSelect) throws NoDeviceExistException, CancelException;
	/**
	 * providerSelect likewise returns the chosen provider's index.
	 */
	Provider selectProvider(ProviderSelect providerSelect) throws CancelException, NoSuchProviderException;
	/**
	 * type names the key store format, BKS being the only value FileType offers.
	 */
	Device createFileDevice(String deviceName, FileType type, FileDevicePosition position) throws DeviceException;
	Device createSecureCoreDevice(String deviceName, String path) throws DeviceException;
	Device createSanSecDevice(String deviceName, SanSecSynManager manager);
	void deleteFileDevice(Device device) throws DeviceException;
	void setFileDevicePosition(String fileDevicePosition) throws DeviceException;
	/**
	 * Builds a file device from PKCS#12 bytes opened with p12Passwd, stored at position.
	 */
	Device createFileDeviceWithPKCS12(String deviceName, FileType type, byte[] p12Data, String p12Passwd, FileDevicePosition position) throws DeviceException;
	void setDeviceListener(DeviceListener l);
	DeviceListener getDeviceListener();
	Version getVersion();
	SanSecSynManager getManager();
	void setManager(SanSecSynManager manager);
}

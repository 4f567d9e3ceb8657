/*
 * Keeps a set of crypto providers and caches the devices, containers and certificates they expose,
 * so callers can list them and pick one. Providers come from configuration sources or direct calls
 * and are initialized once, which also starts the UI thread. listDevice, listContainer and
 * listCert fill the caches in that order, and each one calls the previous step when its cache is
 * null. The select methods read these caches and remember the chosen certificate, device or
 * provider in fields. closeAllDevice and reset drop the caches so the next query lists everything
 * again, and finalize shuts the providers and the UI thread down.
 */
package com.tellafen.crypto.imp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.CertFilter;
import com.tellafen.crypto.CertSelect;
import com.tellafen.crypto.Container;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.DeviceListener;
import com.tellafen.crypto.DeviceSelect;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.Login;
import com.tellafen.crypto.Progress;
import com.tellafen.crypto.Provider;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.ProviderSelect;
import com.tellafen.crypto.Version;
import com.tellafen.crypto.config.CryptoConfig;
import com.tellafen.crypto.config.CryptoConfigFactory;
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
import com.tellafen.crypto.imp.config.CryptoConfigFactoryImp;
import com.tellafen.crypto.imp.file.DeviceFile;
import com.tellafen.crypto.imp.file.ProviderFile;
import com.tellafen.crypto.imp.sansec.ProviderSanSec;
import com.tellafen.crypto.imp.sansec.SanSecSynManager;
import com.tellafen.crypto.imp.securecore.ProviderSecureCore;
import com.tellafen.crypto.imp.ui.DefaultCertSelect;
import com.tellafen.crypto.imp.ui.DefaultDeviceSelect;
import com.tellafen.crypto.imp.ui.DefaultLogin;
import com.tellafen.crypto.imp.ui.DefaultProgress;
import com.tellafen.crypto.imp.ui.DefaultProviderSelect;
import com.tellafen.crypto.imp.ui.UIThread;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;

/*
 * 实现Provider管理器
 * 
 */
public class ProviderManagerImp implements ProviderManager {
	/**
	 * Registered providers. addProvider drops entries whose config name is already present, but
	 * setProviders swaps in a caller's list without that check.
	 */
	private List<Provider> providers = new ArrayList<Provider>();
	/**
	 * Lazily filled caches: null means not listed yet. closeAllDevice nulls all three together,
	 * and listing devices again also invalidates containers and certs.
	 */
	private List<Device> devices;
	private List<Container> containers;
	private List<Cert> certs;
	/**
	 * One field is shared by selectCert, selectSignCert and selectEncryptCert, so a certificate
	 * picked by any of them is the one returned later by selectCert(false).
	 */
	private Cert selectCert = null;//缺省选择的证书
	private Device selectDevice = null;//缺省选择的设备
	private Provider provider = null;
	/**
	 * Guards initialize against running twice. It is set only after every provider initialized
	 * without throwing, and finalize clears it.
	 */
	private boolean inited = false;
	private Context context;
	private Login defaultLogin = null;
	private Progress defaultProgress = null;
	private boolean enableProgress = false;
	private String license;
	private BiometricPromptManager biomanager;
	/**
	 * listCert keeps only certificates for which this filter returns true; the default is ALL.
	 */
	private CertFilter certFilter = CertFilter.ALL;

	@Override
	public void clearProviders() {
		providers.clear();
		
	}

	@Override
	public void addProvider(Provider provider) {
		// The manager and context are attached before the duplicate check, so a provider that is
		// then rejected is still wired to this manager.
		provider.setManager(this);
		provider.setContext(context);
		//判断是否已经存在该服务提供对象
		for (Provider p : providers) {
			// Duplicates are detected by config name, so the first provider registered under a
			// name wins and later ones are dropped.
			if (p.getConfig().getName().equals(provider.getConfig().getName()))
				return;
		}
		
		providers.add(provider);
		
	}

	@Override
	public void addProviders(List<Provider> ps) {
		for (Provider p : ps) {
			// Each provider goes through addProvider, so duplicates within ps or against existing
			// entries are skipped.
			addProvider(p);
		}
		
	}

	@Override
	public List<Provider> getProviders() {
		// Returns the live list, so changes made by the caller alter the manager's own provider
		// set.
		return providers;
	}

	@Override
	public void setProviders(List<Provider> ps) {
		for (Provider p : ps) {
			p.setContext(context);
			p.setManager(this);
		}
		// The caller's list becomes the manager's list as-is, without the duplicate filtering that
		// addProvider applies.
		providers = ps;
		
	}

	@Override
	public void addProvidersFromAssistor(Context context)
			throws CryptoConfigException {
		// A fresh factory reads the assistor configuration, and its providers are appended through
		// addProviders.
		CryptoConfigFactory factory = new CryptoConfigFactoryImp();
		CryptoConfig cc = factory.createFromAssistor(context);
		
		addProviders(cc.createProviders());
		
	}
	
	@Override
	public void addProvidersFromAssistor(Context context, 
			CryptoConfigListener listener, VersionChecker vc)
			throws CryptoConfigException, VersionCheckException, PendingException {
		CryptoConfigFactory factory = new CryptoConfigFactoryImp();
		CryptoConfig cc = factory.createFromAssistor(context, listener, vc);
		
		addProviders(cc.createProviders());
		
	}
	
	
	@Override
	public void addProvidersFromLocal(Context context, String localPath)
			throws CryptoException, IOException {
		CryptoConfigFactory factory = 
				CryptoConfigFactory.getInstance(context);		
		// localPath is resolved inside the application's assets through the context's
		// AssetManager.
		InputStream is = context.getAssets().open(localPath);
		CryptoConfig cc = factory.create(context, is);
		
		addProviders(cc.createProviders());
		
	}

	@Override
	public void addProvidersFromConfig(CryptoConfig cc) {
		addProviders(cc.createProviders());
		
	}

	@Override
	public void bindDevice(List<String> certDevices, List<String> signDevices) {
		for (Provider p : providers) {
			// Every provider receives the same two device-name lists.
			p.bindDevice(certDevices, signDevices);
		}
				
	}

	@Override
	public void setDefaultLogin(Login login) {
		defaultLogin = login;		
	}

	@Override
	public Login getDefaultLogin() {
		// When no login was set, each call returns a new DefaultLogin that is not stored.
		if (defaultLogin != null)
			return defaultLogin;
		else
			return new DefaultLogin();
	}

	@Override
	public Progress getDefaultProgress() {
		if (defaultProgress != null) {
			// The current context is re-applied on each fetch, so a progress set before setContext
			// still gets the latest context.
			defaultProgress.setContext(context);
			return defaultProgress;
		}
		else {
			// The default is created once and stored through the setter, so later calls return the
			// same instance.
			setDefaultProgress(new DefaultProgress());
			return defaultProgress;
		}
	}

	@Override
	public void setDefaultProgress(Progress progress) {
		defaultProgress = progress;
		// progress must not be null, because setContext is called on it right away.
		defaultProgress.setContext(context);
		
	}
	

	@Override
	public boolean isEnableProgress() {
		return enableProgress;
	}

	@Override
	public void setEnableProgress(boolean enableProgress) {
		this.enableProgress = enableProgress;
	}

	@Override
	public void reset() {
		// Devices are closed and all caches and selections cleared, but providers and the inited
		// flag are kept, so the next listing reuses the initialized providers.
		closeAllDevice();
		containers = null;
		certs = null;
		selectCert = null;
		selectDevice = null;
		
	}

	@Override
	public void setContext(Context c) {
		context = c;	
		// Providers already registered get the new context here; providers added later get it in
		// addProvider or setProviders.
		for (Provider p : providers) {
			p.setContext(c);
		}
	}

	@Override
	public void setLicense(String key) throws CryptoConfigException {
		this.license = key;
		// The context handed to the LICENSE instance is whatever setContext last stored, so it may
		// be null if setContext was never called.
		LICENSE.getInstance().setContext(context);
		LICENSE.getInstance().setLicense(key);
		
	}
	
	public String getLicense() {
		return this.license;
	}

	@Override
	public void initialize() {
		Log.d("inited manager",""+inited);
		// With no providers this returns without setting inited, so a call made after providers
		// are added still initializes.
		if (isInited())
			return;
		
		if (providers.isEmpty())
			return;
		
		//启动UIThread处理线程
		UIThread.startUIThread();
		
		//初始化提示
		if (isEnableProgress()) {
			// The progress dialog is shown only when enabled, and it wraps the whole provider
			// initialization.
			getDefaultProgress().beginProgress("初始化中", 
					"正在初始化数字证书驱动...", 0);
		}
		//初始化Provider
		Log.d("Providers", providers.toString());
		for (Provider p : providers) {
			Log.d("Provider", p.toString());
			// Providers are initialized in registration order. If one throws, the exception
			// propagates and inited stays false, so a later call initializes every provider again.
			p.initialize();
		}
		
		//结束进度提示
		if (isEnableProgress()) {
			getDefaultProgress().endProgress();
		}
		
		inited = true;
		
	}
	
	@Override
	public void initialize(Activity activity) {
		Log.d("inited manager",""+inited);
		if (isInited())
			return;
		
		if (providers.isEmpty())
			return;
		
		//启动UIThread处理线程
		UIThread.startUIThread();
		
		//初始化提示
		if (isEnableProgress()) {
			getDefaultProgress().beginProgress("初始化中",
					"正在初始化数字证书驱动...", 0);
		}
		//初始化Provider
		Log.d("Providers", providers.toString());
		for (Provider p : providers) {
			Log.d("Provider", p.toString());
			p.initialize();
		}
		
		//结束进度提示
		if (isEnableProgress()) {
			getDefaultProgress().endProgress();
		}
		// A RuntimeException from BiometricPromptManager.from leaves the manager null, which makes
		// isSupportFp and hasEnrolls report false.
		if(biomanager == null){
			try {
				biomanager = BiometricPromptManager.from(activity);
				setBManager(biomanager);
			}catch (RuntimeException e){
				setBManager(null);
			}
		}

		inited = true;


	}
	
	public UIThread getUIThread() {
		return UIThread.getUIThread();
	}

	@Override
	public void finalize() {
		//如果未初始化就不需要结束了
		if (inited) {
			for (Provider p : providers) {
				p.finalize();
			}
		}
		
		//结束UIThread处理线程
		UIThread.stopUIThread();
		
		inited = false;
		
	}
	@Override
	public boolean isSupportFp() {
		// With no biometric manager (never built, or building it failed) fingerprint support is
		// reported as false.
		if(getBManager() == null)
			return false;
		return getBManager().isHardwareDetected();
	}
	@Override
	public boolean hasEnrolls() {
		if(getBManager() == null)
			return false;
		return getBManager().hasEnrolledFingerprints();
	}

	@Override
	public boolean isInited() {
		return inited;
	}

	@Override
	public List<Device> listDevice() {
		// Lazy initialization goes through the activity-less overload, so no biometric manager is
		// created on this path.
		if (!inited)
			initialize();
		
		// Earlier devices are closed and all three caches dropped first, so each call returns a
		// new list and forces containers and certs to be listed again.
		closeAllDevice();
		devices = new ArrayList<Device>();
		
		for (Provider p : providers) {
			// Devices are appended provider by provider in registration order, and getDevice
			// indexes follow that order.
			List<Device> ds = p.listDevices();
			for (Device d : ds) {
				devices.add(d);
			}
		}
		
		return devices;
	}

	@Override
	public List<Device> getDevices() {
		// These getters return the caches without loading them, so they are null until the
		// matching list call has run.
		return devices;
	}

	@Override
	public List<Container> getContainers() {
		return containers;
	}

	@Override
	public List<Cert> getCerts() {
		return certs;
	}
	@Override
	public  BiometricPromptManager getBManager(){
		return biomanager;
	}
	@Override
	public  void setBManager(BiometricPromptManager manager){
		biomanager = manager;
	}

	@Override
	public void closeAllDevice() {
		// If devices is already null, nothing is closed and the container and cert caches are left
		// untouched.
		if (devices != null) {
			for (Device d : devices) {
				d.close();
			}
			devices = null;
			certs = null;
			containers = null;
		}
		
	}

	@Override
	public List<Container> listContainer() throws DeviceException,
			CertException {
		// The containers field is replaced before the loop, so an exception from open or
		// listContainer on one device leaves it holding only the containers gathered so far.
		if (devices == null) {
			listDevice();
		}
		
		containers = new ArrayList<Container>();
		for (Device d : devices) {
			// Every device is opened on every listing, before its containers are read.
			d.open();
			List<Container> ds = d.listContainer();
			for (Container c : ds) {
				containers.add(c);
			}
		}
		return containers;
	}

	@Override
	public List<Cert> listCert() throws DeviceException, CertException {
		if (containers == null) {
			listContainer();
		}
		
		// The cache is rebuilt from the current containers, each of which may supply a certificate
		// from its getCert(true) call and its getCert(false) call.
		certs = new ArrayList<Cert>();
		for (Container container : containers) {
			Cert signCert = null;
			Cert encCert = null;
			// Any exception while reading a certificate is swallowed, so a container that cannot
			// supply one kind still contributes the other.
			try {
				signCert = container.getCert(true);
			} catch (Exception e) {				
			}
			try {
				encCert = container.getCert(false);
			} catch (Exception e) {				
			}
			// A certificate is added only if it was read, passes certFilter, and is not already in
			// the list as the same object.
			if (signCert != null && certFilter.filter(signCert) && !isExistCert(signCert)) {
				certs.add(signCert);
			}
			if (encCert != null && certFilter.filter(encCert) && !isExistCert(encCert)) {
				certs.add(encCert);
			}
		}
		
		return certs;
	}

	protected boolean isExistCert(Cert cert) {
		for (Cert c : certs) {
			// Objects are compared by identity, not equals, so two distinct Cert objects for the
			// same certificate would both be kept.
			if (c == cert)
				return true;
		}
		return false;
	}

	@Override
	public int getCertCount() throws DeviceException, CertException {
		checkCertLoaded();
		return getCerts().size();
	}

	@Override
	public Cert getCert(int index) throws DeviceException,
			NoCertExistException, CertException {
		checkCertLoaded();
		// Out-of-range indexes raise NoCertExistException instead of an IndexOutOfBoundsException.
		if (index < 0 || index >= certs.size()) {
			throw new NoCertExistException();
		}

		return getCerts().get(index);
	}

	private void checkCertLoaded() throws DeviceException, CertException {
		if (certs == null) {
			listCert();
		}
	}

	@Override
	public int getSignCertCount() throws DeviceException, CertException {
		int count = 0;
		checkCertLoaded();

		for (Cert cert : getCerts()) {
			if (cert.isSignCert())
				count++;
		}

		return count;
	}

	@Override
	public Cert getSignCert(int index) throws DeviceException,
			NoCertExistException, CertException {
		int i = 0;
		checkCertLoaded();

		// The index counts only sign certificates. For example, with the list [encrypt, sign,
		// sign], getSignCert(1) returns the third element.
		for (Cert cert : getCerts()) {
			if (cert.isSignCert()) {
				if (i == index)
					return cert;
				i++;
			}
		}

		// Reached for a negative index or one at or beyond the number of sign certificates.
		throw new NoCertExistException();
	}

	@Override
	public int getEncryptCertCount() throws DeviceException, CertException {
		int count = 0;
		checkCertLoaded();

		for (Cert cert : getCerts()) {
			if (cert.isEncryptCert())
				count++;
		}

		return count;
	}

	@Override
	public Cert getEncryptCert(int index) throws DeviceException,
			NoCertExistException, CertException {
		int i = 0;
		checkCertLoaded();

		for (Cert cert : getCerts()) {
			if (cert.isEncryptCert()) {
				if (i == index)
					return cert;
				i++;
			}
		}

		throw new NoCertExistException();
	}

	@Override
	public Cert getSelectCert() {
		return selectCert;
	}

	@Override
	public Device getSelectDevice() {
		return selectDevice;
	}

	@Override
	public Cert selectCert(boolean autoSelect, CertSelect certSelect)
			throws NoCertExistException, DeviceException, 
				CancelException, CertException {
		checkCertLoaded();
		
		//如果不重新选择或者已经选择过，则自动返回
		if (!autoSelect && (selectCert != null)) {
			return selectCert;
		}
		int count = getCertCount();
		// No certificates clears the selection and throws; a single certificate is chosen without
		// showing the chooser.
		if (count == 0) {
			selectCert = null;
			throw new NoCertExistException();
		}
		else if (count == 1) {
			selectCert = getCert(0);
			return selectCert;
		}
		// This local list shadows the certs field and holds the same entries in the same order, so
		// the chooser's index maps straight into it.
		List<Cert> certs = new ArrayList<Cert>();
		for (int i = 0; i < count; i++) {
			certs.add(getCert(i));
		}
		
		certSelect.setContext(context);
		int index = certSelect.select(certs);
		// The selection is stored only after the chooser returns, so an exception thrown by select
		// leaves the previous selection in place.
		selectCert = certs.get(index);
		return selectCert;
	}

	@Override
	public Cert selectCert(boolean autoSelect) throws NoCertExistException,
			DeviceException, CancelException, CertException {
		
		return selectCert(autoSelect, new DefaultCertSelect());
	}
	
	@Override
	public Cert selectSignCert(boolean autoSelect, CertSelect certSelect)
			throws NoCertExistException, DeviceException, 
						CancelException, CertException {
		checkCertLoaded();
		//如果不重新选择或者已经选择过，则自动返回
		if (!autoSelect && (selectCert != null) && selectCert.isSignCert()) {
			return selectCert;
		}
		int count = getSignCertCount();
		if (count == 0) {
			selectCert = null;
			throw new NoCertExistException();
		}
		else if (count == 1) {
			selectCert = getSignCert(0);
			return selectCert;
		}
		List<Cert> certs = new ArrayList<Cert>();
		for (int i = 0; i < count; i++) {
			certs.add(getSignCert(i));
		}
		
		certSelect.setContext(context);
		int index = certSelect.select(certs);
		selectCert = certs.get(index);
		return selectCert;
	}

	@Override
	public Cert selectSignCert(boolean autoSelect)
			throws NoCertExistException, DeviceException, CancelException, 
						CertException {
		return selectSignCert(autoSelect, new DefaultCertSelect());
	}

	@Override
	public Provider selectProvider() throws NoSuchProviderException, CancelException {
		return selectProvider(new DefaultProviderSelect());
	}
	
	@Override
	public Cert selectEncryptCert(boolean autoSelect, CertSelect certSelect)
			throws NoCertExistException, DeviceException, 
						CancelException, CertException {
		checkCertLoaded();
		//如果不重新选择或者已经选择过，则自动返回
		if (!autoSelect && (selectCert != null) && selectCert.isEncryptCert()) {
			return selectCert;
		}
		int count = getEncryptCertCount();
		if (count == 0) {
			selectCert = null;
			throw new NoCertExistException();
		}
		else if (count == 1) {
			selectCert = getEncryptCert(0);
			return selectCert;
		}
		List<Cert> certs = new ArrayList<Cert>();
		for (int i = 0; i < count; i++) {
			certs.add(getEncryptCert(i));
		}
		
		certSelect.setContext(context);
		int index = certSelect.select(certs);
		selectCert = certs.get(index);
		return selectCert;
	}

	@Override
	public Cert selectEncryptCert(boolean autoSelect)
			throws NoCertExistException, DeviceException, CancelException, 
						CertException {
		return selectEncryptCert(autoSelect, new DefaultCertSelect());
	}

	@Override
	public int getDeviceCount() {
		// Lazily lists devices, which can also initialize the manager.
		if (devices == null) {
			listDevice();
		}
		
		return devices.size();
	}

	@Override
	public Device getDevice(int index) throws NoDeviceExistException {
		if (devices == null) {
			listDevice();
		}
		
		if (index < 0 || index >= devices.size()) {
			throw new NoDeviceExistException();
		}
		
		return devices.get(index);
	}

	@Override
	public Device selectDevice(boolean autoSelect, DeviceSelect deviceSelect)
			throws NoDeviceExistException, CancelException {
		if (devices == null) {
			listDevice();
		}
		
		//如果不重新选择或者已经选择过，则自动返回
		if (!autoSelect && (selectDevice != null)) {
			return selectDevice;
		}
		int count = getDeviceCount();
		if (count == 0) {
			selectDevice = null;
			throw new NoDeviceExistException();
		}
		else if (count == 1) {
			selectDevice = getDevice(0);
			return selectDevice;
		}
		List<Device> dlist = new ArrayList<Device>();
		for (int i = 0; i < count; i++) {
			dlist.add(getDevice(i));
		}
		
		deviceSelect.setContext(context);
		int index = deviceSelect.select(dlist);
		selectDevice = dlist.get(index);
		return selectDevice;

	}

	@Override
	public Device selectDevice(boolean autoSelect)
			throws NoDeviceExistException, CancelException {
		return selectDevice(autoSelect, new DefaultDeviceSelect());
	}

	@Override
	public Provider selectProvider(ProviderSelect providerSelect) throws CancelException, NoSuchProviderException {
		int count = getProviders().size();
		// An empty provider set clears the stored provider and throws; a single provider is
		// returned without showing the chooser.
		if (count == 0) {
			provider = null;
			throw new NoSuchProviderException();
		} else if (count == 1) {
			provider = getProviders().get(0);
			return provider;
		}
		List<Provider> dlist = new ArrayList<Provider>();
		for (int i = 0; i < count; i++) {
			dlist.add(getProviders().get(i));
		}

		providerSelect.setContext(context);
		int index = providerSelect.select(dlist);
		provider = dlist.get(index);
		return provider;
	}

	@Override
	public Device createFileDevice(String deviceName, FileType type,
								   FileDevicePosition position)
			throws DeviceException {
		DeviceFile device = null;
		// Every file provider is asked to create the device and only the last result is returned;
		// the result is null if no ProviderFile is registered.
		for (Provider p : providers) {
			if (p instanceof ProviderFile) {
				device = ((ProviderFile) p).createFileDevice(deviceName, type, position);
			}
		}

		return device;
	}

	@Override
	public Device createSecureCoreDevice(String deviceName, String path)
			throws DeviceException {
		Device device = null;
		for (Provider p : providers) {
			if (p instanceof ProviderSecureCore) {
				// Same pattern as file devices: the last ProviderSecureCore's device is returned,
				// or null if none is registered.
				device = ((ProviderSecureCore) p).createSecureCoreDevice(deviceName,path);
			}
		}

		return device;
	}
	@Override
	public Device createSanSecDevice(String deviceName, SanSecSynManager manager){

		Device device = null;
		for(Provider p: providers){
			if(p instanceof ProviderSanSec){
				// The SanSec manager passed in is used here, not the one stored by setManager.
				device = ((ProviderSanSec) p).createSanSecDevice(deviceName,manager);
			}
		}

		return device;
	}

	@Override
	public void deleteFileDevice(Device device) throws DeviceException {

		for (Provider p : providers) {
			// Deletion is forwarded to every registered file provider.
			if (p instanceof ProviderFile) {
				((ProviderFile) p).deleteFileDevice(device);
			}
		}

	}

	@Override
	public void setFileDevicePosition(String fileDevicePosition) throws DeviceException {

		for (Provider p : providers) {
			// The position string is forwarded to every registered file provider.
			if (p instanceof ProviderFile) {
				((ProviderFile) p).setFileDevicePosition(fileDevicePosition);			}
		}

	}

	@Override
	public Device createFileDeviceWithPKCS12(String deviceName,
											 FileType type,
											 byte[] p12Data,
											 String p12Passwd,
											 ProviderManager.FileDevicePosition position) throws DeviceException {
		DeviceFile device = null;
		for (Provider p : providers) {
			if (p instanceof ProviderFile) {
				// The PKCS#12 bytes and password are passed unchanged to each file provider, and
				// the last device created is returned.
				device = ((ProviderFile) p).createFileDeviceWithPKCS12(deviceName, type, p12Data, p12Passwd, position);
			}
		}

		return device;
	}

	private DeviceListener listener;
	
	@Override
	public void setDeviceListener(DeviceListener l) {
		listener = l;		
	}

	@Override
	public DeviceListener getDeviceListener() {
		return listener;
	}

	@Override
	public Version getVersion() {
		// Reports a fixed version, major 2 and minor 0.
		return new Version(2, 0);
	}
	/**
	 * Held only for getManager and setManager; nothing else in this class reads it.
	 */
	private SanSecSynManager manager;

	@Override
	public SanSecSynManager getManager() {
		return manager;
	}

	@Override
	public void setManager(SanSecSynManager manager) {
		this.manager = manager;
	}
}

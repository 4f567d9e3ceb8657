/*
 * Manages one soft-certificate device on disk: open reads the key store without a password, login
 * reloads it with the PIN and remembers that PIN, and every later write re-encrypts the whole
 * store with it through save. Containers are derived from the aliases and cached until a save,
 * login or close clears the cache. Data objects are plain files beside the store, and symmetric
 * keys stay in memory only until logout. ContainerFile and ProviderFile change entries through its
 * package-private keyStore, pinChars, save and importEntry.
 */
package com.tellafen.crypto.imp.file;

import android.content.Context;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Container;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.DeviceInfo;
import com.tellafen.crypto.Login;
import com.tellafen.crypto.Provider;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.SKey;
import com.tellafen.crypto.SymCrypter;
import com.tellafen.crypto.exception.ConnectionException;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.exception.DeviceOpenException;
import com.tellafen.crypto.exception.KeyException;
import com.tellafen.crypto.exception.LoginException;
import com.tellafen.crypto.exception.NoCertExistException;
import com.tellafen.crypto.exception.SetPasswordException;
import com.tellafen.crypto.exception.SymCryptException;
import com.tellafen.crypto.imp.ui.DefaultLogin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

/**
 * A soft-certificate device: a BKS key store whose password, and the password of each key, is the
 * PIN. Entry aliases are &lt;container&gt;.&lt;type&gt;.&lt;sign|enc&gt; (a private key with its
 * certificate chain), or with a ".key" suffix for a key pair that has no certificate yet. Data
 * objects are files &lt;name&gt;.dat (.pri when private) in the directory &lt;device&gt;.data beside
 * the key store. Symmetric keys live for the session.
 */
public class DeviceFile implements Device {
	static final String SIGN = "sign";
	static final String ENC = "enc";
	/**
	 * Appended to a slot alias for a key pair still waiting for its certificate, e.g.
	 * "c1.RSA.enc.key".
	 */
	static final String PENDING = ".key";

	private final ProviderFile provider;
	private final File file;
	private final String name;
	private KeyStore ks;
	private String pin;
	private List<Container> containers;
	/**
	 * Session keys by name; importing a name again replaces the earlier key, and logout clears
	 * them all.
	 */
	private final Map<String, SKey> keys = new LinkedHashMap<String, SKey>();

	public DeviceFile(ProviderFile provider, File file) {
		this.provider = provider;
		this.file = file;
		String n = file.getName();
		// Strips ".keystore" from the file name, so "dev1.keystore" gives the device name "dev1".
		this.name = n.substring(0, n.length() - ProviderFile.EXT.length());
	}

	public File getFile() {
		return file;
	}

	/** Writes a new empty key store with the given PIN. */
	void create(String newPin) throws DeviceException {
		// Closing first drops any PIN and cached containers of the old store, and the data
		// directory goes too so objects of the replaced device do not survive.
		close();
		deleteDataDir();
		try {
			SoftCrypto.init();
			KeyStore k = KeyStore.getInstance("BKS", "BC2");
			k.load(null, null);
			store(k, newPin);
		} catch (DeviceException e) {
			throw e;
		} catch (Exception e) {
			throw new DeviceException(e);
		}
	}

	private static KeyStore load(File f, String password) throws Exception {
		SoftCrypto.init();
		KeyStore k = KeyStore.getInstance("BKS", "BC2");
		InputStream in = new FileInputStream(f);
		try {
			// A null password loads the entries without checking the store's integrity, which is
			// how open reads it before login; a wrong password fails with an IOException that
			// callers report as a PIN error.
			k.load(in, password == null ? null : password.toCharArray());
		} finally {
			in.close();
		}
		return k;
	}

	private void store(KeyStore k, String password) throws DeviceException {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				k.store(out, password.toCharArray());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new DeviceException(e);
		}
	}

	/** Saves the key store after a change; needs login. */
	void save() throws DeviceException {
		// Writing needs the PIN as store password, so a device that is only opened cannot be
		// saved.
		checkLogin();
		store(ks, pin);
		// Drops the container cache because the saved entries may have added or changed
		// containers.
		containers = null;
	}

	KeyStore keyStore() throws DeviceException {
		if (ks == null)
			throw new DeviceException("设备未打开");
		return ks;
	}

	void checkLogin() throws LoginException {
		if (pin == null)
			throw new LoginException("设备未登录");
	}

	char[] pinChars() {
		return pin.toCharArray();
	}

	@Override
	public void open() throws DeviceOpenException {
		// Opening twice keeps the loaded store, including one already reloaded by login.
		if (ks != null)
			return;
		try {
			ks = load(file, null);
		} catch (Exception e) {
			throw new DeviceOpenException(e);
		}
	}

	@Override
	public boolean isOpened() {
		return ks != null;
	}

	@Override
	public void close() {
		logout();
		ks = null;
		containers = null;
	}

	@Override
	public void login() throws LoginException, ConnectionException {
		login(provider.getContext());
	}

	@Override
	public void login(String pin) throws LoginException, ConnectionException {
		if (!isOpened())
			open();
		try {
			// Reloading with the PIN both verifies it and replaces the store that was opened
			// without a password.
			ks = load(file, pin);
		} catch (IOException e) {
			throw new LoginException("口令错误");
		} catch (Exception e) {
			throw new ConnectionException(e);
		}
		this.pin = pin;
		containers = null;
	}

	@Override
	public void login(Context context) throws LoginException, ConnectionException {
		ProviderManager m = provider.getManager();
		// Uses the manager's default login UI when a manager is set, otherwise a new DefaultLogin.
		Login l = m != null ? m.getDefaultLogin() : new DefaultLogin();
		l.setContext(context);
		l.login(this, null);
	}

	@Override
	public void login(Login login) throws LoginException, ConnectionException {
		login.setContext(provider.getContext());
		login.login(this, null);
	}

	@Override
	public void logout() {
		pin = null;
		keys.clear();
	}

	@Override
	public boolean isLogined() {
		return pin != null;
	}

	@Override
	public void setPassword(String oldPin, String newPin) throws SetPasswordException, DeviceException {
		if (newPin == null || newPin.length() == 0)
			throw new SetPasswordException("新口令为空");
		KeyStore k;
		try {
			// Works on a fresh copy loaded with the old PIN, so the session's store is untouched
			// if re-keying fails.
			k = load(file, oldPin);
		} catch (IOException e) {
			throw new SetPasswordException("口令错误");
		} catch (Exception e) {
			throw new DeviceException(e);
		}
		try {
			for (String alias : Collections.list(k.aliases())) {
				// Every key entry, pending secret entries included, is re-protected under the new
				// PIN; certificate-only entries carry no password.
				if (k.isKeyEntry(alias)) {
					Key key = k.getKey(alias, oldPin.toCharArray());
					k.setKeyEntry(alias, key, newPin.toCharArray(), k.getCertificateChain(alias));
				}
			}
		} catch (Exception e) {
			throw new SetPasswordException(e);
		}
		store(k, newPin);
		ks = k;
		// A logged-in session switches to the new PIN; a device that was only open stays logged
		// out but now holds the re-keyed store.
		if (pin != null)
			pin = newPin;
	}

	@Override
	public void format(String newPin, String label) throws DeviceException {
		// Re-creates the store and data directory empty, then opens it; the caller must log in
		// with newPin before changing it.
		create(newPin);
		open();
	}

	@Override
	public String getName() {
		return name;
	}

	private File dataDir() {
		return new File(file.getParentFile(), name + ".data");
	}

	void deleteDataDir() {
		// Only files directly in the directory are deleted; a missing directory gives null and
		// nothing to delete.
		File[] files = dataDir().listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
		dataDir().delete();
	}

	@Override
	public String[] enumData() throws DeviceException {
		String[] names = dataDir().list();
		if (names == null)
			return new String[0];
		java.util.Arrays.sort(names);
		return names;
	}

	@Override
	public byte[] readData(String dataName) throws DeviceException {
		File f = new File(dataDir(), dataName + ".dat");
		// A public .dat file is read without login; only the .pri fallback needs the PIN.
		if (!f.exists()) {
			f = new File(dataDir(), dataName + ".pri");
			if (!f.exists())
				throw new DeviceException("数据不存在:" + dataName);
			checkLogin();
		}
		try {
			InputStream in = new FileInputStream(f);
			try {
				byte[] data = new byte[(int) f.length()];
				int off = 0;
				// Loops because read may return fewer bytes than asked, and stops early at end of
				// file.
				for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0;)
					off += n;
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new DeviceException(e);
		}
	}

	@Override
	public void writeData(String dataName, byte[] data, boolean isPrivate) throws DeviceException {
		checkLogin();
		// Names must be plain file names inside the data directory; a "/" would point into a
		// subdirectory.
		if (dataName == null || dataName.length() == 0 || dataName.contains("/"))
			throw new DeviceException("数据名无效:" + dataName);
		File dir = dataDir();
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new DeviceException("无法创建目录:" + dir);
		// Removes both variants first so one name never exists as both a public and a private
		// file.
		deleteDataFiles(dataName);
		try {
			OutputStream out = new FileOutputStream(new File(dir, dataName + (isPrivate ? ".pri" : ".dat")));
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new DeviceException(e);
		}
	}

	private boolean deleteDataFiles(String dataName) {
		boolean a = new File(dataDir(), dataName + ".dat").delete();
		boolean b = new File(dataDir(), dataName + ".pri").delete();
		return a || b;
	}

	@Override
	public void deleteData(String dataName) throws DeviceException {
		checkLogin();
		if (!deleteDataFiles(dataName))
			throw new DeviceException("数据不存在:" + dataName);
	}

	@Override
	public List<Container> listContainer() throws DeviceException {
		// Returns the cached list itself, so a container added by createContainer stays visible
		// until the next save clears the cache.
		if (containers != null)
			return containers;
		Map<String, ContainerFile> byName = new LinkedHashMap<String, ContainerFile>();
		try {
			List<String> aliases = Collections.list(keyStore().aliases());
			Collections.sort(aliases);
			for (String alias : aliases) {
				// An alias "c1.SM2.sign" gives container "c1" of type "SM2"; a pending
				// "c1.SM2.enc.key" splits into four parts and maps to the same container.
				String[] parts = alias.split("\\.");
				if (parts.length < 3)
					continue;
				// The first alias in sorted order fixes the container's type.
				if (!byName.containsKey(parts[0]))
					byName.put(parts[0], new ContainerFile(this, parts[0], parts[1]));
			}
		} catch (DeviceException e) {
			throw e;
		} catch (Exception e) {
			throw new DeviceException(e);
		}
		containers = new ArrayList<Container>(byName.values());
		return containers;
	}

	/** A new empty container for key pairs of the type "SM2" or "RSA", to generate or import into. */
	public ContainerFile createContainer(String type) throws DeviceException {
		if (!SoftCrypto.SM2.equals(type) && !SoftCrypto.RSA.equals(type))
			throw new DeviceException("不支持的密钥类型:" + type);
		List<Container> cs = listContainer();
		// Starts at count + 1 and steps past taken names: with c1 and c2 present the new one is
		// c3; with only c2 present, c2 is taken so it also becomes c3.
		int n = cs.size() + 1;
		while (hasContainer("c" + n))
			n++;
		ContainerFile c = new ContainerFile(this, "c" + n, type);
		cs.add(c);
		return c;
	}

	private boolean hasContainer(String cname) throws DeviceException {
		for (Container c : listContainer())
			if (((ContainerFile) c).getName().equals(cname))
				return true;
		return false;
	}

	/** Puts a private key with its chain into the sign or enc slot of a container of its type. */
	void importEntry(PrivateKey key, boolean sign, Certificate[] chain) throws DeviceException {
		String type = SoftCrypto.typeOf(key);
		ContainerFile target = null;
		for (Container c : listContainer()) {
			ContainerFile cf = (ContainerFile) c;
			// Keeps the last matching container with a free slot; none found means a new container
			// is made.
			if (cf.getType().equals(type) && !cf.hasSlot(sign))
				target = cf;
		}
		if (target == null)
			target = createContainer(type);
		try {
			keyStore().setKeyEntry(target.alias(sign), key, pinChars(), chain);
		} catch (Exception e) {
			throw new DeviceException(e);
		}
		// Also needs login, and clears the cache so the new container is read back from the
		// aliases.
		save();
	}

	private Cert getCert(int index, boolean sign) throws DeviceException {
		// Counts only containers that have a certificate in that slot, so index 0 is the first
		// certified one in alias order.
		int i = 0;
		for (Container c : listContainer()) {
			Cert cert;
			try {
				cert = c.getCert(sign);
			} catch (NoCertExistException e) {
				continue;
			}
			if (i++ == index)
				return cert;
		}
		throw new NoCertExistException();
	}

	@Override
	public Cert getSignCert(int index) throws DeviceException {
		return getCert(index, true);
	}

	@Override
	public Cert getEncryptCert(int index) throws DeviceException {
		return getCert(index, false);
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		return new DeviceInfo("BKS", name);
	}

	@Override
	public Provider getProvider() {
		return provider;
	}

	@Override
	public SKey importKey(String keyName, String alg, byte[] key) throws DeviceException, KeyException {
		// The length must match the algorithm exactly, and the bytes are copied so later changes
		// by the caller do not affect the session key.
		if (key == null || key.length != SoftCrypto.keyLength(alg))
			throw new KeyException("密钥长度与算法" + alg + "不符");
		SKey k = new SKey(keyName, key.clone());
		keys.put(keyName, k);
		return k;
	}

	@Override
	public SKey generateKey(String keyName, String alg) throws DeviceException, KeyException {
		byte[] key = new byte[SoftCrypto.keyLength(alg)];
		new SecureRandom().nextBytes(key);
		return importKey(keyName, alg, key);
	}

	@Override
	public void deleteKey(SKey key) throws DeviceException, KeyException {
		if (keys.remove(key.getName()) == null)
			throw new KeyException("密钥不存在:" + key.getName());
	}

	@Override
	public SymCrypter createSymCrypter(String alg, boolean encrypt, SKey key) throws DeviceException, SymCryptException {
		return createSymCrypter(alg, encrypt, key, null);
	}

	@Override
	public SymCrypter createSymCrypter(String alg, boolean encrypt, SKey key, byte[] iv) throws DeviceException, SymCryptException {
		return SoftCrypto.symCrypter(alg, encrypt, key.getKey(), iv);
	}

	/** A secret entry holding a key pair without certificate (PKCS#8 bytes under the key type). */
	static SecretKeySpec pendingEntry(PrivateKey key) {
		// Keeps the PKCS#8 bytes with the key type, e.g. "SM2" or "RSA", as algorithm name, which
		// ContainerFile turns back into a private key.
		return new SecretKeySpec(key.getEncoded(), SoftCrypto.typeOf(key));
	}

	@Override
	public String toString() {
		return name;
	}
}

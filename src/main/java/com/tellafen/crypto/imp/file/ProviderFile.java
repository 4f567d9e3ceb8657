package com.tellafen.crypto.imp.file;

import android.os.Environment;

import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager.FileDevicePosition;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.imp.ProviderBase;

import java.io.File;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import java.io.ByteArrayInputStream;

/**
 * Soft-certificate devices: one BKS key store ("BC2") per device, named &lt;device&gt;.keystore,
 * under &lt;external storage&gt;/tellafen (SDCard) or &lt;app files&gt;/tellafen (Memory).
 */
public class ProviderFile extends ProviderBase {
	public static final String DIR = "tellafen";
	public static final String EXT = ".keystore";
	/** The PIN of a new device. */
	public static final String DEFAULT_PIN = "123456";

	private FileDevicePosition position = FileDevicePosition.SDCard;

	public File getDir(FileDevicePosition pos) {
		File root = pos == FileDevicePosition.Memory ? getContext().getFilesDir()
				: Environment.getExternalStorageDirectory();
		return new File(root, DIR);
	}

	@Override
	public List<Device> listDevices() {
		List<Device> ds = new ArrayList<Device>();
		for (FileDevicePosition pos : FileDevicePosition.values()) {
			if (getContext() == null && pos == FileDevicePosition.Memory)
				continue;
			File[] files = getDir(pos).listFiles();
			if (files == null)
				continue;
			List<String> names = new ArrayList<String>();
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith(EXT))
					names.add(f.getName());
			}
			Collections.sort(names);
			for (String n : names)
				ds.add(new DeviceFile(this, new File(getDir(pos), n)));
		}
		return ds;
	}

	/** The default position: "0" is Memory, anything else SDCard (as R.string.ms_certLocation). */
	public void setFileDevicePosition(String fileDevicePosition) {
		position = "0".equals(fileDevicePosition) ? FileDevicePosition.Memory : FileDevicePosition.SDCard;
	}

	private File newDeviceFile(String deviceName, FileType type, FileDevicePosition pos) throws DeviceException {
		if (type != FileType.BKS)
			throw new DeviceException("不支持的文件类型:" + type);
		if (deviceName == null || deviceName.length() == 0 || deviceName.contains("/"))
			throw new DeviceException("设备名无效:" + deviceName);
		File dir = getDir(pos == null ? position : pos);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new DeviceException("无法创建目录:" + dir);
		return new File(dir, deviceName + EXT);
	}

	/** A new empty device with PIN 123456; a device of the same name is replaced. */
	public DeviceFile createFileDevice(String deviceName, FileType type, FileDevicePosition pos) throws DeviceException {
		File file = newDeviceFile(deviceName, type, pos);
		DeviceFile device = new DeviceFile(this, file);
		device.create(DEFAULT_PIN);
		return device;
	}

	/**
	 * A new device holding the keys and certificates of a PKCS#12 file; the device's PIN is the
	 * PKCS#12 password. A device of the same name is replaced.
	 */
	public DeviceFile createFileDeviceWithPKCS12(String deviceName, FileType type, byte[] p12Data, String p12Passwd,
			FileDevicePosition pos) throws DeviceException {
		KeyStore p12;
		try {
			SoftCrypto.init();
			p12 = KeyStore.getInstance("PKCS12", "BC2");
			p12.load(new ByteArrayInputStream(p12Data), p12Passwd.toCharArray());
		} catch (Exception e) {
			throw new DeviceException(e);
		}
		File file = newDeviceFile(deviceName, type, pos);
		DeviceFile device = new DeviceFile(this, file);
		device.create(p12Passwd);
		device.login(p12Passwd);
		try {
			for (String alias : Collections.list(p12.aliases())) {
				if (!p12.isKeyEntry(alias))
					continue;
				Key key = p12.getKey(alias, p12Passwd.toCharArray());
				Certificate[] chain = p12.getCertificateChain(alias);
				if (!(key instanceof PrivateKey) || chain == null || chain.length == 0)
					continue;
				X509Certificate cert = (X509Certificate) chain[0];
				boolean[] ku = cert.getKeyUsage();
				boolean sign = ku == null || ku[0] || ku[1];
				device.importEntry((PrivateKey) key, sign, chain);
			}
		} catch (DeviceException e) {
			file.delete();
			throw e;
		} catch (Exception e) {
			file.delete();
			throw new DeviceException(e);
		} finally {
			device.close();
		}
		return device;
	}

	/** Removes the device's key store and data objects. */
	public void deleteFileDevice(Device device) throws DeviceException {
		if (!(device instanceof DeviceFile))
			return;
		DeviceFile d = (DeviceFile) device;
		d.close();
		d.deleteDataDir();
		if (d.getFile().exists() && !d.getFile().delete())
			throw new DeviceException("无法删除设备:" + d.getName());
	}
}

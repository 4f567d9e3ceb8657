package com.tellafen.crypto.imp.file;

import android.os.Environment;

import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager.FileDevicePosition;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.imp.ProviderBase;

import com.tellafen.crypto.imp.CertImp;

import java.io.File;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org3.bouncycastle.asn1.ASN1OctetString;
import org3.bouncycastle.asn1.pkcs.Attribute;
import org3.bouncycastle.asn1.pkcs.ContentInfo;
import org3.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org3.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org3.bouncycastle.cert.X509CertificateHolder;
import org3.bouncycastle.operator.InputDecryptorProvider;
import org3.bouncycastle.operator.bc.BcDefaultDigestProvider;
import org3.bouncycastle.pkcs.PKCS12PfxPdu;
import org3.bouncycastle.pkcs.PKCS12SafeBag;
import org3.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org3.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org3.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilderProvider;
import org3.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org3.bouncycastle.util.encoders.Hex;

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
		// Memory needs a context, and listDevices skips Memory when none is set.
		File root = pos == FileDevicePosition.Memory ? getContext().getFilesDir()
				: Environment.getExternalStorageDirectory();
		return new File(root, DIR);
	}

	@Override
	public List<Device> listDevices() {
		List<Device> ds = new ArrayList<Device>();
		// Devices come in FileDevicePosition order, and sorted by file name within each position.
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
		// A null position uses the one chosen by setFileDevicePosition.
		File dir = getDir(pos == null ? position : pos);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new DeviceException("无法创建目录:" + dir);
		// An existing file of this name is overwritten later by create.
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
	 * PKCS#12 password. A device of the same name is replaced. Each key goes to the signing or the
	 * encryption slot as its certificate's key usage says. The file is read with the PKCS#12
	 * structures of "BC3" rather than a JCA key store, so that SM2 keys on the named curve
	 * sm2p256v1, which neither BouncyCastle knows, load as well.
	 */
	public DeviceFile createFileDeviceWithPKCS12(String deviceName, FileType type, byte[] p12Data, String p12Passwd,
			FileDevicePosition pos) throws DeviceException {
		Map<String, byte[]> keys = new LinkedHashMap<String, byte[]>();
		Map<String, X509Certificate> certs = new LinkedHashMap<String, X509Certificate>();
		try {
			SoftCrypto.init();
			char[] pw = p12Passwd.toCharArray();
			PKCS12PfxPdu pfx = new PKCS12PfxPdu(p12Data);
			// The MAC is checked first, so a wrong password is reported here. A file without a MAC
			// goes straight to decryption.
			if (pfx.hasMac() && !pfx.isMacValid(new BcPKCS12MacCalculatorBuilderProvider(BcDefaultDigestProvider.INSTANCE), pw))
				throw new DeviceException("PKCS#12口令错误");
			InputDecryptorProvider dec = new JcePKCSPBEInputDecryptorProviderBuilder().setProvider("BC3").build(pw);
			for (ContentInfo ci : pfx.getContentInfos()) {
				// Only encryptedData contents need the password-based decryptor.
				PKCS12SafeBagFactory f = ci.getContentType().equals(PKCSObjectIdentifiers.encryptedData)
						? new PKCS12SafeBagFactory(ci, dec) : new PKCS12SafeBagFactory(ci);
				for (PKCS12SafeBag bag : f.getSafeBags()) {
					// Keys and certificates are paired by the hex form of localKeyId. Certificates
					// without an id are dropped, and keys without a matching certificate are
					// skipped below.
					String id = localKeyId(bag);
					if (bag.getType().equals(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag))
						keys.put(id, ((PKCS8EncryptedPrivateKeyInfo) bag.getBagValue()).decryptPrivateKeyInfo(dec).getEncoded());
					else if (bag.getType().equals(PKCSObjectIdentifiers.keyBag))
						keys.put(id, ((PrivateKeyInfo) bag.getBagValue()).getEncoded());
					else if (bag.getType().equals(PKCSObjectIdentifiers.certBag) && id != null)
						certs.put(id, CertImp.toX509(((X509CertificateHolder) bag.getBagValue()).getEncoded()));
				}
			}
		} catch (DeviceException e) {
			throw e;
		} catch (Exception e) {
			throw new DeviceException(e);
		}
		File file = newDeviceFile(deviceName, type, pos);
		DeviceFile device = new DeviceFile(this, file);
		// The PKCS#12 password becomes the PIN. The login is needed because importEntry saves.
		device.create(p12Passwd);
		device.login(p12Passwd);
		try {
			for (Map.Entry<String, byte[]> k : keys.entrySet()) {
				X509Certificate cert = certs.get(k.getKey());
				if (cert == null)
					continue;
				boolean[] ku = cert.getKeyUsage();
				// Bit 0 (digitalSignature) or bit 1 (nonRepudiation), or no key usage at all,
				// means the signing slot. Anything else goes to encryption.
				boolean sign = ku == null || ku[0] || ku[1];
				device.importEntry(SoftCrypto.privateKey(k.getValue()), sign, new Certificate[] { cert });
			}
		} catch (DeviceException e) {
			// On failure the key store file is removed. In every case the returned device is
			// closed and logged out.
			file.delete();
			throw e;
		} finally {
			device.close();
		}
		return device;
	}

	private static String localKeyId(PKCS12SafeBag bag) {
		Attribute[] attrs = bag.getAttributes();
		if (attrs != null)
			for (Attribute a : attrs)
				if (a.getAttrType().equals(PKCS12SafeBag.localKeyIdAttribute))
					return Hex.toHexString(ASN1OctetString.getInstance(a.getAttrValues().getObjectAt(0)).getOctets());
		return null;
	}

	/** Removes the device's key store and data objects. */
	public void deleteFileDevice(Device device) throws DeviceException {
		// A device of another kind is ignored without error.
		if (!(device instanceof DeviceFile))
			return;
		DeviceFile d = (DeviceFile) device;
		// The device is closed first, so its session and cached store are dropped before the files
		// go.
		d.close();
		d.deleteDataDir();
		if (d.getFile().exists() && !d.getFile().delete())
			throw new DeviceException("无法删除设备:" + d.getName());
	}
}

/*
 * Reads and writes an encrypted file format made of a fixed header, an 8-byte big-endian envelope
 * length, a JSON array envelope, and SM4 ciphertext. Each envelope entry holds a certificate
 * serial number in "sn" and, in "msg", the hex of the symmetric key encrypted for that
 * certificate. genFile unwraps the key with the caller's certificate and decrypts the payload into
 * a new file. genFile2 unwraps the key the same way, encrypts it again for a list of certificates,
 * and copies the ciphertext unchanged. The other public methods only parse the header and
 * envelope: they check the format, find the shared user Id, or test whether a serial number is
 * listed.
 */
package com.wk.mobilesign.utils;

import android.util.Log;

import com.tellafen.crypto.AsymCrypter;
import com.wk.mobilesignaar.utils.SPUtils;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.ext3.crypto.sm4.SM4SecretKeySpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.Security;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONObject;

import org2.bouncycastle.jce.provider.BouncyCastleProvider;
import org2.bouncycastle.util.encoders.Hex;

public class CryptFormatUtils {

	/**
	 * Holds the header as a hex string; readers hex-encode the bytes they read and compare
	 * strings, and decode this back to bytes only to size the header buffer or write it.
	 */
	private static String HEXMAGICCODE = new String(Hex.encode("#TELLAFEN_YZQ_FORMAT#".getBytes()));
	/**
	 * 用证书解密加密格式文件，输出到inFile
	 */
	public static void genFile(Cert cert, File file, String inFile) throws Exception {
		byte[] heads = Hex.decode(HEXMAGICCODE);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(file);
			byte[] head = new byte[heads.length];
			in.read(head);
			String crypHead = new String(Hex.encode(head));
			if (!HEXMAGICCODE.equals(crypHead)) {
				throw new Exception("file format error");
			}
			// 获取真实内容的长度
			byte[] lenBuf = new byte[8];
			in.read(lenBuf);
			// ByteBuffer's default big-endian order matches long2ByteArray, so the length written
			// by genFile2 reads back unchanged.
			long len = bytesToLong(lenBuf);

			// 获取信封信息
			byte[] envelopeBuf = new byte[(int) len];
			in.read(envelopeBuf);

			// 登录设备并获取证书序列号
			Device device = cert.getContainer().getDevice();
			// Open and login run only when the device reports they have not happened, so a device
			// already in session is used as is.
			if (!device.isOpened()) {
				device.open();
			}
			if (!device.isLogined()) {
				device.login("123456");
			}
			String sn = cert.getSerialNumber().toString();

			// 从信封中获取该签名证书对应的密钥信息
			String envel = new String(envelopeBuf);
			JSONArray jsonArray = new JSONArray(envel);
			byte[] enaeskey = null;
			// Only the first entry whose sn equals this certificate's serial number is used; with
			// no match enaeskey stays null and the method throws below.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (sn.equals(jsonObject.getString("sn"))) {
					String msg = jsonObject.getString("msg");
					enaeskey = Hex.decode(msg.getBytes());

					// 解密获得aeskey
					enaeskey = cert.createAsymCrypter(false).crypt(enaeskey);
					break;
				}
			}
			if (enaeskey == null) {
				throw new Exception("aes key is not found");
			}

			// 采用SM4 解密
			Key deSecretKey = new SM4SecretKeySpec(enaeskey);
			IvParameterSpec deIv = new IvParameterSpec("vYdKUfTV01TA4t41".getBytes());
			// 初始化解密器
			Security.addProvider(new BouncyCastleProvider());
			Cipher deCipher = Cipher.getInstance("SM4", "BC2");
			deCipher.init(Cipher.DECRYPT_MODE, deSecretKey, deIv);
			File file1 = new File(inFile);
			FileOutputStream fileOutputStream = new FileOutputStream(file1);
			// The CipherOutputStream produces its final block when it is closed in the finally
			// block, so the output file is incomplete until then.
			out = new CipherOutputStream(fileOutputStream, deCipher);

			// 执行解密操作
			byte[] scr = new byte[1024 * 1024]; // 每次解密1M
			int i;
			// The stream now sits just past the envelope, so everything read here is ciphertext.
			while ((i = in.read(scr)) != -1) {
				out.write(scr, 0, i);
			}

			Log.e("wk", "解密成功");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 用证书取出文件密钥，为证书列表重新封装信封后连同密文写到inFile
	 */
	public static void genFile2(Cert cert, File file, String inFile, List<Cert> certList,boolean isShare) throws Exception {
		byte[] heads = Hex.decode(HEXMAGICCODE);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(file);
			// Header, length and envelope parsing and the key unwrap repeat the steps of genFile.
			byte[] head = new byte[heads.length];
			in.read(head);
			String crypHead = new String(Hex.encode(head));
			if (!HEXMAGICCODE.equals(crypHead)) {
				throw new Exception("file format error");
			}
			// 获取真实内容的长度
			byte[] lenBuf = new byte[8];
			in.read(lenBuf);
			long len = bytesToLong(lenBuf);

			// 获取信封信息
			byte[] envelopeBuf = new byte[(int) len];
			in.read(envelopeBuf);

			// 登录设备并获取证书序列号
			Device device = cert.getContainer().getDevice();
			if (!device.isOpened()) {
				device.open();
			}
			if (!device.isLogined()) {
				device.login("123456");
			}
			String sn = cert.getSerialNumber().toString();

			// 从信封中获取该签名证书对应的密钥信息
			String envel = new String(envelopeBuf);
			JSONArray jsonArray = new JSONArray(envel);
			byte[] enaeskey = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (sn.equals(jsonObject.getString("sn"))) {
					String msg = jsonObject.getString("msg");
					enaeskey = Hex.decode(msg.getBytes());

					// 解密获得aeskey
					enaeskey = cert.createAsymCrypter(false).crypt(enaeskey);
					break;
				}
			}
			if (enaeskey == null) {
				throw new Exception("aes key is not found");
			}

			/**
			 * 重新给公钥加密AES密钥
			 */
			// 初始化jsonArray
			jsonArray = new JSONArray();

			// 遍历证书列表，根据证书公钥进行加密
			for (int i = 0; i < certList.size(); i++) {
				// 获得证书
				Cert cert_c = certList.get(i);
				// 获得公钥非对称加密器
				AsymCrypter asymCrypter = cert_c.createExtEnAsymCrypter();
				// 对已有的AES密钥进行加密
				byte[] key_crypt = asymCrypter.crypt(enaeskey);
				// 组装密文数据
				String crypthex = new String(Hex.encode(key_crypt));
				// 根据cer获取序列号
				String serialNumber = cert_c.getSerialNumber().toString();
				// Each recipient gets its own entry with the same key encrypted under that
				// certificate; an empty certList writes the envelope "[]", in which no serial
				// number can match.
				JSONObject envelope = new JSONObject();
				envelope.put("sn", serialNumber);
				envelope.put("msg", crypthex);
				//添加标识
				if(isShare){
					// With isShare, every entry carries the share tag and the current user Id from
					// SPUtils; genFileAuthInfo later returns the Id from the first tagged entry.
					envelope.put("tag_share","#SHARED_NEEDKEY_TAG#");
					envelope.put("userId_share",SPUtils.getString("userId", ""));
				}
				jsonArray.put(envelope);
			}

			// 获取信封信息
			envelopeBuf = jsonArray.toString().getBytes();

			/**
			 * 组装文件数据：文件头、信封长度、信封、密文
			 */
			OutputStream fis = new FileOutputStream(new File(inFile));
			write(heads, fis);
			// Example: a 300-byte envelope writes its length as 00 00 00 00 00 00 01 2C.
			write(long2ByteArray(envelopeBuf.length), fis);
			write(envelopeBuf, fis);
			// Assigned so that the finally block closes the file stream.
			out = fis;

			// 复制密文数据
			byte[] buf = new byte[1024 * 1024]; // 每次读取1M
			int i;
			// The rest of the input is copied byte for byte, so the payload keeps its symmetric
			// key and only the envelope changes.
			while ((i = in.read(buf)) != -1) {
				fis.write(buf,0,i);
			}

			Log.e("wk", "加密成功");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断一个文件是否为符合格式的文件
	 *
	 * @return true 是 false 否
	 * */
	public static boolean isFormat(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] heads = Hex.decode(HEXMAGICCODE);
			byte buf[] = new byte[heads.length];
			in.read(buf);
			String crypthex = new String(Hex.encode(buf));
			// Returns true only when the leading bytes match the header; a missing or unreadable
			// file gives false instead of an exception.
			if (crypthex.equals(HEXMAGICCODE)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Decodes big-endian and needs all 8 bytes, since getLong throws BufferUnderflowException on
	 * fewer; e.g. 00 00 00 00 00 00 01 2C gives 300.
	 */
	private static long bytesToLong(byte[] bytes) {
		ByteBuffer buf = ByteBuffer.allocate(8);
		buf.put(bytes, 0, bytes.length);
		((Buffer) buf).flip();// need flip
		return buf.getLong();
	}

	/**
	 * Flushes after each write and turns any failure into an unchecked RuntimeException that
	 * carries only the message.
	 */
	private static void write(byte[] buf, OutputStream os) {
		try {
			os.write(buf, 0, buf.length);
			os.flush();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	private static byte[] long2ByteArray(long a) {
		ByteBuffer buf = ByteBuffer.allocate(8);
		// putLong at absolute index 0 leaves the position at zero, and array() returns the whole
		// 8-byte backing array.
		buf.putLong(0, a);
		return buf.array();
	}

	/**
	 * 获取文件授权用户Id
	 * @param file 加密格式文件
	 * @return 共享用户Id，无共享标识时为null
	 */
	public static String genFileAuthInfo(File file) throws Exception {
		byte[] heads = Hex.decode(HEXMAGICCODE);
		InputStream in = null;
		String userId = null;
		try {
			in = new FileInputStream(file);
			byte[] head = new byte[heads.length];
			in.read(head);
			String crypHead = new String(Hex.encode(head));
			if (!HEXMAGICCODE.equals(crypHead)) {
				throw new Exception("file format error");
			}
			// 获取信封长度
			byte[] lenBuf = new byte[8];
			in.read(lenBuf);
			long len = bytesToLong(lenBuf);

			// 获取信封字节
			byte[] envelopeBuf = new byte[(int) len];
			in.read(envelopeBuf);

			// 查找带共享标识的信封项
			String envel = new String(envelopeBuf);
			JSONArray jsonArray = new JSONArray(envel);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Only the presence of tag_share is checked, not its value; with no tagged entry
				// the method returns null.
				if (jsonObject.has("tag_share")) {
					userId = jsonObject.getString("userId_share");
					break;
				}
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return userId;
	}

	/**
	 * 判断该证书是否为可以打开文件的证书之一
	 *
	 * @param cert 用户证书
	 * @return true 是 false 否
	 * @throws Exception
	 */
	public static boolean isOneOfCert(Cert cert, File cryptFile) throws Exception {
		byte[] heads = Hex.decode(HEXMAGICCODE);
		InputStream in = null;
		boolean isOne = false;
		try {
			in = new FileInputStream(cryptFile);
			byte head[] = new byte[heads.length];
			in.read(head);
			String crypthex = new String(Hex.encode(head));
			if (!HEXMAGICCODE.equals(crypthex)) {
				throw new Exception("file format error");
			}
			// 获取信封长度
			byte[] lenBuf = new byte[8];
			in.read(lenBuf);
			long len = bytesToLong(lenBuf);

			// 获取信封字节
			byte[] envelopeBuf = new byte[(int) len];
			in.read(envelopeBuf);

			// 判断该证书序列号是否在信封sn集合内
			// 获取证书序列号
			Device device = cert.getContainer().getDevice();
			if (!device.isOpened()) {
				device.open();
			}
			if (!device.isLogined()) {
				device.login("123456");
			}
			String sn = cert.getSerialNumber().toString();
			String envel = new String(envelopeBuf);
			JSONArray jsonArray = new JSONArray(envel);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (sn.equals(jsonObject.getString("sn"))) {
					isOne = true;
					break;
				}
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isOne;
	}

}

/*
 * Turns a handwritten-signature bitmap into signing data: getSign and getText wrap the PNG as
 * Base64 with its size into a PDFSign, while getSealB64 builds a full electronic seal string. For
 * the seal, createCert converts a BKS certificate file into a temporary PKCS12 file and records
 * its path in the static pfxCertPath, getCertB64 pulls the signing certificate out of that file,
 * and getSealB64 deletes the file once the HSCert is built, then fills an HSSeal and hands it to
 * makeSeal. flushCert separately registers a file device from a certificate file, and the
 * remaining static helpers read whole files into byte arrays.
 */
package com.quasadex.pdf.seal.written.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.config.CryptoConfigFactory;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.seseal.SESealUtilFactory;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.quasadex.seseal.tx.seal.written.HSCert;
import com.quasadex.seseal.tx.seal.written.HSSeal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

public class SealMeaker {
    /***********************************************************************************************
     * ****************************************和签章相关的部分***************************************
     ***********************************************************************************************/
    /**
     * 数字印章
     * @param bitmap 手写压缩后的图片
     * @param rate 手写压缩的比例
     */
    public static PDFSign getSign(PDFCert cert, Bitmap bitmap, float rate, Context context) {
        PDFSign data = new PDFSign();
        data.setVersion(1);
        data.setAuthType(1);
        data.setHaveAutograph();
        data.setCert(cert);
        // 此处是读取证书的信息，用于记录证书所有者姓名，不是生成印章必要的东西
        data.setCertName(cert.getCertCommonName());
        // Size is the pixel count scaled back by rate, with 25.4 being millimetres per inch;
        // example: an 870-pixel-wide bitmap at rate 1 gives 870 × 25.4 / 86.974 ≈ 254.08,
        // truncated to 254, and at rate 2 it gives 127.
        data.setWidth((int) (bitmap.getWidth() * 25.4f / 86.974f / rate));
        data.setHeight((int) (bitmap.getHeight() * 25.4f / 86.974f / rate));
        data.setPictureType("png");
        ByteArrayOutputStream pngOS = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument 0 here and the full bitmap is
        // encoded.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, pngOS);
        data.setPicture(com.quasadex.seseal.tx.seal.written.Base64.encodeBase64(pngOS.toByteArray()));
        return data;
    }

    /**
     * 生成电子签章，依据Api接口中的要求使用东信安全管家Api生成电子签章
     *
     * @param certFilePath 签章使用的证书文件路径
     * @param bitmap       签章图片
     * @param rate         图片压缩比例
     * @return 电子签章字符串，证书读取失败时返回空字符串
     */
    public static String getSealB64(String certFilePath, Bitmap bitmap, float rate, Context context) {
        // Any failure converting or reading the certificate makes the method return an empty
        // string, before any seal fields are built.
        HSCert certHelper;
        try {
            String cryPfxCertPath = getCertB64(context, certFilePath);
            certHelper = new HSCert(cryPfxCertPath);
        } catch (Exception e) {
            return "";
        }
        // createCert has stored the temporary PKCS12 path in the static field; once HSCert has
        // been built from the extracted certificate the file is no longer needed, so it is deleted
        // and the field cleared.
        if (null != pfxCertPath) {
            new File(pfxCertPath).delete();
            pfxCertPath = null;
        }

        ByteArrayOutputStream pngOS = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, pngOS);
        String stampPic = com.quasadex.seseal.tx.seal.written.Base64.encodeBase64(pngOS.toByteArray());
        int picWidth = (int) (bitmap.getWidth() * 25.4f / 86.974f / rate);
        int picHeight = (int) (bitmap.getHeight() * 25.4f / 86.974f / rate);

        /**
         * 创建印章
         */
        HSSeal seal = new HSSeal();
        seal.setUsedAuthId(0);
        seal.setUnitId(0);
        seal.setSealType(0);
        Date date = new Date();
        // The serial number is the current time in milliseconds as a decimal string, so two seals
        // made in the same millisecond share it.
        seal.setSealSn(date.getTime() + "");
        seal.setSealCn(seal.getSealName() + System.currentTimeMillis());
        seal.setSealStorageType(0);
        seal.setSealStatus(1);
        seal.setSealIssueDate(date);
        seal.setSealCreatetime(date);
        // The start date is today at 00:00:00 and the expiry today at 23:59:59 in the default time
        // zone, so the seal is valid only for the day it is made; milliseconds are not reset and
        // keep those of the current time.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        date = c.getTime();
        seal.setSealStartDate(date);
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        date = c.getTime();
        seal.setSealExpiryDate(date);
        seal.setSealCreator(0);
        seal.setSealDataType(0);
        seal.setSealName("手写签批");
        seal.setSealOwner("签批用户");
        //为保证签章图片大小与设置保持一致，要求dpi信息与rate*96保持一致
        int dpi = (int) (96 * rate);
        seal.setSealImgDpi(dpi);

        // result stays null if anything in the try block throws, so callers see null for a seal
        // failure and an empty string for a certificate failure.
        String result = null;
        try {
            String certPem = "CN=HeBeiRSACA,C=CN";
            // The cast is inside the try, so a factory returning another type also ends in a null
            // result.
            TXSealUtil SESealUtil = (TXSealUtil)SESealUtilFactory.getInstance(0x00000000);
            result = SESealUtil.makeSeal(certPem, seal, certHelper,
                    stampPic, picWidth, picHeight, "png");
            pngOS.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 	生成非电子签章的用于证书的text
     * @param rate 数据比率映射
     */
    public static PDFSign getText(PDFCert cert, Bitmap bitmap, float rate, Context context) {
        // Builds the same PDFSign as getSign, field for field, including width, height and the
        // Base64 PNG.
        PDFSign data = new PDFSign();
        data.setVersion(1);
        //按印章的格式构造
        data.setAuthType(1);
        data.setHaveAutograph();
        data.setCert(cert);
        // 此处是印章所有者的姓名
        data.setCertName(cert.getCertCommonName());
        data.setWidth((int) (bitmap.getWidth() * 25.4f / 86.974f / rate));
        data.setHeight((int) (bitmap.getHeight() * 25.4f / 86.974f / rate));
        data.setPictureType("png");
        ByteArrayOutputStream pngOS = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, pngOS);
        data.setPicture(com.quasadex.seseal.tx.seal.written.Base64.encodeBase64(pngOS.toByteArray()));
        return data;
    }

    /*****
     * 利用东信安全管家生成签章必要的目录以及证书文件
     *
     * @param pfxCertPath 证书文件路径
     * @return crypto生成的证书文件目录
     */
    static String pfxCertPath;

    /**
     * Requires the file at pfxCertPath to be a BKS keystore protected by the fixed password; every
     * key entry, with its private key and certificate chain, is copied into a new PKCS12 keystore
     * under the same password and written to a fixed temp.pfx path, overwriting the previous one.
     * The path is both returned and stored in the static field for getSealB64 to delete.
     */
    public static String createCert(Context context,
                                    String pfxCertPath) throws Exception {
        final ProviderManager manager = ProviderManager.Factory.getInstance(context);
        // The provider manager is initialized from the crypto.xml asset only when it is not yet
        // initialized; later calls reuse it.
        if (!manager.isInited()) {
            com.tellafen.crypto.config.CryptoConfig config = CryptoConfigFactory.getInstance(context).create(context, context.getAssets().open("crypto.xml"));
            manager.addProviders(config.createProviders());
            manager.initialize();
            manager.setContext(context);
        }
        byte[] certFileBytes = readFileToByteArray(new File(pfxCertPath));
        String cryPfxCertPath = FileManager.getInstance(context).rootPath + FileManager.FOLDER_PFXCERT + "/temp.pfx";
        // KeyStore.getInstance with a provider name throws NoSuchProviderException if no provider
        // named BC2 is registered at this point.
        KeyStore ks = KeyStore.getInstance("BKS", "BC2");
        InputStream bksfileInputStream = new ByteArrayInputStream(certFileBytes);
        char[] nPassword = "123456".toCharArray();
        ks.load(bksfileInputStream, nPassword);
        final KeyStore pfx = KeyStore.getInstance("PKCS12", "BC2");
        pfx.load(null, nPassword);
        Enumeration<String> aliases = ks.aliases();
        while (aliases.hasMoreElements()) {
            String alianame = aliases.nextElement();
            // Only key entries are copied; entries holding just a trusted certificate are left out
            // of the PKCS12 output.
            if (ks.isKeyEntry(alianame)) {
                // 如果包含ca证书那么这里的alias指代的是ca证书的别名
                pfx.setKeyEntry(alianame, ks.getKey(alianame, nPassword), nPassword, ks.getCertificateChain(alianame));
            }
        }
        File file = new File(cryPfxCertPath);
        OutputStream out = new FileOutputStream(file);
        pfx.store(out, nPassword);
        bksfileInputStream.close();
        out.close();
        SealMeaker.pfxCertPath = cryPfxCertPath;
        return cryPfxCertPath;
    }

    /**
     * Creates a BKS file device on the SD card from the certificate file, named after the subject
     * value returned by certHelper and protected by the fixed password.
     */
    public static void flushCert(Context context,
                                 HSCert certHelper,
                                 String pfxCertPath) throws Exception {
        final ProviderManager manager = ProviderManager.Factory.getInstance(context);
        if (!manager.isInited()) {
            manager.addProviders(CryptoConfigFactory.getInstance(context).create(context, context.getAssets().open("crypto.xml")).createProviders());
            manager.initialize();
            manager.setContext(context);
        }
        //文件设备名，以证书的主题为文件设备名称,密码默认为123456
        String deviceName = certHelper.getSubject(7);
        File file = new File(FileManager.rootPath + deviceName + ".keystore");
        // An existing keystore file with that name means the device is already there, so the
        // method returns without reading the certificate file or finalizing the manager.
        if (file.exists()) {
            return;
        }
        byte[] certFileBytes = readFileToByteArray(new File(pfxCertPath));
        //在内存卡生成文件设备
        manager.createFileDeviceWithPKCS12(deviceName, FileType.BKS, certFileBytes, "123456", ProviderManager.FileDevicePosition.SDCard);
        ProviderManager.Factory.getInstance(context).finalize();
    }

    /**
     * 将证书文件转换为pfx后获取其中签名证书的Base64编码
     *
     * @param context     context
     * @param certPemPath certPemPath
     * @return cert B64
     */
    public static String getCertB64(Context context,
                                    String certPemPath) throws Exception {
        // Chains createCert, getCertificate and Base64: the temporary PKCS12 file is reopened with
        // the same fixed password, and the chosen certificate's DER encoding from getEncoded is
        // Base64-encoded.
        String cryPfxCertPath = createCert(context, certPemPath);
        FileInputStream is = new FileInputStream(cryPfxCertPath);
        Certificate cert = getCertificate(is, "123456");
        is.close();
        // 获取pfx公钥证书字符串，用于生成印章xml
        return com.quasadex.seseal.tx.seal.written.Base64.encodeBase64(cert.getEncoded());
    }

    /**
     * Scans aliases in the keystore's enumeration order and returns the first certificate whose
     * key usage bit 0, digitalSignature in X.509, is set; if none matches it throws.
     */
    public static Certificate getCertificate(InputStream input,
                                             String keystorePwd) throws Exception {
        // 从证书表单文件中获取证书
        KeyStore ks = getKeyStore(input, keystorePwd);
        Certificate certificate = null;
        Enumeration<String> aliases = ks.aliases();
        while (aliases.hasMoreElements()) {
            String name = aliases.nextElement();
            X509Certificate x509Certificate = (X509Certificate) ks.getCertificate(name);
            if (x509Certificate.getKeyUsage()[0]) {
                certificate = x509Certificate;
                break;
            }
        }
        if (certificate == null) {
            throw new Exception("证书文件中中未获取签名证书，请检查");
        }
        return certificate;
    }

    /**
     * Loads the stream as PKCS12 with the default provider and closes it on success; any failure,
     * wrong format or wrong password alike, is printed and rethrown as a plain Exception without
     * the original as cause.
     */
    public static KeyStore getKeyStore(InputStream input,
                                       String keystorePwd) throws Exception {
        KeyStore ks = null;
        try {
            ks = KeyStore.getInstance("PKCS12");
            ks.load(input, keystorePwd.toCharArray());
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("证书格式或密码错误");
        }
        return ks;
    }

    /**
     * Checks existence, then directory, then readability, so each case gets its own message; a
     * missing file raises FileNotFoundException.
     */
    public static FileInputStream openInputStream(File file) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            }
            if (!file.canRead()) {
                throw new IOException("File '" + file + "' cannot be read");
            }
        } else {
            throw new FileNotFoundException("File '" + file + "' does not exist");
        }
        return new FileInputStream(file);
    }

    public static byte[] toByteArray(InputStream input, long size) throws IOException {

        // Sizes above Integer.MAX_VALUE are rejected before the narrowing cast, which would
        // otherwise wrap them: 4294967396 cast to int becomes 100.
        if (size > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Size cannot be greater than Integer max value: " + size);
        }

        return toByteArray(input, (int) size);
    }

    public static byte[] readFileToByteArray(File file) throws IOException {
        InputStream in = null;
        try {
            in = openInputStream(file);
            // The size comes from file.length(), so an empty file yields an empty array without
            // any read, and the finally block closes the stream even if reading fails.
            return toByteArray(in, file.length());
        } finally {
            if (in != null)
                in.close();
        }
    }

    /**
     * Reads exactly size bytes, looping because read may return fewer bytes than asked; any bytes
     * after size are left unread in the stream.
     */
    public static byte[] toByteArray(InputStream input, int size) throws IOException {

        if (size < 0) {
            throw new IllegalArgumentException("Size must be equal or greater than zero: " + size);
        }

        if (size == 0) {
            return new byte[0];
        }

        byte[] data = new byte[size];
        int offset = 0;
        int readed;

        while (offset < size && (readed = input.read(data, offset, size - offset)) != -1) {
            offset += readed;
        }

        // Example: size 100 with a stream holding only 60 bytes reads 60, then gets -1, and offset
        // 60 ≠ 100 raises the IOException.
        if (offset != size) {
            throw new IOException("Unexpected readed size. current: " + offset + ", excepted: " + size);
        }

        return data;
    }
}

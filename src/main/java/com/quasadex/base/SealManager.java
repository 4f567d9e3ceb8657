/*
 * Manages the seals tied to signing certificates. It lists seals either from the data stored on a
 * certificate's crypto device or from a seal server. It also requests install codes, installs or
 * reissues a certificate key store together with its seals, revokes seals, changes the certificate
 * password, and sends logs and verification requests to the server. Several public methods first
 * make sure the shared ProviderManager is built from the crypto.xml asset. Each then picks a
 * server URL and a branch from two static ConfigManager settings, the cloud flag and the seal
 * edition. Server access authenticates by signing a server random with the certificate. Parsed
 * seal objects fetched for parser lists go into a static cache that every instance shares.
 */
package com.quasadex.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.config.CryptoConfigFactory;
import com.tellafen.crypto.exception.CryptoException;
import com.tellafen.crypto.util.SysInfo;
import com.quasadex.base.server.HttpException;
import com.quasadex.base.server.ResponseDataException;
import com.quasadex.base.server.ServerManager;
import com.quasadex.base.server.ServerResponseException;
import com.quasadex.base.server.request.GetInstallCodeRequest;
import com.quasadex.base.server.request.GetKeyAndSealRequest;
import com.quasadex.base.server.request.GetKeyRequest;
import com.quasadex.base.server.request.GetSealRequest;
import com.quasadex.base.server.request.InvalidSealRequest;
import com.quasadex.base.server.request.ModifyPasswordRequest;
import com.quasadex.base.server.request.qz.GetInstallByCertRequest;
import com.quasadex.base.server.request.qz.GetSealListRequest;
import com.quasadex.base.server.request.qz.GetSealStatusRequest;
import com.quasadex.base.server.request.qz.LogRequest;
import com.quasadex.base.server.request.qz.LoginRequest;
import com.quasadex.base.server.request.qz.VerifySealRequest;
import com.quasadex.base.server.response.GetInvalidSealResponse;
import com.quasadex.base.server.response.GetKeyAndSealResponse;
import com.quasadex.base.server.response.GetKeyResponse;
import com.quasadex.base.server.response.GetSealResponse;
import com.quasadex.base.server.response.GetSealStatusResponse;
import com.quasadex.base.server.response.ModifyPasswordResponse;
import com.quasadex.base.server.response.SealListInfo;
import com.quasadex.base.server.response.VerifySealResponse;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.SESealParseFactory;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.tx.seal.TXSealUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org3.bouncycastle.util.encoders.Base64;

/**
 * Each instance holds its own context and ConfigManager. The seal parser cache is static, so it
 * lives beyond any one instance and is shared by all of them.
 */
public class SealManager {
    private Context context;
    private ConfigManager config;
    /**
     * This is where new file devices are created by installSeal and setCertPasswordToService. It
     * defaults to the SD card and is switched to memory by the constructor when external storage
     * is not mounted.
     */
    private ProviderManager.FileDevicePosition sealPosition = ProviderManager.FileDevicePosition.SDCard;
    /**
     * This is the AES key passed to AesUtils. It decrypts the certificate passwords the server
     * returns and encrypts the old and new passwords sent when the password is changed.
     */
    private final String PASSWORD_PRIVATE_KEY = "AES_KEY_PLACEHOLDER";

    public SealManager(Context context) {
        this.context = context;
        config = new ConfigManager(context);
        // The storage state is checked only once, at construction. If storage is mounted or
        // unmounted later, an existing instance keeps the position it chose here.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sealPosition = ProviderManager.FileDevicePosition.Memory;
        }
    }

    // 已从服务器获取的印章对象缓存
    private static ArrayList<ISealParser> temp = new ArrayList<>();

    /**
     * 获取手机中所有印章
     */
    public List<SealInfo> getSealList() throws Exception {
        // Results from all of the phone's signing certificates are appended to this one list. If
        // there are no certificates, the empty list is returned.
        List<SealInfo> sealInfos = new ArrayList<SealInfo>();

        ProviderManager pm = ProviderManager.Factory.getInstance(this.context);
        // The provider manager is set up once per process. Providers from the crypto.xml asset are
        // added before initialize(), and the context is set afterwards. Later calls see isInited()
        // as true and skip the block, which is repeated in other methods so that any of them can
        // run first.
        if (!pm.isInited()) {
            pm.addProviders(CryptoConfigFactory.getInstance(this.context).create(this.context,
                    this.context.getAssets().open("crypto.xml")).createProviders());
            pm.initialize();
            pm.setContext(this.context);
        }

        Cert signCert;
        // With no signing certificates, the method returns at once without contacting any server.
        int count = pm.getSignCertCount();
        if (count == 0)
            return sealInfos;
        // An exception from any certificate, whether from login, the network or parsing, ends the
        // whole loop. Seals already collected for earlier certificates are not returned.
        for (int i = 0; i < count; i++) {
            signCert = pm.getSignCert(i);
            // The cloud flag is checked before the edition. Its branch does the same as the final
            // else branch: it logs in with the certificate, then fetches that certificate's active
            // seals from the server.
            if(ConfigManager.getSealHscCloudEnable()){//手机一体化证书
                loginService(signCert);
                sealInfos.addAll(getServerSealByCert(signCert));
            }else if (ConfigManager.getSealEdition() == 1) {//手机证书
                // With edition 1, seals live on the certificate's own device as named data
                // entries. Each entry name is cut at its first dot, and the soConfig entry is
                // skipped. For example, "abc.dat" is read back as "abc".
                String[] deviceDataNames = signCert.getContainer().getDevice().enumData();
                for (int j = 0; j < deviceDataNames.length; j++) {
                    if(!deviceDataNames[j].split("\\.")[0].equals("soConfig")){
                        // The stored bytes are decoded as UTF-8 and parsed with TXSealUtil, so
                        // each entry must hold one seal string.
                        String seal = new String(signCert.getContainer().getDevice().readData(deviceDataNames[j].split("\\.")[0]), StandardCharsets.UTF_8);
                        sealInfos.add(new TXSealUtil().parseSeal(seal));
                    }
                }
            } else {//网证通、一体化
                // The server is asked for the seal list only after loginService has signed its
                // random with this certificate.
                loginService(signCert);
                sealInfos.addAll(getServerSealByCert(signCert));
            }
        }
        return sealInfos;
    }

    /**
     * 获取当前证书印章列表
     *
     * @param signCert
     * @throws CryptoException
     * @throws IOException
     * @throws HttpException
     * @throws ResponseDataException
     * @throws ServerResponseException
     */
    public List<SealInfo> getSealListByCert(Cert signCert) throws CryptoException, IOException, ServerResponseException, ResponseDataException, HttpException {
        // Unlike getSealList, this method ignores the cloud flag and never calls loginService.
        // Either the caller has already logged in, or the server does not require it.
        List<SealInfo> sealInfos = new ArrayList<SealInfo>();
        ProviderManager pm = ProviderManager.Factory.getInstance(this.context);
        if (!pm.isInited()) {
            pm.addProviders(CryptoConfigFactory.getInstance(this.context).create(this.context,
                    this.context.getAssets().open("crypto.xml")).createProviders());
            pm.initialize();
            pm.setContext(this.context);
        }

        if (ConfigManager.getSealEdition() == 1) {
            String[] deviceDataNames = signCert.getContainer().getDevice().enumData();
            for (int j = 0; j < deviceDataNames.length; j++) {
                if(!deviceDataNames[j].split("\\.")[0].equals("soConfig")){
                    String seal = new String(signCert.getContainer().getDevice().readData(deviceDataNames[j].split("\\.")[0]), StandardCharsets.UTF_8);
                    sealInfos.add(new TXSealUtil().parseSeal(seal));
                }
            }
        } else {
            // The server result replaces the empty list. Only seals whose status is "1" are
            // included.
            sealInfos = getServerSealByCert(signCert);
        }
        return sealInfos;
    }

    /**
     * 获取当前证书印章列表
     *
     * @param signCert
     * @throws CryptoException
     * @throws IOException
     * @throws HttpException
     * @throws ResponseDataException
     * @throws ServerResponseException
     */
    public List<SealInfo> getSealListByCert(Cert signCert, String url) throws CryptoException, IOException, ServerResponseException, ResponseDataException, HttpException {
        // This overload matches the one above, except that the server branch talks to the given
        // url. It also builds the certificate id only from GIVENNAME and CN, without the extension
        // lookup.
        List<SealInfo> sealInfos = new ArrayList<SealInfo>();
        ProviderManager pm = ProviderManager.Factory.getInstance(this.context);
        if (!pm.isInited()) {
            pm.addProviders(CryptoConfigFactory.getInstance(this.context).create(this.context,
                    this.context.getAssets().open("crypto.xml")).createProviders());
            pm.initialize();
            pm.setContext(this.context);
        }
        if (ConfigManager.getSealEdition() == 1) {
            String[] deviceDataNames = signCert.getContainer().getDevice().enumData();
            for (int j = 0; j < deviceDataNames.length; j++) {
                if(!deviceDataNames[j].split("\\.")[0].equals("soConfig")){
                    String seal = new String(signCert.getContainer().getDevice().readData(deviceDataNames[j].split("\\.")[0]), StandardCharsets.UTF_8);
                    sealInfos.add(new TXSealUtil().parseSeal(seal));
                }
            }
        } else {
            // The url is used exactly as given. The configured server URLs are not consulted.
            sealInfos = getServerSealByCert(signCert, url);
        }
        return sealInfos;
    }

    /**
     * 获取手机中所有印章对象
     */
    public List<ISealParser> getSealParserListByCert(Cert signCert) throws Exception {
        // This method returns seal parser objects instead of SealInfo. Server-side parsers come
        // from the static cache when their serial number is already known.
        List<ISealParser> sealInfos = new ArrayList<ISealParser>();

        ProviderManager pm = ProviderManager.Factory.getInstance(this.context);
        if (!pm.isInited()) {
            pm.addProviders(CryptoConfigFactory.getInstance(this.context).create(this.context,
                    this.context.getAssets().open("crypto.xml")).createProviders());
            pm.initialize();
            pm.setContext(this.context);
        }
        // The cloud flag takes precedence over the edition. Both server branches call the same
        // helper, which itself looks at the cloud flag again to pick the URL.
        if(ConfigManager.getSealHscCloudEnable()){
            sealInfos = getServerSealParserByCert(signCert);
        }else if (ConfigManager.getSealEdition() == 1) {//手机证书
            String[] deviceDataNames = signCert.getContainer().getDevice().enumData();
            for (int j = 0; j < deviceDataNames.length; j++) {
                if(!deviceDataNames[j].split("\\.")[0].equals("soConfig")){
                    // Each stored seal string goes through SESealParseFactory rather than
                    // TXSealUtil, so the factory chooses the parser type. The same entry-name
                    // rules as in getSealList apply: the name is cut at its first dot and soConfig
                    // is skipped.
                    sealInfos.add(SESealParseFactory.getInstance(new String(signCert.getContainer().getDevice().readData(deviceDataNames[j].split("\\.")[0]), StandardCharsets.UTF_8)));
                }
            }
        }else{//网证通、一体化印章
            sealInfos = getServerSealParserByCert(signCert);
        }
        return sealInfos;
    }


    /**
     * 获取证书印章对象
     */
    public List<ISealParser> getSealParserListByCert(Cert signCert, String url) throws Exception {
        // This overload sends server requests to the given url. The cloud flag only decides
        // whether that url is used before the edition is checked.
        List<ISealParser> sealInfos = new ArrayList<ISealParser>();

        ProviderManager pm = ProviderManager.Factory.getInstance(this.context);
        if (!pm.isInited()) {
            pm.addProviders(CryptoConfigFactory.getInstance(this.context).create(this.context,
                    this.context.getAssets().open("crypto.xml")).createProviders());
            pm.initialize();
            pm.setContext(this.context);
        }
        if(ConfigManager.getSealHscCloudEnable()){
            sealInfos = getServerSealParserByCert(signCert,url);
        }else if (ConfigManager.getSealEdition() == 1) {
            String[] deviceDataNames = signCert.getContainer().getDevice().enumData();
            for (int j = 0; j < deviceDataNames.length; j++) {
                if(!deviceDataNames[j].split("\\.")[0].equals("soConfig")){
                    sealInfos.add(SESealParseFactory.getInstance(new String(signCert.getContainer().getDevice().readData(deviceDataNames[j].split("\\.")[0]), StandardCharsets.UTF_8)));
                }
            }
        } else {//网证通、一体化印章
            sealInfos = getServerSealParserByCert(signCert,url);
        }
        return sealInfos;
    }

    /**
     * 获取印章状态
     *
     * @param sealSN 印章ID
     * @param time   时间的时间戳，毫秒
     * @return 服务器返回的状态值
     */
    public int getSealStatusInSealServer(String sealSN, long time) throws Exception {
        ServerManager serverManager;
        // The two servers expect the serial number in different request fields. The non-cloud
        // server takes it as sealSN and the cloud server as sn.
        GetSealStatusRequest jsonStruct = new GetSealStatusRequest();

        if (!ConfigManager.getSealHscCloudEnable()) {
            String mSealServerUrl = config.getLocalKeyValue("android.seal.net.server.url");
            serverManager = ServerManager.getManager(this.context, mSealServerUrl);
            jsonStruct.setSealSN(sealSN);
        } else {
            String mHscCbUrl = config.getLocalKeyValue("hsc.base.cloud.url");
            serverManager = ServerManager.getManager(this.context, mHscCbUrl);
            jsonStruct.setSn(sealSN);
        }
        // The time is converted from milliseconds to whole seconds by integer division. For
        // example, 5999 ms becomes "5".
        jsonStruct.setTime(Long.toString(time / 1000));
        GetSealStatusResponse jsonStructResult = serverManager.getSealStatus(jsonStruct);
        // A null response becomes a generic Exception, so callers cannot tell it apart from other
        // failures by type.
        if (jsonStructResult == null) {
            throw new Exception("获取签章状态失败");
        }
        String status = jsonStructResult.getStatus();

        // The status string is returned as a number. A non-numeric status makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(status);
    }


    /**
     * 获取个人服务器上的印章对象
     *
     * @throws Exception
     */
    private List<ISealParser> getServerSealParserByCert(Cert signCert) throws Exception {

        ServerManager serverManager;
        GetSealListRequest requestSealList = new GetSealListRequest();
        // With the cloud flag on, the request goes to the cloud URL and also carries the
        // certificate as base64. Otherwise only the certificate id is sent, to the net server URL.
        if(ConfigManager.getSealHscCloudEnable()){
            String mStandardUrl = config.getLocalKeyValue("hsc.base.cloud.url");
            serverManager = ServerManager.getManager(this.context, mStandardUrl);
            requestSealList.setCertB64(signCert.getCertB64());
        }else{
            String mStandardUrl = config.getLocalKeyValue("android.seal.net.server.url");
            serverManager = ServerManager.getManager(this.context, mStandardUrl);
        }

        // The certificate id is whichever of GIVENNAME and CN is longer, and ties go to CN. For
        // example, GIVENNAME "ab" and CN "xyz" give "xyz", and two 3-character values also give
        // CN.
        String netCardStr = signCert.getSubjectDN().getItem("GIVENNAME", 0);
        String spctForStr = signCert.getSubjectDN().getItem("CN", 0);
        if (netCardStr.length() <= spctForStr.length()) {
            netCardStr = spctForStr;
        }
        requestSealList.setCertId(netCardStr);
        List<SealListInfo> sealListInfos = serverManager.getSealList(requestSealList).getSealList();
        List<ISealParser> iSealParsers = new ArrayList<>();
        boolean flag = false;
        for (int i = 0; i < sealListInfos.size(); i++) {
            // Only list entries with status "1" are used. A cached parser with the same serial
            // number is reused. Otherwise the seal is downloaded, parsed, returned and added to
            // the static cache.
            if (sealListInfos.get(i).getSealStatus().equals("1")) {
                for (int k = 0; k < temp.size(); k++) {
                    if (sealListInfos.get(i).getSealSN().equals(temp.get(k).getSerialNumber())) {
                        iSealParsers.add(temp.get(k));
                        flag = true;
                        break;
                    }
                }
                // The flag records whether the inner cache search found a match. It is reset after
                // each seal so that the next seal's lookup starts fresh.
                if (!flag) {
                    GetSealRequest request = new GetSealRequest();
                    request.setSealSN(sealListInfos.get(i).getSealSN());
                    ISealParser m = SESealParseFactory.getInstance(serverManager.getSeal(request).getSealInfo());
                    iSealParsers.add(m);
                    temp.add(m);
                }
                flag = false;
            }
        }
        return iSealParsers;
    }

    /**
     * 获取证书印章对象
     */
    private List<ISealParser> getServerSealParserByCert(Cert signCert, String url) throws Exception {

        // The given url serves both the list request and each seal download. The cloud flag only
        // adds the base64 certificate to the list request.
        ServerManager serverManager = ServerManager.getManager(this.context, url);
        GetSealListRequest requestSealList = new GetSealListRequest();
        String netCardStr = signCert.getSubjectDN().getItem("GIVENNAME", 0);
        String spctForStr = signCert.getSubjectDN().getItem("CN", 0);
        if (netCardStr.length() <= spctForStr.length()) {
            netCardStr = spctForStr;
        }
        requestSealList.setCertId(netCardStr);

        // The certificate id is set before this check, so with the cloud flag on, both the id and
        // the certificate are sent.
        if (ConfigManager.getSealHscCloudEnable()) {
            requestSealList.setCertB64(signCert.getCertB64());
        }

        List<SealListInfo> sealListInfos = serverManager.getSealList(requestSealList).getSealList();
        List<ISealParser> iSealParsers = new ArrayList<>();
        boolean flag = false;
        for (int i = 0; i < sealListInfos.size(); i++) {
            if (sealListInfos.get(i).getSealStatus().equals("1")) {
                // The cache search is the same as in the other overload. A seal cached from either
                // server URL can be reused here, because only the serial number is compared.
                for (int k = 0; k < temp.size(); k++) {
                    if (sealListInfos.get(i).getSealSN().equals(temp.get(k).getSerialNumber())) {
                        iSealParsers.add(temp.get(k));
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    GetSealRequest request = new GetSealRequest();
                    request.setSealSN(sealListInfos.get(i).getSealSN());
                    ISealParser m = SESealParseFactory.getInstance(serverManager.getSeal(request).getSealInfo());
                    iSealParsers.add(m);
                    temp.add(m);
                }
                flag = false;
            }
        }
        return iSealParsers;
    }

    /**
     * 获取对应印章信息
     *
     * @param signCert
     * @throws ServerResponseException
     * @throws HttpException
     * @throws ResponseDataException
     * @throws IOException
     */
    private List<SealInfo> getServerSealByCert(Cert signCert) throws ServerResponseException, HttpException, ResponseDataException, IOException {
        // Unlike the parser variant, this method does not use the cache. Every active seal is
        // downloaded and parsed again on each call.
        ServerManager serverManager;
        if(ConfigManager.getSealHscCloudEnable()){
            String mStandardUrl = config.getLocalKeyValue("hsc.base.cloud.url");
            serverManager = ServerManager.getManager(this.context, mStandardUrl);
        }else{
            String mStandardUrl = config.getLocalKeyValue("android.seal.net.server.url");
            serverManager = ServerManager.getManager(this.context, mStandardUrl);
        }
        GetSealListRequest requestSealList = new GetSealListRequest();
        String netCardStr = "";
        // If the certificate carries this extension, its DER-unwrapped value is used as the id
        // instead of GIVENNAME. The bytes are decoded as UTF-8, and the result still
        // competes with CN by length.
        if(signCert.getX509Certificate().getExtensionValue("1.2.156.112586.1.4")!=null){
            byte[] extensionValue = derContent(signCert.getX509Certificate().getExtensionValue("1.2.156.112586.1.4"));
            // X509Certificate.getExtensionValue returns the value wrapped in a DER OCTET STRING,
            // which the first derContent call removes. If what remains starts with a UTF8String
            // (0x0C), PrintableString (0x13), IA5String (0x16) or OCTET STRING (0x04) tag, it is
            // unwrapped once more.
            int innerTag = extensionValue.length > 1 ? extensionValue[0] : 0;
            if (innerTag == 0x0C || innerTag == 0x13 || innerTag == 0x16 || innerTag == 0x04) {
                // For example, the bytes 04 05 0C 03 61 62 63 become 0C 03 61 62 63 after the
                // first unwrap. The tag is 0x0C, so the second unwrap leaves 61 62 63, which
                // decodes to "abc".
                extensionValue = derContent(extensionValue);
            }
            netCardStr = new String(extensionValue, StandardCharsets.UTF_8);
        }else{
            netCardStr = signCert.getSubjectDN().getItem("GIVENNAME", 0);
        }
        // Even when the extension supplied the id, a CN at least as long still replaces it,
        // following the same longer-wins rule as GIVENNAME.
        String spctForStr = signCert.getSubjectDN().getItem("CN", 0);
        if (netCardStr.length() <= spctForStr.length()) {
            netCardStr = spctForStr;
        }
        requestSealList.setCertId(netCardStr);
        List<SealListInfo> sealListInfos = serverManager.getSealList(requestSealList).getSealList();
        List<SealInfo> iSealParsers = new ArrayList<>();
        // Each active seal costs a separate getSeal request, so a list of n active seals makes n+1
        // server calls after login.
        for (int i = 0; i < sealListInfos.size(); i++) {
            if (sealListInfos.get(i).getSealStatus().equals("1")) {
                GetSealRequest request = new GetSealRequest();
                request.setSealSN(sealListInfos.get(i).getSealSN());
                GetSealResponse getSealResponse = serverManager.getSeal(request);
                iSealParsers.add(new TXSealUtil().parseSeal(getSealResponse.getSealInfo()));
            }
        }
        return iSealParsers;
    }

    /**
     * 获取服务器印章列表
     *
     * @param signCert
     * @param url
     * @throws ServerResponseException
     * @throws HttpException
     * @throws ResponseDataException
     * @throws IOException
     */
    private static byte[] derContent(byte[] der) {
        // This reads the DER length after the tag byte at der[0], and the tag itself is not
        // checked. In short form, der[1] is the length. In long form, its low seven bits count the
        // length bytes that follow, which are read big-endian.
        int len = der[1] & 0xff;
        int off = 2;
        // For example, 30 82 01 00 gives n=2 and len=0x0100=256, and the content starts at offset
        // 4. For 30 05, len is 5 and the content starts at offset 2.
        if (len > 0x7f) {
            int n = len & 0x7f;
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (der[off++] & 0xff);
            }
        }
        // Only the first element's content is returned, and any bytes after it are dropped. If the
        // declared length runs past the array, Arrays.copyOfRange pads the result with zero bytes.
        return Arrays.copyOfRange(der, off, off + len);
    }

    /**
     * Like the url overload of the parser helper, this method builds the id only from GIVENNAME
     * and CN, never sends the base64 certificate, and does not use the cache.
     */
    private List<SealInfo> getServerSealByCert(Cert signCert, String url) throws ServerResponseException, HttpException, ResponseDataException, IOException {
        ServerManager serverManager = ServerManager.getManager(this.context, url);
        GetSealListRequest requestSealList = new GetSealListRequest();
        String netCardStr = signCert.getSubjectDN().getItem("GIVENNAME", 0);
        String spctForStr = signCert.getSubjectDN().getItem("CN", 0);
        if (netCardStr.length() <= spctForStr.length()) {
            netCardStr = spctForStr;
        }
        requestSealList.setCertId(netCardStr);

        List<SealInfo> iSealParsers = new ArrayList<>();
        List<SealListInfo> sealListInfos = serverManager.getSealList(requestSealList).getSealList();
        for (int i = 0; i < sealListInfos.size(); i++) {
            if (sealListInfos.get(i).getSealStatus().equals("1")) {
                GetSealRequest request = new GetSealRequest();
                request.setSealSN(sealListInfos.get(i).getSealSN());
                GetSealResponse getSealResponse = serverManager.getSeal(request);
                iSealParsers.add(new TXSealUtil().parseSeal(getSealResponse.getSealInfo()));
            }
        }
        return iSealParsers;
    }

    /**
     * 获取安装码
     *
     * @param phoneNumber
     */
    public void getInstallCode(String phoneNumber) throws ServerResponseException, ResponseDataException, HttpException, IOException {
        // The server is asked for an install code bound to the phone number. Nothing is returned,
        // and failures surface as the declared exceptions.
        ServerManager serverManager = null;
        if(ConfigManager.getSealHscCloudEnable()){//手机一体化
            String mHscCbUrl = config.getLocalKeyValue("hsc.base.cloud.url");
            serverManager = ServerManager.getManager(this.context, mHscCbUrl);
        }else{//手机证书/网证通
            String mRegisterServerUrl = config.getLocalKeyValue("android.seal.net.server.url");
            serverManager = ServerManager.getManager(this.context, mRegisterServerUrl);
        }
        GetInstallCodeRequest jsonStruct = new GetInstallCodeRequest();
        jsonStruct.setPhone(phoneNumber);
        serverManager.getInstallCode(jsonStruct);

    }

    /**
     * 根据证书申请安装码
     *
     * @param signCert
     * @param password
     * @throws Exception
     */
    public String getInstallCodeByCert(Cert signCert, String password) throws Exception {
        ServerManager serverManager;
        if(ConfigManager.getSealHscCloudEnable()){//一体化
            String mHscCbUrl = config.getLocalKeyValue("hsc.base.cloud.url");
            serverManager = ServerManager.getManager(this.context, mHscCbUrl);
        }else{//手机印章、网证通
            String mRegisterServerUrl = config.getLocalKeyValue("android.seal.net.server.url");
            serverManager = ServerManager.getManager(this.context, mRegisterServerUrl);
        }
        // A fresh server random is signed so that the server can check that the caller holds the
        // certificate's private key.
        String signRandomNumber = serverManager.getRandom().getRandomString();
        String signStr = "";
        // The device is logged in with the password only if it is not logged in already. Either
        // way, the signature algorithm follows the container type: RSA uses SHA1WithRSA and SM2
        // uses SM3WithSM2. Any other type leaves the signature empty.
        if (signCert.getContainer().getDevice().isLogined()) {
            if (signCert.getContainer().getType().equals("RSA")) {
                signStr = signCert.createSigner("SHA1WithRSA").signB64(signRandomNumber.getBytes());
            } else if (signCert.getContainer().getType().equals("SM2")) {
                signStr = signCert.createSigner("SM3WithSM2").signB64(signRandomNumber.getBytes());
            }
        } else {
            // A failed login throws here, before anything is sent to the server.
            signCert.getContainer().getDevice().login(password);
            if (signCert.getContainer().getType().equals("RSA")) {
                signStr = signCert.createSigner("SHA1WithRSA").signB64(signRandomNumber.getBytes());
            } else if (signCert.getContainer().getType().equals("SM2")) {
                signStr = signCert.createSigner("SM3WithSM2").signB64(signRandomNumber.getBytes());
            }
        }
        Log.e("certGGGGGGGGG", signCert.getContainer().getType() + "++" + signStr);
        // The request carries the random, the base64 certificate and the signature, so the server
        // can verify the signature against the random it issued.
        GetInstallByCertRequest jsonStruct = new GetInstallByCertRequest();
        jsonStruct.setRandom(signRandomNumber);
        jsonStruct.setSignCert(signCert.getCertB64());
        jsonStruct.setSignature(signStr);
        String codeStringResult = serverManager.getInstallCode(jsonStruct);
        return codeStringResult;
    }


    /**
     * 根据返回值安装证书
     *
     * @param installCode
     */
    public void installSeal(String installCode) throws ResponseDataException, HttpException, ServerResponseException, CryptoException, IOException {
        ServerManager serverManager;
        String installServerUrl = "";
        // The URL comes from the cloud flag first, then from the edition. However, the branch
        // taken below depends only on the edition. So with the cloud flag on and edition 1, the
        // key and seals are requested from the cloud URL.
        if(ConfigManager.getSealHscCloudEnable()){
            String mHscCbUrl = config.getLocalKeyValue("hsc.base.cloud.url");
            serverManager = ServerManager.getManager(this.context, mHscCbUrl);
        }else{
            if (ConfigManager.getSealEdition() == 1) {//手机证书
                installServerUrl = config.getLocalKeyValue("android.seal.register.server.url");
            } else {//网证通
                installServerUrl = config.getLocalKeyValue("android.seal.net.server.url");
            }
            serverManager = ServerManager.getManager(this.context, installServerUrl);
        }

        ProviderManager pm = ProviderManager.Factory.getInstance(this.context);
        if (!pm.isInited()) {
            pm.addProviders(CryptoConfigFactory.getInstance(this.context).create(this.context,
                    this.context.getAssets().open("crypto.xml")).createProviders());
            pm.initialize();
            pm.setContext(this.context);
        }

        if (ConfigManager.getSealEdition() == 1) {
            // Edition 1 gets the key store and its seals in one response. The request is bound to
            // the install code and this device's id.
            GetKeyAndSealRequest getKey = new GetKeyAndSealRequest();
            getKey.setCode(installCode);
            getKey.setDeviceID(SysInfo.getDeviceId(this.context));

            GetKeyAndSealResponse key = serverManager.getKeyAndSeal(getKey);

            // An empty key or certificate CN stops the install before any local device is
            // formatted or created.
            if (key.getKey().isEmpty()|| key.getCertCN().isEmpty()) {
                throw new ResponseDataException("服务器返回证书数据错误，无法安装印章");
            }

            // When the server sends no password, the key store is opened with the fixed default.
            // Otherwise the returned password is decrypted with the AES key.
            String mRegisterCertPassword = "123456";
            if (!key.getPassword().isEmpty()) {
                mRegisterCertPassword = AesUtils.decrypttoStr(key.getPassword(), PASSWORD_PRIVATE_KEY);
            }
            // The local signing certificate whose id matches the returned CN has its device
            // formatted before the new key store is created under that name. Here the id takes CN
            // only when it is strictly longer, so ties go to GIVENNAME, the opposite of the
            // listing methods. Only the first match is formatted.
            List<Cert> certList = pm.getCerts();
            if (certList != null) {
                for (Cert cert : certList) {
                    String cn = cert.getSubjectDN().getItem("CN", 0);
                    String netCard = cert.getSubjectDN().getItem("GIVENNAME", 0);
                    if (cn.length() > netCard.length()) {
                        netCard = cn;
                    }
                    if (cert.isSignCert() && netCard.equals(key.getCertCN())) {
                        cert.getContainer().getDevice().format("123456", key.getCertCN());
                        break;
                    }
                }
            }
            // The key arrives as base64 and is written as a BKS file device named after the
            // certificate CN, at the position chosen in the constructor.
            pm.createFileDeviceWithPKCS12(key.getCertCN(), FileType.BKS, Base64.decode(key.getKey().getBytes(StandardCharsets.UTF_8)), mRegisterCertPassword, sealPosition);

            // The new device is found by name and logged in, and each comma-separated seal is
            // stored under its parsed seal identifier. For example, "s1,s2" writes two entries. A
            // null or empty seal field leaves the device holding only the key.
            for (Device device1 : pm.listDevice()) {
                Log.e("tempsssssss", device1.getName() + "cccccc" + key.getSeal());
                if (device1.getName().equals(key.getCertCN())) {
                    device1.login(mRegisterCertPassword);
                    if (key.getSeal() != null && !"".equals(key.getSeal())) {
                        String[] array = key.getSeal().split(",");
                        for (int i = 0; i < array.length; i++) {
                            TXSealUtil parser = new TXSealUtil();
                            SealInfo sealInfo = parser.parseSeal(array[i]);
                            device1.writeData(sealInfo.getSealIdentifier(), array[i].getBytes(StandardCharsets.UTF_8), false);
                        }
                    }
                    break;
                }
            }

        } else {
            // 申请生成证书
            GetKeyRequest getKey = new GetKeyRequest();
            // This path requests only the key, without seals. Unlike edition 1, it does not check
            // for an empty key or CN before formatting and creating the device.
            getKey.setCode(installCode);
            getKey.setDevice(SysInfo.getDeviceId(this.context));
            GetKeyResponse key = serverManager.getKey(getKey);

            String mRegisterCertPassword = "123456";
            if (!key.getPassword().isEmpty()) {
                mRegisterCertPassword = AesUtils.decrypttoStr(key.getPassword(), PASSWORD_PRIVATE_KEY);
            }

            // The same matching and formatting rule as in the edition 1 branch applies: the longer
            // of CN and GIVENNAME, with ties going to GIVENNAME.
            List<Cert> certList = pm.getCerts();
            if (certList != null) {
                for (Cert cert : certList) {
                    String cn = cert.getSubjectDN().getItem("CN", 0);
                    String netCard = cert.getSubjectDN().getItem("GIVENNAME", 0);
                    if (cn.length() > netCard.length()) {
                        netCard = cn;
                    }
                    if (cert.isSignCert() && netCard.equals(key.getCertCN())) {
                        cert.getContainer().getDevice().format("123456", key.getCertCN());
                        break;
                    }
                }
            }
            pm.createFileDeviceWithPKCS12(key.getCertCN(), FileType.BKS, Base64.decode(key.getKey().getBytes(StandardCharsets.UTF_8)), mRegisterCertPassword, sealPosition);

            // The device is only logged in here. No seal data is written, because this response
            // carries none.
            for (Device device1 : pm.listDevice()) {

                Log.e("tempsssssss", device1.getName() + "cccccc" + key.getCertCN());
                if (device1.getName().equals(key.getCertCN())) {
                    device1.login(mRegisterCertPassword);
                    break;
                }
            }
        }

    }


    /**
     * 卸载印章
     *
     * @param sealInfo 印章
     * @param signCert 对应证书
     */
    public void uninstallSeal(SealInfo sealInfo, Cert signCert) throws Exception {
        //手机印章卸载
        if (ConfigManager.getSealEdition() == 2) {
            // With edition 2, the method returns at once. The server is not told and no local data
            // is removed.
            return;
        }

        // The invalidate request always goes to the register server URL. loginService, however,
        // authenticates against the cloud or net server URL.
        String mRegisterServerUrl = config.getLocalKeyValue("android.seal.register.server.url");
        ServerManager serverManager = ServerManager.getManager(this.context, mRegisterServerUrl);
        loginService(signCert);

        InvalidSealRequest invalidSealRequest = new InvalidSealRequest();
        invalidSealRequest.setSealSN(sealInfo.getSealSerialNumber());
        invalidSealRequest.setCert(signCert.getCertB64());
        // The serial number is signed with the certificate's own signature algorithm name from
        // X509Certificate.getSigAlgName. This differs from loginService, which chooses by
        // container type.
        invalidSealRequest.setSignature(signCert.createSigner(signCert.getX509Certificate().getSigAlgName()).signB64(sealInfo.getSealSerialNumber().getBytes()));

        GetInvalidSealResponse invalidSealResponse = serverManager.invalidSeal(invalidSealRequest);
        // Any code other than "0" throws with the server's message. Local data is deleted only
        // after the server confirms, so a refusal leaves the seal on the device.
        if (!invalidSealResponse.getCode().equals("0")) {
            throw new ResponseDataException(invalidSealResponse.getMessage());
        }

        //本地卸载
        signCert.getContainer().getDevice().deleteData(sealInfo.getSealIdentifier());
    }


    /**
     * @param cert
     * @param mOldPassword
     * @param mNewPassword
     * @throws Exception
     */
    public void setCertPasswordToService(Cert cert, String mOldPassword, String mNewPassword) throws Exception {
        ProviderManager pm = ProviderManager.Factory.getInstance(this.context);
        if (!pm.isInited()) {
            pm.addProviders(CryptoConfigFactory.getInstance(this.context).create(this.context,
                    this.context.getAssets().open("crypto.xml")).createProviders());
            pm.initialize();
            pm.setContext(this.context);
        }
        //如果开启了云端一体化，使用云端一体化url
        String URL = "";
        // The URL comes from the cloud flag first. Without it, edition 2 uses the net server URL
        // and any other edition uses the register server URL.
        if (ConfigManager.getSealHscCloudEnable()) {
            URL = config.getLocalKeyValue("hsc.base.cloud.url");
        } else {
            if (ConfigManager.getSealEdition() == 2) {
                // 网证通
                URL = config.getLocalKeyValue("android.seal.net.server.url");
            } else {
                // 手机证书
                URL = config.getLocalKeyValue("android.seal.register.server.url");
            }
        }
        ServerManager serverManager = ServerManager.getManager(this.context, URL);
        loginService(cert);

        // Both passwords are AES-encrypted with the same key before sending. The server's reply
        // carries a new key store, its CN and an optional encrypted password.
        String oldPassword = AesUtils.encrypttoStr(mOldPassword, PASSWORD_PRIVATE_KEY);
        String installPasswrod = AesUtils.encrypttoStr(mNewPassword, PASSWORD_PRIVATE_KEY);

        ModifyPasswordResponse jsonStruct = serverManager.setPassword(new ModifyPasswordRequest(cert.getCertB64(), oldPassword, installPasswrod));
        // As in installSeal, a missing password in the response means the new key store is opened
        // with the fixed default.
        String mRegisterCertPassword = "123456";
        if (!jsonStruct.getPassword().isEmpty()) {
            mRegisterCertPassword = AesUtils.decrypttoStr(jsonStruct.getPassword(), PASSWORD_PRIVATE_KEY);
        }

        List<Cert> certList = pm.getCerts();
        List<String> sealNames = new ArrayList<>();
        List<byte[]> sealData = new ArrayList<>();
        // Devices are matched to the returned CN by the longer of CN and GIVENNAME, with ties
        // going to GIVENNAME. Only the first matching signing certificate is handled.
        for (Cert cert1 : certList) {
            String cn = cert1.getSubjectDN().getItem("CN", 0);
            String netCard = cert1.getSubjectDN().getItem("GIVENNAME", 0);
            if (cn.length() > netCard.length()) {
                netCard = cn;
            }

            if (cert1.isSignCert() && netCard.equals(jsonStruct.getCertCN())) {
                // Seals are kept only for edition 1. They are copied into memory in the same order
                // in both lists, so that index i of the names matches index i of the data.
                if (ConfigManager.getSealEdition() == 1) {
                    Device oldDevice = cert1.getContainer().getDevice();
                    for (String dataName : oldDevice.enumData()) {
                        // Entries are read and later written back under their base name, the part
                        // before the first dot. soConfig is left out.
                        String baseName = dataName.split("\\.")[0];
                        if (!baseName.equals("soConfig")) {
                            sealNames.add(baseName);
                            sealData.add(oldDevice.readData(baseName));
                        }
                    }
                }
                cert1.getContainer().getDevice().format("123456", jsonStruct.getCertCN());
                break;
            }
        }
        // The server reissues the key under the new password. The old matching device's seals are
        // read and it is formatted first, then the new BKS device replaces it and gets the seals.
        pm.createFileDeviceWithPKCS12(jsonStruct.getCertCN(), FileType.BKS, Base64.decode(jsonStruct.getKey().getBytes(StandardCharsets.UTF_8)),
                mRegisterCertPassword, sealPosition);
        // When no seals were saved, the new device is not logged in by this method.
        if (!sealNames.isEmpty()) {
            for (Device device1 : pm.listDevice()) {
                // The new device is found by the returned CN and logged in with the new key store
                // password. Every saved seal is then written back under its original name.
                if (device1.getName().equals(jsonStruct.getCertCN())) {
                    device1.login(mRegisterCertPassword);
                    for (int i = 0; i < sealNames.size(); i++) {
                        device1.writeData(sealNames.get(i), sealData.get(i), false);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 签章服务日志上送到服务器
     *
     * @param request 请求
     * @throws Exception
     */
    public void logToSealServer(LogRequest request) throws Exception {
        ServerManager serverManager;
        //如果开启了云端一体化，使用云端一体化url
        String URL = "";
        // The log goes to the cloud URL when the flag is on, and to the net server URL otherwise.
        // Failures propagate to the caller.
        if (ConfigManager.getSealHscCloudEnable()) {
            URL = config.getLocalKeyValue("hsc.base.cloud.url");
            serverManager = ServerManager.getManager(this.context, URL);
        } else {
            URL = config.getLocalKeyValue("android.seal.net.server.url");
            serverManager = ServerManager.getManager(this.context, URL);
        }
        serverManager.LogToServer(request);
    }


    /**
     * 签章服验证印章
     *
     * @param seal 印章
     * @param type 验证类型
     * @param time 验证时间
     * @throws Exception
     */
    public void verifySealInServer(String seal, int type, Date time) throws Exception {
        VerifySealRequest request = new VerifySealRequest();
        request.setSeal(seal);
        ServerManager serverManager;
        // The two servers expect different fields. The cloud server gets the verify time in
        // seconds and no type. The net server gets the type as text and the time fixed to "0", so
        // the time argument is ignored there.
        if (ConfigManager.getSealHscCloudEnable()) {//如果是一体化
            String mHscCbUrl = config.getLocalKeyValue("hsc.base.cloud.url");
            serverManager = ServerManager.getManager(this.context, mHscCbUrl);
            request.setTime(String.valueOf(time.getTime() / 1000));
        } else {
            String serverUrl = config.getLocalKeyValue("android.seal.net.server.url");
            serverManager = ServerManager.getManager(this.context, serverUrl);
            request.setType(type + "");
            request.setTime("0");
        }
        VerifySealResponse response = serverManager.verifySeal(request);
        // Any response code other than "0" is turned into a ResponseDataException carrying the
        // server's message.
        if (!response.getCode().equals("0")) {
            throw new ResponseDataException(response.getMsg());
        }
    }

    public ConfigManager getConfig() {
        return this.config;
    }

    /**
     * This method authenticates the certificate against the cloud or net server. It fetches a
     * random and signs its UTF-8 bytes, while getInstallCodeByCert signs the platform-default
     * encoding. The device must already be logged in, because no password is supplied here.
     */
    @SuppressLint("NewApi")
    public void loginService(Cert cert) throws Exception {
        ServerManager manager;
        String url = "";
        if (ConfigManager.getSealHscCloudEnable()) {
            url = config.getLocalKeyValue("hsc.base.cloud.url");
            manager = ServerManager.getManager(this.context, url);
        } else {
            url = config.getLocalKeyValue("android.seal.net.server.url");
            manager = ServerManager.getManager(this.context, url);
        }
        String randomString = manager.getRandom().getRandomString();

        String signResult = "";

        LoginRequest request = new LoginRequest();
        // RSA containers sign with SHA1WithRSA and SM2 containers with SM3WithSM2. For any other
        // type, the request goes out with an empty signature.
        if (cert.getContainer().getType().equals("RSA")) {
            signResult = cert.createSigner("SHA1WithRSA").signB64(randomString.getBytes("UTF-8"));
        } else if (cert.getContainer().getType().equals("SM2")) {
            signResult = cert.createSigner("SM3WithSM2").signB64(randomString.getBytes("UTF-8"));
        }
        request.setSignCert(cert.getCertB64());
        request.setSignature(signResult);
        // Login failures propagate as exceptions, which callers such as getSealList let end the
        // whole operation.
        manager.login(request);
    }
}

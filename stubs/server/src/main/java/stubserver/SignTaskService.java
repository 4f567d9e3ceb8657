package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.KeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.AsymmetricKeyWrapper;
import org.bouncycastle.operator.GenericKey;
import org.bouncycastle.operator.OperatorException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor API's task endpoints that the signing module (com.wk.mobilesignaar) serves
 * after a QR code is scanned (MyUrl.getBaseIp() + "interface/v1/"), and the web page's side of those
 * tasks. Form POSTs, answers {status, msg[, data]}, status 0 when done; a wrong or empty passCode
 * gets 1 "请重新登录". A task lives in memory, keyed by its serviceNo.
 * <ul>
 * <li>The other side ({@link #TASK}, form): action=create with the task's fields (opType, appName,
 * userId or "everybody", originalB64, pdfJson, signCert, sealImgB64Array, pdfUrl, sealPage,
 * sealPosition, sealImgWidth, sealImgHeight, cardId, dataB64, sealhash; plainB64 = the secret of a
 * decrypt task) -> data {serviceNo}; action=hash (serviceNo, sealhash) hands a new document hash to
 * seal; action=get (serviceNo) -> data = the task with "result" (what the phone sent and the
 * checks); action=setting (appid, key, value) for getSettings.</li>
 * <li>getSignResult (passCode, serviceNo): the task's fields; opType 13 adds skey/nkey once the phone
 * sent its encryption certificate; opType 112 carries cipherTextB64/sessionKey made for the
 * encryption certificate given at create (encryptCertB64) or bound to the user.</li>
 * <li>qrCodeSign (serviceNo, passCode, certCn, signature, bakkey, encryptCertB64 | name, iscompany |
 * errorCode, errorMsg): signature checked against originalB64 (opType 10: comma-separated parts)
 * with the user's certificate certCn (bound by bindingCertCnByPassCode, or the task's signCert);
 * opType 12 keeps the encryption certificate and envelops plainB64 to it; opType 13 envelops the key
 * and the ciphertext (skey, nkey; DESede/CBC) to it, then checks the decrypted text (bakkey);
 * opType 14 makes the user real-named (name, iscompany) if certCn is theirs.</li>
 * <li>saveSealHash (serviceNo, sealB64, sealhash, signatureCertB64), getSealHash (serviceNo) ->
 * data {sealhash (once a seal was saved), opType, updateTime}, qrCodeSeal (serviceNo, passCode,
 * certCn, signature: the comma-separated signatures of the comma-separated hashes, checked with
 * the saved certificate, or with a granter's certificate of a seal authorised to the user: plain,
 * or a seal's PKCS#7 signature of the hash), saveSealResult (serviceNo, sealResult).</li>
 * <li>handlerService (passCode, serviceNo, ...) by the task's opType: 100 pairing (pushId,
 * signCertB64, encryptCertB64, deviceType: the certificates bound), 102 getCert (a certificate in
 * date), 111 signDataB64 (checked against dataB64), 112 plainTextB64 (checked against plainB64),
 * 115 identity with pairing (certificates bound, the user real-named as certCn/name/iscompany),
 * 116 seal PIN change confirmed.</li>
 * <li>uploadPDF (multipart passCode, serviceNo, pdf): the signed PDF kept in the task.</li>
 * <li>checkPassCode (passCode): 0, or -1 when not logged in. bindingCertCnByPassCode (passCode,
 * signCertB64, jiamicert, deviceType, phoneDeviceSN): the certificates bound to the user by CN.
 * getSettings (appid, keys comma-separated) -> data {key: value}.</li>
 * </ul>
 * Signatures: SHA1withRSA, or SM3withSM2 (default user id) for SM2 keys, over the decoded data.
 * Certificates are named as the phone names them (commonCert): the subject's G, else its CN.
 */
class SignTaskService implements HttpHandler {
    static final String V1 = "/yizhengqian/interface/v1/";
    static final String TASK = "/yizhengqian/stub/task";
    static final String[] PATHS = {"getSignResult", "qrCodeSign", "qrCodeSeal", "saveSealHash", "getSealHash",
            "saveSealResult", "handlerService", "uploadPDF", "checkPassCode", "bindingCertCnByPassCode"};
    /** MyUrl.getSettings() is baseIp + "/sys/settings/getSettings" (a double slash after the base). */
    static final String[] SETTINGS = {"/yizhengqian//sys/settings/getSettings", "/yizhengqian/sys/settings/getSettings"};
    private static final String RELOGIN = "请重新登录";
    private static final String[] FIELDS = {"opType", "appName", "userId", "originalB64", "pdfJson", "signCert",
            "sealImgB64Array", "pdfUrl", "sealPage", "sealPosition", "sealImgWidth", "sealImgHeight", "cardId", "dataB64"};

    /** A task shown by the other side as a QR code. */
    static final class Task {
        final String serviceNo;
        final Map<String, Object> data = new LinkedHashMap<>();
        final Map<String, Object> result = new LinkedHashMap<>();
        String plainB64 = "", sealhash = "", sealB64 = "", sealCertB64 = "";
        long updateTime;

        Task(String serviceNo) {
            this.serviceNo = serviceNo;
        }

        int opType() {
            Object o = data.get("opType");
            return o instanceof Integer ? (Integer) o : -1;
        }

        String s(String key) {
            Object o = data.get(key);
            return o == null ? "" : o.toString();
        }
    }

    private final AccountService.Users users;
    private final Map<String, Task> tasks = new HashMap<>();
    /** userId -> CN -> {sign certificate, encryption certificate} (Base64 DER). */
    private final Map<String, String> settings = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Provider bc = new BouncyCastleProvider();
    private long next = 1;

    /** The seals authorised to a user (their granters' certificates sign with them). */
    SealImageService sealImages;

    SignTaskService(AccountService.Users users) {
        this.users = users;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            ApiRequest r = new ApiRequest(ex);
            reply = r.path.equals(TASK) ? otherSide(r) : r.path.endsWith("/getSettings") ? getSettings(r) : answer(r);
        } catch (Exception e) {
            reply = ApiRequest.answer(1, "请求有误: " + e);
        }
        ApiRequest.send(ex, reply, "application/json; charset=UTF-8");
    }

    private synchronized String otherSide(ApiRequest r) throws Exception {
        switch (r.get("action")) {
            case "":
            case "create": {
                Task t = new Task(String.format("ST%06d%04d", next++, random.nextInt(10000)));
                for (String k : FIELDS) {
                    if (r.f.containsKey(k)) {
                        t.data.put(k, k.equals("opType") ? (Object) Integer.parseInt(r.get(k)) : r.get(k));
                    }
                }
                t.plainB64 = r.get("plainB64");
                t.sealhash = r.get("sealhash");
                if (!t.sealhash.isEmpty()) {
                    t.updateTime = System.currentTimeMillis();
                }
                if (t.opType() == 112 && !encryptFor112(t, r.get("encryptCertB64"))) {
                    return ApiRequest.answer(1, "用户未绑定加密证书");
                }
                tasks.put(t.serviceNo, t);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("serviceNo", t.serviceNo);
                return ApiRequest.answer(0, "成功", d);
            }
            case "hash": {
                Task t = tasks.get(r.get("serviceNo"));
                if (t == null) {
                    return ApiRequest.answer(1, "业务不存在");
                }
                t.sealhash = r.get("sealhash");
                t.updateTime = Math.max(System.currentTimeMillis(), t.updateTime + 1);
                return ApiRequest.answer(0, "成功");
            }
            case "get": {
                Task t = tasks.get(r.get("serviceNo"));
                if (t == null) {
                    return ApiRequest.answer(1, "业务不存在");
                }
                Map<String, Object> d = new LinkedHashMap<>(t.data);
                d.put("serviceNo", t.serviceNo);
                d.put("sealhash", t.sealhash);
                d.put("result", t.result);
                return ApiRequest.answer(0, "成功", d);
            }
            case "setting":
                settings.put(r.get("appid") + "/" + r.get("key"), r.get("value"));
                return ApiRequest.answer(0, "成功");
            default:
                return ApiRequest.answer(1, "不支持的操作");
        }
    }

    private synchronized String getSettings(ApiRequest r) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (String key : r.get("keys").split(",")) {
            if (!key.trim().isEmpty()) {
                String v = settings.get(r.get("appid") + "/" + key.trim());
                d.put(key.trim(), v == null ? "" : v);
            }
        }
        return ApiRequest.answer(0, "成功", d);
    }

    private synchronized String answer(ApiRequest r) throws Exception {
        String path = r.path.substring(V1.length());
        AccountService.User u = users.byPassCode(r.get("passCode"));
        switch (path) {
            case "checkPassCode":
                return u == null ? ApiRequest.answer(-1, "登录已失效，请重新登录") : ApiRequest.answer(0, "有效");
            case "bindingCertCnByPassCode":
                if (u == null) {
                    return ApiRequest.answer(1, RELOGIN);
                }
                String cn = bind(u, r.get("signCertB64"), r.get("jiamicert"));
                if (cn == null) {
                    return ApiRequest.answer(1, "证书格式错误");
                }
                u.userCertCN = cn;
                u.phoneSN = r.get("phoneDeviceSN");
                return ApiRequest.answer(0, "绑定成功");
            case "saveSealHash":
            case "getSealHash":
            case "saveSealResult":
                return sealTask(path, tasks.get(r.get("serviceNo")), r);
            default:
                break;
        }
        if (u == null) {
            return ApiRequest.answer(1, RELOGIN);
        }
        Task t = tasks.get(r.get("serviceNo"));
        if (t == null) {
            return ApiRequest.answer(1, "二维码已失效");
        }
        if (!path.equals("getSignResult") && !t.s("userId").isEmpty() && !t.s("userId").equals("everybody")
                && !t.s("userId").equals(u.userId)) {
            return ApiRequest.answer(1, "用户错误，没有权限进行该操作");
        }
        switch (path) {
            case "getSignResult": {
                Map<String, Object> d = new LinkedHashMap<>(t.data);
                for (String k : new String[]{"skey", "nkey", "cipherTextB64", "sessionKey"}) {
                    if (t.result.containsKey(k)) {
                        d.put(k, t.result.get(k));
                    }
                }
                return ApiRequest.answer(0, "成功", d);
            }
            case "qrCodeSign":
                return qrCodeSign(u, t, r);
            case "qrCodeSeal":
                return qrCodeSeal(u, t, r);
            case "handlerService":
                return handlerService(u, t, r);
            case "uploadPDF": {
                byte[] pdf = r.files.get("pdf");
                if (pdf == null || pdf.length < 5 || !new String(pdf, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-")) {
                    return ApiRequest.answer(1, "文件不是PDF");
                }
                t.result.put("pdfB64", b64(pdf));
                t.result.put("done", true);
                return ApiRequest.answer(0, "上传成功");
            }
            default:
                return null;
        }
    }

    private String qrCodeSign(AccountService.User u, Task t, ApiRequest r) throws Exception {
        if (r.f.containsKey("errorCode")) {
            t.result.put("errorCode", r.get("errorCode"));
            t.result.put("errorMsg", r.get("errorMsg"));
            return ApiRequest.answer(0, "已收到");
        }
        String certCn = r.get("certCn");
        switch (t.opType()) {
            case 12:
            case 13: {
                if (!r.get("bakkey").isEmpty()) {
                    boolean ok = r.get("bakkey").equals(t.plainB64);
                    t.result.put("decrypted", ok);
                    t.result.put("done", ok);
                    return ok ? ApiRequest.answer(0, "解密成功") : ApiRequest.answer(1, "解密结果不符");
                }
                X509CertificateHolder cert = cert(r.get("encryptCertB64"));
                if (cert == null || !certCn.equals(cn(cert))) {
                    return ApiRequest.answer(1, "加密证书无效");
                }
                t.result.put("encryptCertB64", r.get("encryptCertB64"));
                byte[] plain = unb64(t.plainB64);
                if (t.opType() == 12) {
                    t.result.put("envelopeB64", b64(envelope(cert, plain)));
                    t.result.put("done", true);
                } else {
                    byte[] key = new byte[24];
                    random.nextBytes(key);
                    Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
                    des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
                    t.result.put("nkey", b64(envelope(cert, key)));
                    t.result.put("skey", b64(envelope(cert, des.doFinal(plain))));
                }
                return ApiRequest.answer(0, "成功");
            }
            case 14: {
                if (!userCerts(u).containsKey(certCn)) {
                    return ApiRequest.answer(1, "证书未绑定");
                }
                u.userIdentity = "1";
                u.iscompany = "1".equals(r.get("iscompany")) ? "1" : "0";
                if (u.iscompany.equals("1")) {
                    u.companyName = r.get("name");
                } else {
                    u.name = r.get("name");
                }
                t.result.put("certCn", certCn);
                t.result.put("done", true);
                return ApiRequest.answer(0, "认证成功");
            }
            default: {
                String sig = r.get("signature");
                String[] data = t.opType() == 10 ? t.s("originalB64").split(",") : new String[]{t.s("originalB64")};
                String[] sigs = t.opType() == 10 ? sig.split(",") : new String[]{sig};
                List<String> known = signCerts(u, certCn);
                if (!t.s("signCert").isEmpty()) {
                    known.add(t.s("signCert"));
                }
                if (known.isEmpty()) {
                    return ApiRequest.answer(1, "证书未绑定");
                }
                if (sig.isEmpty() || !verifyAll(known, data, sigs)) {
                    return ApiRequest.answer(1, "签名验证失败");
                }
                t.result.put("certCn", certCn);
                t.result.put("signature", sig);
                t.result.put("verified", true);
                t.result.put("done", true);
                return ApiRequest.answer(0, "签名成功");
            }
        }
    }

    private String sealTask(String path, Task t, ApiRequest r) {
        if (t == null) {
            return ApiRequest.answer(1, "二维码已失效");
        }
        switch (path) {
            case "saveSealHash":
                if (r.get("sealB64").isEmpty() || cert(r.get("signatureCertB64")) == null) {
                    return ApiRequest.answer(1, "印章或证书为空");
                }
                t.sealB64 = r.get("sealB64");
                t.sealCertB64 = r.get("signatureCertB64");
                t.result.put("sealB64", t.sealB64);
                if (!r.get("sealhash").isEmpty()) {
                    t.sealhash = r.get("sealhash");
                    t.updateTime = System.currentTimeMillis();
                }
                return ApiRequest.answer(0, "成功");
            case "getSealHash": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("sealhash", t.sealB64.isEmpty() ? "" : t.sealhash);
                d.put("opType", t.opType());
                d.put("updateTime", t.updateTime);
                return ApiRequest.answer(0, "成功", d);
            }
            default: // saveSealResult
                if (r.get("sealResult").isEmpty()) {
                    return ApiRequest.answer(1, "签章结果为空");
                }
                t.result.put("sealResult", r.get("sealResult"));
                t.result.put("done", true);
                return ApiRequest.answer(0, "成功");
        }
    }

    private String qrCodeSeal(AccountService.User u, Task t, ApiRequest r) {
        if (t.sealhash.isEmpty()) {
            return ApiRequest.answer(1, "待签章数据不存在");
        }
        List<String> known = signCerts(u, r.get("certCn"));
        if (!t.sealCertB64.isEmpty()) {
            known.add(0, t.sealCertB64);
        }
        for (String[] grant : sealImages == null ? new ArrayList<String[]>() : sealImages.grants(u.userId)) {
            AccountService.User granter = users.byId(grant[0]);
            String[] pair = granter == null ? null : userCerts(granter).get(grant[1]);
            if (pair != null) {
                known.add(pair[0]); // an authorised seal: its granter's certificate of that name
            }
        }
        String sig = r.get("signature");
        if (sig.isEmpty() || !verifyAll(known, t.sealhash.split(","), sig.split(","), true)) {
            return ApiRequest.answer(1, "签章验证失败");
        }
        @SuppressWarnings("unchecked")
        List<Object> sealed = (List<Object>) t.result.computeIfAbsent("sealed", k -> new ArrayList<>());
        Map<String, Object> one = new LinkedHashMap<>();
        one.put("sealhash", t.sealhash);
        one.put("signature", sig);
        sealed.add(one);
        t.result.put("verified", true);
        t.result.put("done", true);
        return ApiRequest.answer(0, "签章成功");
    }

    private String handlerService(AccountService.User u, Task t, ApiRequest r) throws Exception {
        switch (t.opType()) {
            case 100:
            case 115: {
                String cn = bind(u, r.get("signCertB64"), r.get("encryptCertB64"));
                if (cn == null) {
                    return ApiRequest.answer(1, "证书格式错误");
                }
                t.result.put("pushId", r.get("pushId"));
                t.result.put("deviceType", r.get("deviceType"));
                t.result.put("certCn", cn);
                if (t.opType() == 115) {
                    u.userIdentity = "1";
                    u.userCertCN = cn;
                    u.iscompany = "1".equals(r.get("iscompany")) ? "1" : "0";
                    if (u.iscompany.equals("1")) {
                        u.companyName = r.get("name");
                    } else {
                        u.name = r.get("name");
                    }
                }
                t.result.put("done", true);
                return ApiRequest.answer(0, t.opType() == 100 ? "配对成功" : "认证成功");
            }
            case 102: {
                X509CertificateHolder sign = cert(r.get("signCertB64"));
                if (sign == null) {
                    return ApiRequest.answer(1, "证书格式错误");
                }
                if (!sign.isValidOn(new Date())) {
                    return ApiRequest.answer(1, "证书已过期");
                }
                t.result.put("signCertB64", r.get("signCertB64"));
                t.result.put("encryptCertB64", r.get("encryptCertB64"));
                t.result.put("done", true);
                return ApiRequest.answer(0, "成功");
            }
            case 111: {
                List<String> known = signCerts(u, "");
                String sig = r.get("signDataB64");
                if (sig.isEmpty() || !verifyAll(known, new String[]{t.s("dataB64")}, new String[]{sig})) {
                    return ApiRequest.answer(1, "签名验证失败");
                }
                t.result.put("signature", sig);
                t.result.put("verified", true);
                t.result.put("done", true);
                return ApiRequest.answer(0, "签名成功");
            }
            case 112: {
                boolean ok = r.get("plainTextB64").equals(t.plainB64);
                t.result.put("decrypted", ok);
                t.result.put("done", ok);
                return ok ? ApiRequest.answer(0, "解密成功") : ApiRequest.answer(1, "解密结果不符");
            }
            case 116:
                t.result.put("confirmed", true);
                t.result.put("done", true);
                return ApiRequest.answer(0, "已确认");
            default:
                return ApiRequest.answer(1, "不支持的业务");
        }
    }

    /**
     * opType 112: plainB64 under a DESede/ECB key, both encrypted to the encryption certificate given
     * (encryptCertB64) or bound to the task's user.
     */
    private boolean encryptFor112(Task t, String given) throws Exception {
        List<String> encs = new ArrayList<>();
        encs.add(given);
        AccountService.User owner = users.byId(t.s("userId"));
        for (String[] pair : owner == null ? new ArrayList<String[]>() : owner.certs.values()) {
            encs.add(1, pair[1]); // the last bound first
        }
        for (String b64 : encs) {
            X509CertificateHolder enc = cert(b64);
            if (enc != null) {
                byte[] key = new byte[24];
                random.nextBytes(key);
                Cipher des = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
                SubjectPublicKeyInfo pub = enc.getSubjectPublicKeyInfo();
                t.result.put("cipherTextB64", b64(wrap(pub, des.doFinal(unb64(t.plainB64)))));
                t.result.put("sessionKey", b64(wrap(pub, key)));
                return true;
            }
        }
        return false;
    }

    /** Binds the sign (and encryption) certificate to the user under the sign certificate's CN. */
    private String bind(AccountService.User u, String signB64, String encB64) {
        X509CertificateHolder sign = cert(signB64);
        if (sign == null) {
            return null;
        }
        String cn = cn(sign);
        userCerts(u).remove(cn);
        userCerts(u).put(cn, new String[]{signB64, cert(encB64) == null ? "" : encB64});
        return cn;
    }

    private Map<String, String[]> userCerts(AccountService.User u) {
        return u.certs;
    }

    /** The user's sign certificates: the one named certCn, or all when certCn is empty. */
    private List<String> signCerts(AccountService.User u, String certCn) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String[]> e : userCerts(u).entrySet()) {
            if (certCn.isEmpty() || e.getKey().equals(certCn)) {
                out.add(e.getValue()[0]);
            }
        }
        return out;
    }

    /** Each signature matches its data under one of the certificates. */
    private boolean verifyAll(List<String> certsB64, String[] data, String[] sigs) {
        return verifyAll(certsB64, data, sigs, false);
    }

    /** As above; a seal's signature may also be PKCS#7 (see sealSigned). */
    private boolean verifyAll(List<String> certsB64, String[] data, String[] sigs, boolean seal) {
        if (data.length != sigs.length) {
            return false;
        }
        for (String c : certsB64) {
            X509CertificateHolder cert = cert(c);
            boolean all = cert != null;
            for (int i = 0; all && i < data.length; i++) {
                byte[] d = unb64(data[i].trim());
                all = verify(cert.getSubjectPublicKeyInfo(), d, sigs[i].trim())
                        || seal && sealSigned(cert.getSubjectPublicKeyInfo(), d, sigs[i].trim());
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private boolean verify(SubjectPublicKeyInfo pub, byte[] data, String sigB64) {
        try {
            boolean sm2 = isEc(pub);
            Signature s = Signature.getInstance(sm2 ? "SM3withSM2" : "SHA1withRSA", bc);
            s.initVerify(KeyFactory.getInstance(sm2 ? "EC" : "RSA", bc).generatePublic(new X509EncodedKeySpec(pub.getEncoded())));
            s.update(data);
            return s.verify(unb64(sigB64));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A seal's signature of a document hash: a detached PKCS#7 SignedData whose messageDigest
     * attribute is the hash and whose signed attributes the key signed.
     */
    private boolean sealSigned(SubjectPublicKeyInfo pub, byte[] hash, String sigB64) {
        try {
            SignerInformation si = new CMSSignedData(unb64(sigB64)).getSignerInfos().getSigners().iterator().next();
            byte[] md = ASN1OctetString.getInstance(si.getSignedAttributes().get(CMSAttributes.messageDigest)
                    .getAttrValues().getObjectAt(0)).getOctets();
            return Arrays.equals(md, hash) && verify(pub, si.getEncodedSignedAttributes(), b64(si.getSignature()));
        } catch (Exception e) {
            return false;
        }
    }

    /** RSA PKCS#1 v1.5, or SM2 (C1C3C2), to the public key. */
    private byte[] wrap(SubjectPublicKeyInfo pub, byte[] data) throws Exception {
        if (isEc(pub)) {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(pub), random));
            return engine.processBlock(data, 0, data.length);
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pub.getEncoded())));
        return rsa.doFinal(data);
    }

    /** A CMS EnvelopedData (DES-EDE3-CBC content) for the certificate's key. */
    private byte[] envelope(X509CertificateHolder cert, byte[] data) throws Exception {
        final SubjectPublicKeyInfo pub = cert.getSubjectPublicKeyInfo();
        ASN1ObjectIdentifier alg = isEc(pub) ? new ASN1ObjectIdentifier("1.2.156.10197.1.301.3") : PKCSObjectIdentifiers.rsaEncryption;
        AsymmetricKeyWrapper wrapper = new AsymmetricKeyWrapper(new AlgorithmIdentifier(alg)) {
            @Override
            public byte[] generateWrappedKey(GenericKey key) throws OperatorException {
                try {
                    Object k = key.getRepresentation();
                    return wrap(pub, k instanceof Key ? ((Key) k).getEncoded() : (byte[]) k);
                } catch (Exception e) {
                    throw new OperatorException("wrap: " + e, e);
                }
            }
        };
        CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
        gen.addRecipientInfoGenerator(new KeyTransRecipientInfoGenerator(new IssuerAndSerialNumber(cert.toASN1Structure()), wrapper) {
        });
        return gen.generate(new CMSProcessableByteArray(data),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).setProvider(bc).build()).getEncoded();
    }

    private static boolean isEc(SubjectPublicKeyInfo pub) {
        return pub.getAlgorithm().getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey);
    }

    private static X509CertificateHolder cert(String b64) {
        try {
            return b64 == null || b64.isEmpty() ? null : new X509CertificateHolder(unb64(b64));
        } catch (Exception e) {
            return null;
        }
    }

    /** The name the phone sends as certCn (its commonCert, subject item 7): G, or CN without one. */
    private static String cn(X509CertificateHolder cert) {
        org.bouncycastle.asn1.x500.RDN[] rdns = cert.getSubject().getRDNs(BCStyle.GIVENNAME);
        if (rdns.length == 0) {
            rdns = cert.getSubject().getRDNs(BCStyle.CN);
        }
        return rdns.length == 0 ? "" : rdns[0].getFirst().getValue().toString();
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static byte[] unb64(String s) {
        return Base64.getMimeDecoder().decode(s.replace('-', '+').replace('_', '/'));
    }
}

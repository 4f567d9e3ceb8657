package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the vendor's seal server (the app's ServerManager, "*.do" under the net and register
 * addresses; one state for both). It keeps accounts: a PKCS#12 key with its password, the phone
 * that receives install codes, and the account's seals (the app's TX seal format, Base64). The
 * seal-issuing desk that fills it is not part of the app: {@code POST enrol.do} (phone, password,
 * p12, seals = comma list) stands for it. Install codes go to an SMS outbox read by
 * {@code GET sms.do?phone=}; {@code GET logs.do} lists the operation log. Passwords travel
 * AES-encrypted with the key the app holds (SealManager's PASSWORD_PRIVATE_KEY).
 * Seal creation (the reader's GetSealByCert and seal screens): getRandom.do gives a random and a
 * session cookie, interLogin.do takes the AES login ticket over it, addSeal.do (logged-in session; on
 * the HSC cloud context without) makes a TX seal of the picture for the certificate with the server's
 * own seal-maker key ({@link TxSealMaker}) and lists it under the certificate (getSealList/getSeal).
 */
class SealServer implements HttpHandler {

    /** The app's key for passwords on the wire (setting seal.server.aes.key). */
    private static final String AES_KEY = System.getProperty("seal.server.aes.key", "AES_KEY_PLACEHOLDER");
    /** The keys of the seal-creation login ticket, one per caller that builds it (setting seal.server.login.keys). */
    private static final String LOGIN_KEYS = System.getProperty("seal.server.login.keys",
            "YOUR_AES_KEY_16B,SEAL_SERVICE_KEY,YOUR_SEAL_SERVICE_AES_KEY");
    /** The context of the HSC cloud: addSeal.do there takes no login and answers errorMessage on refusal. */
    static final String HSC_CLOUD = "/HscCloud";

    private final Provider bc = new BouncyCastleProvider();
    private final SecureRandom random = new SecureRandom();

    private static class Account {
        String phone;
        String password;
        byte[] p12;
        X509Certificate cert;
        String certId;
        final List<String> seals = new ArrayList<>();
    }

    private static class Seal {
        String sn;
        String certId;
        String name;
        String data;
        String status = "1";
        Account account;
    }

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Seal> seals = new LinkedHashMap<>();
    private final Map<String, Account> installCodes = new ConcurrentHashMap<>();
    private final Map<String, String> smsOutbox = new ConcurrentHashMap<>();
    private final Set<String> randoms = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> loggedIn = Collections.synchronizedSet(new HashSet<>());
    private final List<Map<String, String>> log = Collections.synchronizedList(new ArrayList<>());
    /** Sessions of the seal-creation calls (cookie id): the random handed out, then who logged in. */
    private final Map<String, String> sessionRandoms = new ConcurrentHashMap<>();
    private final Map<String, String> sessionLogins = new ConcurrentHashMap<>();
    /** The session of the call being answered and the headers of its answer. */
    private String session;
    private final Map<String, String> replyHeaders = new LinkedHashMap<>();
    private TxSealMaker maker;
    /** The settings getConfig.do hands out (the server's configuration table). */
    private final Map<String, String> config = new LinkedHashMap<>();

    SealServer() {
        config.put("base.seal.showTime", "1");
        config.put("base.seal.time.format", "1");
        config.put("base.seal.time.position", "居下");
        config.put("base.seal.time.fontName", "宋体");
        config.put("base.seal.time.color", "255");
        config.put("base.seal.time.fontSize", "12");
        config.put("base.timeStamp.enable", "0");
        config.put("base.timeStamp.url", "");
        config.put("seal.IsVerifyValidDate", "1");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String op = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = params(ex);
            String answer;
            synchronized (this) {
                session = cookie(ex.getRequestHeaders().getFirst("Cookie"));
                replyHeaders.clear();
                answer = ex.getHttpContext().getPath().equals(HSC_CLOUD) && op.equals("addSeal.do") ? cloudAddSeal(p) : answer(op, p);
                replyHeaders.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            }
            send(ex, answer == null ? 404 : 200, answer == null ? "{\"msg\":\"no such call\"}" : answer);
        } catch (Refused e) {
            send(ex, 400, json("code", "1", "msg", e.getMessage()));
        } catch (Exception e) {
            send(ex, 500, json("code", "2", "msg", String.valueOf(e)));
        }
    }

    private String answer(String op, Map<String, String> p) throws Exception {
        switch (op) {
            case "enrol.do":
                return enrol(p);
            case "sms.do":
                return json("installCode", need(smsOutbox.get(p.get("phone")), "no message"));
            case "logs.do":
                return logs();
            case "msgCode.do": {
                Account a = null;
                for (Account x : accounts)
                    if (x.phone.equals(p.get("phone")))
                        a = x;
                smsOutbox.put(p.get("phone"), newInstallCode(need(a, "unknown phone")));
                return json("code", "0");
            }
            case "getRandom.do": {
                String r = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                randoms.add(r);
                sessionRandoms.put(newSession(), r);
                return json("randomString", r);
            }
            case "interLogin.do":
                return interLogin(p.get("encryptedLoginTicket"));
            case "addSeal.do": {
                if (session == null || !sessionLogins.containsKey(session))
                    throw new Refused("未登录");
                return json("code", "0", "sealB64", addSeal(p, p.get("userType")));
            }
            case "login.do": {
                Account a = signedByKnownCert(p.get("signCert"), p.get("signature"), new ArrayList<>(randoms));
                loggedIn.add(b64(a.cert));
                return json("code", "0");
            }
            case "userCertCode.do": {
                if (!randoms.contains(p.get("random")))
                    throw new Refused("随机数无效");
                return json("installCode", newInstallCode(signedByKnownCert(p.get("cert"), p.get("signature"),
                        Collections.singletonList(p.get("random")))));
            }
            case "getKeyAndSeal.do":
            case "getKey.do": {
                Account a = need(installCodes.remove(String.valueOf(p.get("code"))), "install code not valid");
                String pw = aes(Cipher.ENCRYPT_MODE, a.password);
                if (op.equals("getKey.do"))
                    return json("key", enc(a.p12), "certCN", a.certId, "password", pw);
                return json("cert", enc(a.p12), "certCN", a.certId, "password", pw, "seal", String.join(",", a.seals));
            }
            case "getSealList.do": {
                StringBuilder sb = new StringBuilder("[");
                for (Seal s : seals.values())
                    if (s.certId.equals(p.get("certId")))
                        sb.append(sb.length() > 1 ? "," : "").append(json("sealSN", s.sn, "sealName", s.name,
                                "sealStatus", s.status, "sealDataType", "0"));
                return sb.append("]").toString();
            }
            case "getSeal.do":
                return json("sealInfo", need(seals.get(p.get("sn")), "unknown seal").data, "type", "0");
            case "getSealStatus.do": {
                Seal s = seals.get(p.get("sn"));
                return json("status", s == null ? "0" : s.status);
            }
            case "invalidSeal.do": {
                Account a = loggedInAccount(p.get("cert"));
                Seal s = seals.get(p.get("sealSN"));
                if (s == null || s.account != a)
                    return json("code", "1", "message", "该证书没有此印章");
                verify(a.cert, a.cert.getSigAlgName(), s.sn, p.get("signature"));
                s.status = "3";
                a.seals.remove(s.data);
                return json("code", "0", "message", "");
            }
            case "modifyKeyPass.do": {
                Account a = loggedInAccount(p.get("cert"));
                if (!a.password.equals(aes(Cipher.DECRYPT_MODE, p.get("oldPassword"))))
                    throw new Refused("原密码错误");
                String pw = aes(Cipher.DECRYPT_MODE, p.get("newPassword"));
                a.p12 = repack(a.p12, a.password, pw);
                a.password = pw;
                return json("key", enc(a.p12), "certCN", a.certId, "password", aes(Cipher.ENCRYPT_MODE, pw));
            }
            case "getConfig.do": {
                List<String> kv = new ArrayList<>();
                for (String k : String.valueOf(p.get("sn")).split(","))
                    if (config.containsKey(k)) {
                        kv.add(k);
                        kv.add(config.get(k));
                    }
                return json(kv.toArray(new String[0]));
            }
            case "getTime.do":
                return "{\"serverTime\":" + System.currentTimeMillis() / 1000 + "}";
            case "doLog.do":
                log.add(p);
                return json("code", "0");
            case "verifySeal.do": {
                Seal s = issued(p.get("seal"));
                if (s == null)
                    return json("code", "1", "msg", "不是本服务器签发的印章");
                return "1".equals(s.status) ? json("code", "0", "msg", "") : json("code", s.status, "msg", "印章状态无效");
            }
            case "verifySealDetail.do": {
                // item 1: the seal is one this server issued, unchanged; item 4: its status is valid
                Seal s = issued(p.get("seal"));
                int items = Integer.parseInt(p.get("items"));
                List<String> kv = new ArrayList<>();
                if ((items & 1) != 0)
                    kv.addAll(Arrays.asList("1", item(s != null, "印章被篡改")));
                if ((items & 4) != 0)
                    kv.addAll(Arrays.asList("4", item(s != null && "1".equals(s.status), "印章状态无效")));
                return "{" + String.join(",", pairs(kv)) + "}";
            }
            case "verifyCert.do":
            case "verifyCertDetail.do": {
                // item 1: a certificate of an account here; item 2: valid at the given time (seconds)
                X509Certificate c = cert(p.get("cert"));
                boolean known = false;
                for (Account a : accounts)
                    known |= Arrays.equals(a.cert.getEncoded(), c.getEncoded());
                long t = Long.parseLong(p.get("time")) * 1000;
                boolean valid = t >= c.getNotBefore().getTime() && t <= c.getNotAfter().getTime();
                if (op.equals("verifyCert.do"))
                    return known && valid ? json("code", "0", "msg", "") : json("code", "1", "msg", known ? "证书已过期或未生效" : "证书未注册");
                int items = Integer.parseInt(p.get("items"));
                List<String> kv = new ArrayList<>();
                if ((items & 1) != 0)
                    kv.addAll(Arrays.asList("1", item(known, "证书未注册")));
                if ((items & 2) != 0)
                    kv.addAll(Arrays.asList("2", item(valid, "证书已过期或未生效")));
                return "{" + String.join(",", pairs(kv)) + "}";
            }
            default:
                return null;
        }
    }

    /**
     * The seal-creation login: the ticket is AES of "certG_random" (certG the caller's id), the random
     * the one getRandom.do gave this session. Answers by the Result-Code header and a new session.
     */
    private String interLogin(String ticket) throws Exception {
        String random = session == null ? null : sessionRandoms.remove(session);
        for (String key : LOGIN_KEYS.split(",")) {
            String plain;
            try {
                plain = aes(Cipher.DECRYPT_MODE, need(ticket, "no ticket").replace(' ', '+'), key);
            } catch (Refused e) {
                throw e;
            } catch (Exception wrongKey) {
                continue;
            }
            int cut = plain.lastIndexOf('_');
            if (random != null && cut > 0 && plain.substring(cut + 1).equals(random)) {
                sessionLogins.put(newSession(), plain.substring(0, cut));
                replyHeaders.put("Result-Code", "0");
                return json("code", "0");
            }
        }
        replyHeaders.put("Result-Code", "1");
        return json("code", "1", "msg", "登录票据无效");
    }

    /** addSeal.do of the HSC cloud: the same seal, refusals as {errorMessage}. */
    private String cloudAddSeal(Map<String, String> p) throws Exception {
        try {
            return json("sealB64", addSeal(p, p.get("userTypes")));
        } catch (Refused e) {
            return json("errorMessage", e.getMessage());
        }
    }

    /**
     * A new seal for the certificate (certB64) with the picture given (sealB64, an image), made by the
     * server's seal maker and listed for the certificate; its TX seal data in Base64.
     */
    private String addSeal(Map<String, String> p, String userType) throws Exception {
        X509Certificate user = cert(p.get("certB64"));
        String name = need(p.get("sealName"), "印章名称为空").trim();
        if (name.isEmpty())
            throw new Refused("印章名称为空");
        byte[] picture;
        BufferedImage image;
        try {
            picture = Base64.getMimeDecoder().decode(need(p.get("sealB64"), "印章图片为空"));
            image = ImageIO.read(new ByteArrayInputStream(picture));
        } catch (IllegalArgumentException | IOException e) {
            image = null;
            picture = null;
        }
        if (image == null)
            throw new Refused("印章图片无效");
        int type = "1".equals(userType) ? 1 : 0;
        String owner = p.get("sealOwner");
        if (owner == null || owner.isEmpty()) {
            // the user's certificate names a missing owner: its O for an organisation, else its CN
            RDN[] r = X500Name.getInstance(user.getSubjectX500Principal().getEncoded()).getRDNs(type == 1 ? BCStyle.O : BCStyle.CN);
            owner = r.length == 0 ? "" : ((ASN1String) r[0].getFirst().getValue()).getString();
        }
        Date start = date(p.get("sealStart"), new Date());
        Date end = date(p.get("sealExprie"), user.getNotAfter());
        if (!end.after(start))
            throw new Refused("印章有效期无效");
        int width = size(p.get("sealWidth"), image.getWidth());
        int height = size(p.get("sealHeight"), image.getHeight());
        if (maker == null)
            maker = new TxSealMaker(bc);
        long sn = System.currentTimeMillis() * 1000 + seals.size() % 1000;
        Seal s = new Seal();
        s.sn = String.valueOf(sn);
        s.certId = certId(user);
        s.name = name;
        s.data = maker.make(sn, type, name, owner, user, start, end, width, height, "png", picture);
        for (Account a : accounts)
            if (Arrays.equals(a.cert.getEncoded(), user.getEncoded())) {
                s.account = a;
                a.seals.add(s.data);
            }
        seals.put(s.sn, s);
        return s.data;
    }

    /** A date as the callers send it: epoch milliseconds, "yyyyMMddHHmmss" or "yyyy-MM-dd HH:mm:ss" (Beijing time). */
    private static Date date(String text, Date absent) throws Refused {
        if (text == null || text.trim().isEmpty())
            return absent;
        String digits = text.replaceAll("[^0-9]", "");
        try {
            if (digits.length() == 14) {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
                f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                return f.parse(digits);
            }
            if (digits.equals(text.trim()))
                return new Date(Long.parseLong(digits));
        } catch (ParseException | NumberFormatException e) {
            // refused below
        }
        throw new Refused("日期格式错误: " + text);
    }

    private static int size(String text, int absent) throws Refused {
        try {
            return text == null || text.isEmpty() ? absent : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new Refused("印章尺寸错误: " + text);
        }
    }

    /** The session id the request's cookie names, null without one. */
    private static String cookie(String header) {
        if (header != null)
            for (String part : header.split(";")) {
                String kv = part.trim();
                if (kv.startsWith("JSESSIONID="))
                    return kv.substring("JSESSIONID=".length());
            }
        return null;
    }

    /** A new session, sent to the caller as a cookie. */
    private String newSession() {
        String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        replyHeaders.put("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        return id;
    }

    /** An account from the issuing desk: its PKCS#12 (Base64) and password, phone and seals. */
    private String enrol(Map<String, String> p) throws Exception {
        Account a = new Account();
        a.phone = need(p.get("phone"), "no phone");
        a.password = need(p.get("password"), "no password");
        a.p12 = Base64.getMimeDecoder().decode(need(p.get("p12"), "no p12"));
        KeyStore ks = KeyStore.getInstance("PKCS12", bc);
        ks.load(new ByteArrayInputStream(a.p12), a.password.toCharArray());
        for (String alias : Collections.list(ks.aliases()))
            if (ks.isKeyEntry(alias) && a.cert == null)
                a.cert = (X509Certificate) ks.getCertificate(alias);
        a.certId = certId(need(a.cert, "no key entry"));
        for (String data : String.valueOf(p.get("seals")).split(",")) {
            if (data.isEmpty() || data.equals("null"))
                continue;
            // TX SealData: SEQ { TBSSealData SEQ { version, sn, alg, sealVersion, type, identifier, name, ... }, ... }
            ASN1Sequence tbs = ASN1Sequence.getInstance(ASN1Sequence.getInstance(Base64.getMimeDecoder().decode(data)).getObjectAt(0));
            Seal s = new Seal();
            s.sn = ASN1Integer.getInstance(tbs.getObjectAt(1)).getValue().toString();
            s.name = ((ASN1String) tbs.getObjectAt(6)).getString();
            s.certId = a.certId;
            s.data = data;
            s.account = a;
            seals.put(s.sn, s);
            a.seals.add(data);
        }
        accounts.add(a);
        return json("certCN", a.certId);
    }

    private Seal issued(String data) {
        for (Seal x : seals.values())
            if (x.data.equals(data))
                return x;
        return null;
    }

    private static String item(boolean passed, String failure) {
        return passed ? json("code", "0", "msg", "") : json("code", "1", "msg", failure);
    }

    /** "key":{object} pairs of a detail answer. */
    private static List<String> pairs(List<String> kv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i + 1 < kv.size(); i += 2)
            out.add(quote(kv.get(i)) + ":" + kv.get(i + 1));
        return out;
    }

    private String logs() {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> entry : log) {
            List<String> kv = new ArrayList<>();
            entry.forEach((k, v) -> { kv.add(k); kv.add(v); });
            sb.append(sb.length() > 1 ? "," : "").append(json(kv.toArray(new String[0])));
        }
        return sb.append("]").toString();
    }

    private String newInstallCode(Account a) {
        String code = String.format("%06d", random.nextInt(1000000));
        installCodes.put(code, a);
        return code;
    }

    /** The account of the certificate whose key signed one of the randoms handed out. */
    private Account signedByKnownCert(String certB64, String signature, List<String> candidates) throws Exception {
        Account a = account(certB64);
        String alg = a.cert.getPublicKey().getAlgorithm().equals("RSA") ? "SHA1withRSA" : "SM3withSM2";
        for (String r : candidates) {
            try {
                verify(a.cert, alg, r, signature);
                randoms.remove(r);
                return a;
            } catch (Refused e) {
                // another random
            }
        }
        throw new Refused("签名验证失败");
    }

    private Account loggedInAccount(String certB64) throws Exception {
        Account a = account(certB64);
        if (!loggedIn.contains(b64(a.cert)))
            throw new Refused("未登录");
        return a;
    }

    private static X509Certificate cert(String certB64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(need(certB64, "no cert"))));
    }

    private Account account(String certB64) throws Exception {
        X509Certificate c = cert(certB64);
        for (Account a : accounts)
            if (Arrays.equals(a.cert.getEncoded(), c.getEncoded()))
                return a;
        throw new Refused("证书未注册");
    }

    private void verify(X509Certificate cert, String alg, String data, String signature) throws Exception {
        Signature s = Signature.getInstance(alg, bc);
        s.initVerify(cert.getPublicKey());
        s.update(data.getBytes(StandardCharsets.UTF_8));
        if (signature == null || !s.verify(Base64.getMimeDecoder().decode(signature)))
            throw new Refused("签名验证失败");
    }

    /** The app's id of a certificate: the longer of its GIVENNAME and CN (CN on a tie). */
    private static String certId(X509Certificate cert) {
        X500Name n = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
        String cn = item(n, true), g = item(n, false);
        return g.length() > cn.length() ? g : cn;
    }

    private static String item(X500Name n, boolean cn) {
        RDN[] r = n.getRDNs(cn ? BCStyle.CN : BCStyle.GIVENNAME);
        return r.length == 0 ? "" : ((ASN1String) r[0].getFirst().getValue()).getString();
    }

    private byte[] repack(byte[] p12, String oldPw, String newPw) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12", bc);
        ks.load(new ByteArrayInputStream(p12), oldPw.toCharArray());
        KeyStore out = KeyStore.getInstance("PKCS12", bc);
        out.load(null, null);
        for (String alias : Collections.list(ks.aliases())) {
            if (!ks.isKeyEntry(alias))
                continue;
            Key key = ks.getKey(alias, oldPw.toCharArray());
            Certificate[] chain = ks.getCertificateChain(alias);
            out.setKeyEntry(alias, key, newPw.toCharArray(), chain);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out.store(bytes, newPw.toCharArray());
        return bytes.toByteArray();
    }

    /** AES/ECB/PKCS5 with the text key zero-padded to 16 bytes, Base64 text (the app's AesUtils). */
    private static String aes(int mode, String text) throws Exception {
        return aes(mode, text, AES_KEY);
    }

    private static String aes(int mode, String text, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        if (mode == Cipher.ENCRYPT_MODE)
            return enc(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(need(text, "no password"))), StandardCharsets.UTF_8);
    }

    private static String enc(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static String b64(X509Certificate c) throws Exception {
        return enc(c.getEncoded());
    }

    private static <T> T need(T value, String message) throws Refused {
        if (value == null)
            throw new Refused(message);
        return value;
    }

    private static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    /** Query string and url-encoded form body together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((q == null ? "" : q) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static String json(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append(i > 0 ? "," : "").append(quote(kv[i])).append(':').append(kv[i + 1] == null ? "null" : quote(kv[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c < 0x20)
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}

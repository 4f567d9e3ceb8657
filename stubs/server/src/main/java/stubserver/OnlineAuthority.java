package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import javax.crypto.Cipher;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the certificate authority's "online" service (MyUrl.ONLINE_URL, PREFIX below) behind
 * OnlineEnroll, and its certificate shop. Form POSTs, JSON answers; a refusal is
 * {"success":false,"msg":..}. Its own SM2 CA key is made at start (SM3withSM2 certificates).
 * <ul>
 * <li>enroll/requestNew.action: the request form (all of ProjectID, DivID, UserName, OperatorName,
 * IdentityCard, OperatorPhone, appopenmoney, TOKENTYPE; UserName not empty) is kept -> {reqNo}. The
 * user gets a unique id (subject G), one per IdentityCard.</li>
 * <li>enroll/doNew.action: reqNo, code, name, signOnly, signPubKey (SubjectPublicKeyInfo) and
 * signature (of code, by that key) -> signCert; unless signOnly also a new encryption key pair
 * (PKCS#8, SM4-CBC under a key that is encrypted to the signing key: symAlg, wrappedKey,
 * encKeyPair) and encCert. Subject: CN=name (else UserName), O=UserName when it differs, G=id.</li>
 * <li>enroll/doPostpone.action: acceptno of a paid order, certG, signCert, random, signature ->
 * signCert and (unless signOnly) encCert re-issued for the same keys, valid for the order's years
 * past the old end.</li>
 * <li>getChargePlanByAppid.action {success, data:[{PLANID, VALIDTIME, KEYPAYMONEY,
 * BUSINESSPAYMONEY, SIGNMONEY}]}; softCertApply.action (an order for a certificate this CA issued,
 * signed by its key) {success, acceptNo}; wxPayApp/wxPrePayApp.action {status 1, pay request};
 * getPayState.action {success: paid}.</li>
 * <li>wxPayApp/payNotify.action: the payment service's notice (acceptno, total_fee) that an order
 * is paid. Nothing in the app or this server sends it: an order is unpaid until a caller does.</li>
 * <li>certListQuery.action (username, isEncode): the certificates issued to that name (CN or O)
 * {success, data {certList [{cert_cn = G, user_cert_type usercert|unitcert}]}}.</li>
 * </ul>
 */
class OnlineAuthority implements HttpHandler {
    static final String PREFIX = "/service/interface/";
    private static final String[] FORM_ITEMS = {"ProjectID", "DivID", "UserName", "OperatorName", "IdentityCard",
            "OperatorPhone", "appopenmoney", "TOKENTYPE"};
    private static final long DAY = 86400000L;

    private final Provider bc = new BouncyCastleProvider();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
    private final X500Name caName = new X500Name("CN=Stub Online CA,O=stub-server,C=CN");
    private final KeyPair caKeys;
    private final Map<String, Map<String, String>> requests = new HashMap<>();
    private final Map<String, String> idByCard = new HashMap<>();
    /** G -> the user's certificates: [sign, enc]. */
    private final Map<String, X509CertificateHolder[]> issued = new HashMap<>();
    /** G -> the request's DivID (个人 for a person). */
    private final Map<String, String> divisions = new HashMap<>();
    /** acceptNo -> certG, years, amount, paid ("0"/"1"). */
    private final Map<String, String[]> orders = new HashMap<>();

    OnlineAuthority() {
        try {
            caKeys = sm2Keys();
        } catch (Exception e) {
            throw new IllegalStateException("online CA", e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            reply = answer(ex.getRequestURI().getPath().substring(PREFIX.length()), form(readAll(ex.getRequestBody())));
        } catch (Exception e) {
            reply = refuse("请求有误: " + e);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String answer(String path, Map<String, String> f) throws Exception {
        switch (path) {
            case "enroll/requestNew.action":
                return requestNew(f);
            case "enroll/doNew.action":
                return doNew(f);
            case "enroll/doPostpone.action":
                return doPostpone(f);
            case "getChargePlanByAppid.action":
                if (f.getOrDefault("appid", "").isEmpty()) {
                    return refuse("缺少appid");
                }
                StringBuilder data = new StringBuilder();
                for (int years = 1; years <= 3; years++) {
                    data.append(data.length() == 0 ? "" : ",").append(String.format(
                            "{\"PLANID\":\"P%d\",\"VALIDTIME\":\"%d\",\"KEYPAYMONEY\":0,\"BUSINESSPAYMONEY\":%d,\"SIGNMONEY\":%d}",
                            years, years, 50 * years, 10 * years));
                }
                return "{\"success\":true,\"data\":[" + data + "]}";
            case "softCertApply.action":
                return softCertApply(f);
            case "certListQuery.action":
                return certListQuery(f.getOrDefault("username", ""), "1".equals(f.get("isEncode")));
            case "wxPayApp/wxPrePayApp.action": {
                String[] order = orders.get(f.get("acceptno"));
                if (order == null) {
                    return "{\"status\":0,\"msg\":\"订单不存在\"}";
                }
                String prepay = "wx" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                String nonce = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                String sign = hex(java.security.MessageDigest.getInstance("MD5").digest(
                        (f.get("acceptno") + prepay + nonce + time + order[2]).getBytes(StandardCharsets.UTF_8)));
                return json("status", 1, "appid", "stub-pay", "partnerid", "stub-shop", "prepayid", prepay,
                        "noncestr", nonce, "timestamp", time, "package", "Sign=WXPay", "sign", sign);
            }
            case "wxPayApp/payNotify.action": {
                String[] order = orders.get(f.get("acceptno"));
                if (order == null || !order[2].equals(f.get("total_fee"))) {
                    return refuse("订单或金额不符");
                }
                order[3] = "1";
                return json("success", true);
            }
            case "getPayState.action": {
                String[] order = orders.get(f.get("acceptno"));
                return order != null && order[3].equals("1") ? json("success", true) : json("success", false, "msg", "未支付");
            }
            default:
                return refuse("无此接口: " + path);
        }
    }

    /**
     * The certificates issued to a name (subject CN or O): {success, data {certList [{cert_cn = G,
     * user_cert_type "usercert" for DivID 个人, else "unitcert"}]}}, URL-encoded when isEncode=1.
     */
    private String certListQuery(String username, boolean encode) throws IOException {
        if (username.isEmpty()) {
            return refuse("username为空");
        }
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, X509CertificateHolder[]> e : issued.entrySet()) {
            X500Name subject = e.getValue()[0].getSubject();
            boolean named = false;
            for (org.bouncycastle.asn1.x500.RDN rdn : subject.getRDNs()) {
                named |= (rdn.getFirst().getType().equals(BCStyle.CN) || rdn.getFirst().getType().equals(BCStyle.O))
                        && username.equals(rdn.getFirst().getValue().toString());
            }
            if (named) {
                list.append(list.length() == 0 ? "" : ",").append(json("cert_cn", e.getKey(),
                        "user_cert_type", "个人".equals(divisions.get(e.getKey())) ? "usercert" : "unitcert"));
            }
        }
        String answer = "{\"success\":true,\"data\":{\"certList\":[" + list + "]}}";
        return encode ? java.net.URLEncoder.encode(answer, "UTF-8") : answer;
    }

    private String requestNew(Map<String, String> f) {
        for (String item : FORM_ITEMS) {
            if (!f.containsKey(item)) {
                return refuse("申请表缺少" + item);
            }
        }
        if (f.get("UserName").isEmpty()) {
            return refuse("申请表UserName为空");
        }
        String card = f.get("IdentityCard");
        String id = card.isEmpty() ? null : idByCard.get(card);
        if (id == null) {
            id = "U" + Long.toString(serial.incrementAndGet(), 36).toUpperCase();
            if (!card.isEmpty()) {
                idByCard.put(card, id);
            }
        }
        f.put("G", id);
        String reqNo = "R" + serial.incrementAndGet();
        requests.put(reqNo, f);
        return json("success", true, "reqNo", reqNo);
    }

    private String doNew(Map<String, String> f) throws Exception {
        Map<String, String> req = requests.get(f.get("reqNo"));
        if (req == null) {
            return refuse("申请不存在或已办理");
        }
        byte[] signKey = unb64(f.get("signPubKey"));
        if (!verify(signKey, f.get("code"), f.get("signature"))) {
            return refuse("签名验证失败");
        }
        requests.remove(f.get("reqNo"));
        divisions.put(req.get("G"), req.get("DivID"));
        String name = f.getOrDefault("name", "");
        X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.CN, name.isEmpty() ? req.get("UserName") : name);
        if (!name.isEmpty() && !name.equals(req.get("UserName"))) {
            subject.addRDN(BCStyle.O, req.get("UserName"));
        }
        subject.addRDN(BCStyle.GIVENNAME, req.get("G")).addRDN(BCStyle.C, "CN");
        Date end = new Date(System.currentTimeMillis() + 365 * DAY);
        X509CertificateHolder sign = issue(subject.build(), signKey, true, end);
        if ("1".equals(f.get("signOnly"))) {
            issued.put(req.get("G"), new X509CertificateHolder[]{sign, null});
            return json("success", true, "signCert", b64(sign.getEncoded()));
        }
        // the encryption pair is the CA's: made here, sent under a key only the signing key opens
        boolean sm2 = SubjectPublicKeyInfo.getInstance(signKey).getAlgorithm().getAlgorithm()
                .equals(org.bouncycastle.asn1.x9.X9ObjectIdentifiers.id_ecPublicKey);
        KeyPair enc = sm2 ? sm2Keys() : rsaKeys();
        X509CertificateHolder encCert = issue(subject.build(), enc.getPublic().getEncoded(), false, end);
        issued.put(req.get("G"), new X509CertificateHolder[]{sign, encCert});
        byte[] symKey = new byte[16];
        random.nextBytes(symKey);
        PaddedBufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
        sm4.init(true, new ParametersWithIV(new KeyParameter(symKey), new byte[16]));
        byte[] keyPair = enc.getPrivate().getEncoded();
        byte[] sealed = new byte[sm4.getOutputSize(keyPair.length)];
        int n = sm4.processBytes(keyPair, 0, keyPair.length, sealed, 0);
        sm4.doFinal(sealed, n);
        return json("success", true, "signCert", b64(sign.getEncoded()), "encCert", b64(encCert.getEncoded()),
                "symAlg", "SM4", "wrappedKey", b64(wrapTo(signKey, sm2, symKey)), "encKeyPair", b64(sealed));
    }

    private String doPostpone(Map<String, String> f) throws Exception {
        String[] order = orders.get(f.get("acceptno"));
        if (order == null || !order[0].equals(f.get("certG"))) {
            return refuse("订单不存在");
        }
        if (!order[3].equals("1")) {
            return refuse("订单未支付");
        }
        X509CertificateHolder[] certs = known(f.get("certG"), f.get("signCert"));
        if (certs == null || !verify(certs[0].getSubjectPublicKeyInfo().getEncoded(), f.get("random"), f.get("signature"))) {
            return refuse("证书或签名验证失败");
        }
        orders.remove(f.get("acceptno"));
        long from = Math.max(System.currentTimeMillis(), certs[0].getNotAfter().getTime());
        Date end = new Date(from + Integer.parseInt(order[1]) * 365 * DAY);
        X509CertificateHolder sign = issue(certs[0].getSubject(), certs[0].getSubjectPublicKeyInfo().getEncoded(), true, end);
        X509CertificateHolder enc = certs[1] == null || "1".equals(f.get("signOnly")) ? null
                : issue(certs[1].getSubject(), certs[1].getSubjectPublicKeyInfo().getEncoded(), false, end);
        issued.put(f.get("certG"), new X509CertificateHolder[]{sign, enc == null ? certs[1] : enc});
        return enc == null ? json("success", true, "signCert", b64(sign.getEncoded()))
                : json("success", true, "signCert", b64(sign.getEncoded()), "encCert", b64(enc.getEncoded()));
    }

    private String softCertApply(Map<String, String> f) throws Exception {
        X509CertificateHolder[] certs = known(f.get("certCN"), f.get("signCert"));
        if (certs == null || !verify(certs[0].getSubjectPublicKeyInfo().getEncoded(), f.get("originalData"), f.get("SignData"))) {
            return refuse("证书或签名验证失败");
        }
        String plan = f.getOrDefault("planid", "");
        if (!plan.matches("P[123]") || !plan.substring(1).equals(f.get("postponeyears"))) {
            return refuse("收费方案不存在");
        }
        int years = Integer.parseInt(plan.substring(1));
        double paid = Double.parseDouble(f.get("KEYPAYMONEY")) + Double.parseDouble(f.get("BUSINESSPAYMONEY"))
                + Double.parseDouble(f.get("SIGNMONEY"));
        if (paid != 60 * years) {
            return refuse("金额与收费方案不符");
        }
        String acceptNo = "A" + serial.incrementAndGet();
        orders.put(acceptNo, new String[]{f.get("certCN"), String.valueOf(years), String.valueOf(6000 * years), "0"});
        return json("success", true, "acceptNo", acceptNo);
    }

    /** The certificates this CA issued for G, when signCertB64 is the current signing one. */
    private X509CertificateHolder[] known(String g, String signCertB64) throws IOException {
        X509CertificateHolder[] certs = issued.get(g);
        return certs != null && signCertB64 != null && b64(certs[0].getEncoded()).equals(signCertB64.replaceAll("\\s", "")) ? certs : null;
    }

    private X509CertificateHolder issue(X500Name subject, byte[] publicKeyInfo, boolean sign, Date end) throws Exception {
        Date now = new Date();
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(caName, BigInteger.valueOf(serial.incrementAndGet()),
                new Date(now.getTime() - 60000), end, subject, SubjectPublicKeyInfo.getInstance(publicKeyInfo));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(sign ? KeyUsage.digitalSignature | KeyUsage.nonRepudiation
                : KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
        ContentSigner signer = new JcaContentSignerBuilder("SM3withSM2").setProvider(bc).build(caKeys.getPrivate());
        return b.build(signer);
    }

    /** Checks a signature (SM3withSM2, or SHA1withRSA for RSA keys) of text by a SubjectPublicKeyInfo. */
    private boolean verify(byte[] publicKeyInfo, String text, String signatureB64) {
        try {
            boolean sm2 = SubjectPublicKeyInfo.getInstance(publicKeyInfo).getAlgorithm().getAlgorithm()
                    .equals(org.bouncycastle.asn1.x9.X9ObjectIdentifiers.id_ecPublicKey);
            Signature s = Signature.getInstance(sm2 ? "SM3withSM2" : "SHA1withRSA", bc);
            s.initVerify(KeyFactory.getInstance(sm2 ? "EC" : "RSA", bc).generatePublic(new X509EncodedKeySpec(publicKeyInfo)));
            s.update(text.getBytes(StandardCharsets.UTF_8));
            return s.verify(unb64(signatureB64));
        } catch (Exception e) {
            return false;
        }
    }

    private byte[] wrapTo(byte[] publicKeyInfo, boolean sm2, byte[] key) throws Exception {
        if (sm2) {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(publicKeyInfo), random));
            return engine.processBlock(key, 0, key.length);
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyInfo)));
        return rsa.doFinal(key);
    }

    private KeyPair sm2Keys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", bc);
        g.initialize(new ECGenParameterSpec("sm2p256v1"), random);
        return g.generateKeyPair();
    }

    private KeyPair rsaKeys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048, random);
        return g.generateKeyPair();
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String part : body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = part.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
            f.put(name, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        if ("1".equals(f.get("isEncode"))) {
            // softCertApply: these were encoded once more before being sent
            for (String name : new String[]{"divid", "username", "certCN", "ghfmc"}) {
                if (f.containsKey(name)) {
                    f.put(name, URLDecoder.decode(f.get(name), "UTF-8"));
                }
            }
        }
        return f;
    }

    private static String refuse(String msg) {
        return json("success", false, "msg", msg);
    }

    private static String json(Object... kv) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            s.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":");
            s.append(v instanceof String ? "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : v);
        }
        return s.append('}').toString();
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static byte[] unb64(String s) {
        return Base64.getMimeDecoder().decode(s == null ? "" : s);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

package stubserver;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * The file cabinet's own encryption key (SM2, certificate "serverCert" of shareFileToFriend type 2),
 * and the app's encrypted file format (CryptFormatUtils): "#TELLAFEN_YZQ_FORMAT#", an 8-byte length,
 * that many bytes of JSON [{sn, msg (hex of the file key encrypted for the certificate sn),
 * [tag_share, userId_share]}], then the SM4 cipher text. A file encrypted "directly" holds the key for
 * this certificate only; {@link #rewrap} adds an entry for a reader's certificate the server lets open
 * it (the cipher text is never touched). The key is kept in the server's folder.
 */
final class EnvelopeKeys {
    private static final byte[] MAGIC = "#TELLAFEN_YZQ_FORMAT#".getBytes(StandardCharsets.US_ASCII);
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");

    private final SecureRandom random = new SecureRandom();
    private final byte[] privateKey;
    private final X509CertificateHolder cert;

    EnvelopeKeys(File dir) throws Exception {
        File keyFile = new File(dir, "server-enc.key"), certFile = new File(dir, "server-enc.cer");
        if (!keyFile.isFile() || !certFile.isFile()) {
            BouncyCastleProvider bc = new BouncyCastleProvider();
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", bc);
            g.initialize(new ECGenParameterSpec("sm2p256v1"), random);
            KeyPair keys = g.generateKeyPair();
            X500Name name = new X500Name("CN=file cabinet,O=stub server");
            Date now = new Date();
            X509CertificateHolder c = new X509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()), now,
                    new Date(now.getTime() + 3650L * 86400000L), name, SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()))
                    .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(bc).build(keys.getPrivate()));
            Files.write(keyFile.toPath(), keys.getPrivate().getEncoded());
            Files.write(certFile.toPath(), c.getEncoded());
        }
        privateKey = Files.readAllBytes(keyFile.toPath());
        cert = new X509CertificateHolder(Files.readAllBytes(certFile.toPath()));
    }

    String certB64() throws IOException {
        return Base64.getEncoder().encodeToString(cert.getEncoded());
    }

    /** The envelope entries of an encrypted file, or null when the bytes are not one. */
    static List<Map<String, String>> entries(byte[] b) {
        int len = length(b);
        if (len < 0) {
            return null;
        }
        List<Map<String, String>> out = new ArrayList<>();
        String json = new String(b, MAGIC.length + 8, len, StandardCharsets.UTF_8);
        for (String obj : json.split("\\}")) {
            Map<String, String> e = new LinkedHashMap<>();
            Matcher m = FIELD.matcher(obj);
            while (m.find()) {
                e.put(m.group(1), m.group(2));
            }
            if (e.containsKey("sn")) {
                out.add(e);
            }
        }
        return out;
    }

    /** Whether an envelope holds the file key for this server (a file encrypted directly). */
    boolean mine(List<Map<String, String>> entries) {
        return find(entries, cert.getSerialNumber()) != null;
    }

    /**
     * The file with its key also encrypted for the reader's certificate (SM2 or RSA, as the app's
     * SoftCrypto encrypts). Unchanged when it is no envelope of this server or the certificate is bad.
     */
    byte[] rewrap(byte[] file, String readerCertB64) {
        List<Map<String, String>> entries = entries(file);
        Map<String, String> own = entries == null ? null : find(entries, cert.getSerialNumber());
        X509CertificateHolder reader = cert(readerCertB64);
        if (own == null || reader == null) {
            return file;
        }
        try {
            byte[] in = Hex.decode(own.get("msg"));
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, PrivateKeyFactory.createKey(privateKey));
            byte[] key = engine.processBlock(in, 0, in.length);
            byte[] spki = reader.getSubjectPublicKeyInfo().getEncoded();
            byte[] wrapped;
            if (reader.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)) {
                SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
                e.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(spki), random));
                wrapped = e.processBlock(key, 0, key.length);
            } else {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(spki)));
                wrapped = rsa.doFinal(key);
            }
            entries.remove(find(entries, reader.getSerialNumber()));
            Map<String, String> add = new LinkedHashMap<>();
            add.put("sn", reader.getSerialNumber().toString());
            add.put("msg", Hex.toHexString(wrapped));
            entries.add(add);
            byte[] json = AccountService.json(entries).getBytes(StandardCharsets.UTF_8);
            int rest = MAGIC.length + 8 + length(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(MAGIC);
            for (int i = 7; i >= 0; i--) {
                out.write((int) ((long) json.length >>> (8 * i)));
            }
            out.write(json);
            out.write(file, rest, file.length - rest);
            return out.toByteArray();
        } catch (Exception notForUs) {
            return file;
        }
    }

    /** Whether any of the certificates is one an entry of the envelope is for. */
    static boolean holds(List<Map<String, String>> entries, List<String> certsB64) {
        for (String c : certsB64) {
            X509CertificateHolder h = cert(c);
            if (h != null && find(entries, h.getSerialNumber()) != null) {
                return true;
            }
        }
        return false;
    }

    static X509CertificateHolder cert(String b64) {
        try {
            return new X509CertificateHolder(Base64.getMimeDecoder().decode(b64));
        } catch (Exception notACert) {
            return null;
        }
    }

    private static Map<String, String> find(List<Map<String, String>> entries, BigInteger sn) {
        for (Map<String, String> e : entries) {
            if (e.get("sn").equals(sn.toString())) {
                return e;
            }
        }
        return null;
    }

    /** The envelope's length, or -1 when the bytes are no envelope. */
    private static int length(byte[] b) {
        if (b.length < MAGIC.length + 8) {
            return -1;
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (b[i] != MAGIC[i]) {
                return -1;
            }
        }
        long len = 0;
        for (int i = 0; i < 8; i++) {
            len = len << 8 | (b[MAGIC.length + i] & 0xff);
        }
        return len < 0 || len > b.length - MAGIC.length - 8 ? -1 : (int) len;
    }
}

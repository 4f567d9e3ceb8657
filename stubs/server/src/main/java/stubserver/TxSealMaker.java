package stubserver;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

/**
 * The seal server's seal maker (part of the stand-in): its own RSA key with a self-signed certificate,
 * and TX seals in the app's layout (com.quasadex.seseal.tx.seal: SealData { TBSSealData, algorithm,
 * signature }) signed with that key, seal version 2 (a signature, SHA256WithRSA).
 */
class TxSealMaker {

    /** The seal extensions' arc (the app's SealObjectIdentifiers.sealExt): 7 begin, 8 end, 9 maker's certificate. */
    private static final ASN1ObjectIdentifier SEAL_EXT = new ASN1ObjectIdentifier("2.25.145528604191449495090080994713935918897").branch("1");
    private static final AlgorithmIdentifier ALG = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);

    private final Provider bc;
    private final KeyPair key;
    private final X509Certificate cert;

    TxSealMaker(Provider bc) throws Exception {
        this.bc = bc;
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", bc);
        g.initialize(2048);
        key = g.generateKeyPair();
        X500Name dn = new X500Name("CN=Seal Maker,O=stubserver");
        Date now = new Date();
        cert = new JcaX509CertificateConverter().setProvider(bc).getCertificate(new JcaX509v3CertificateBuilder(dn,
                BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + 10L * 365 * 86400000L), dn, key.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(bc).build(key.getPrivate())));
    }

    /**
     * A seal for the user's certificate, bound to its CN (binding type 1): user and holder the owner
     * (user as O when userType is 1, an organisation), the picture of the given type and size.
     */
    String make(long sn, int userType, String name, String owner, X509Certificate user, Date start, Date end,
                int width, int height, String pictureType, byte[] picture) throws Exception {
        X500Name subject = X500Name.getInstance(user.getSubjectX500Principal().getEncoded());
        X500Name maker = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
        ExtensionsGenerator ext = new ExtensionsGenerator();
        ext.addExtension(SEAL_EXT.branch("7"), false, new DERUTCTime(start));
        ext.addExtension(SEAL_EXT.branch("8"), false, new DERUTCTime(end));
        ext.addExtension(SEAL_EXT.branch("9"), false, new DERSequence(new ASN1Encodable[]{
                maker, new ASN1Integer(cert.getSerialNumber()), new Time(cert.getNotAfter())}));
        AttributeTypeAndValue binding = new AttributeTypeAndValue(BCStyle.CN,
                new DERUTF8String(subject.getRDNs(BCStyle.CN).length == 0 ? "" : subject.getRDNs(BCStyle.CN)[0].getFirst().getValue().toString()));
        DERSequence tbs = new DERSequence(new ASN1Encodable[]{
                new ASN1Integer(1), new ASN1Integer(sn), ALG, new ASN1Integer(2), new ASN1Integer(userType),
                new DERUTF8String(String.valueOf(sn)), new DERUTF8String(name), maker,
                new X500NameBuilder(BCStyle.INSTANCE).addRDN(userType == 1 ? BCStyle.O : BCStyle.CN, owner).build(),
                new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, owner).build(),
                new DERSequence(new ASN1Encodable[]{new ASN1Integer(1), new DEROctetString(binding.getEncoded("DER"))}),
                new Time(new Date()),
                new DERSequence(new ASN1Encodable[]{new ASN1Integer(width), new ASN1Integer(height),
                        new DERIA5String(pictureType), new DERBitString(picture)}),
                ext.generate()});
        Signature s = Signature.getInstance("SHA256withRSA", bc);
        s.initSign(key.getPrivate());
        s.update(tbs.getEncoded("DER"));
        return Base64.getEncoder().encodeToString(new DERSequence(new ASN1Encodable[]{tbs, ALG, new DERBitString(s.sign())}).getEncoded("DER"));
    }
}

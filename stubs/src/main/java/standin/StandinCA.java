// Stand-in infrastructure (not part of the product): the one certificate authority of all host stand-ins.
// It lives in the stand-in data folder (system property standin.data, default target/standin) as ca.p12,
// so every stand-in process issues from the same CA; the trust store that clients use trusts it.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class StandinCA {

    public static final String PASSWORD = "changeit";
    private static StandinCA instance;

    private final PrivateKey key;
    private final X509Certificate certificate;

    private StandinCA(PrivateKey key, X509Certificate certificate) {
        this.key = key;
        this.certificate = certificate;
    }

    public static File dataDir() {
        File dir = new File(System.getProperty("standin.data", "target/standin")).getAbsoluteFile();
        dir.mkdirs();
        return dir;
    }

    /** Loads the CA of the data folder, or creates it there, and writes the clients' trust store. */
    public static synchronized StandinCA get() throws Exception {
        if (instance == null) {
            File file = new File(dataDir(), "ca.p12");
            if (file.exists()) {
                KeyStore store = load(file, "PKCS12");
                instance = new StandinCA((PrivateKey) store.getKey("ca", PASSWORD.toCharArray()), (X509Certificate) store.getCertificate("ca"));
            } else {
                KeyPair pair = newKeyPair();
                X500Name name = new X500Name("CN=Stand-in CA,O=Stand-in");
                JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, serial(), new Date(System.currentTimeMillis() - 86400000L),
                        new Date(System.currentTimeMillis() + 3650L * 86400000L), name, pair.getPublic());
                builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
                builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
                instance = new StandinCA(pair.getPrivate(), sign(builder, pair.getPrivate()));
                save(keyStore("ca", pair.getPrivate(), instance.certificate), file);
            }
            KeyStore trust = KeyStore.getInstance("JKS");
            trust.load(null, null);
            trust.setCertificateEntry("standin-ca", instance.certificate);
            save(trust, new File(dataDir(), "truststore.jks"));
        }
        return instance;
    }

    public X509Certificate certificate() {
        return certificate;
    }

    public static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * Issues a certificate for the key. keyUsage is a sum of BouncyCastle KeyUsage bits; purposes are the
     * extended key usages; names become subject alternative names (an IP address or a DNS name each).
     */
    public X509Certificate issue(String dn, PublicKey publicKey, int keyUsage, KeyPurposeId[] purposes, String... names) throws Exception {
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(certificate, serial(), new Date(System.currentTimeMillis() - 86400000L),
                new Date(System.currentTimeMillis() + 3650L * 86400000L), new X500Name(dn), publicKey);
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        if (purposes.length > 0) {
            builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(purposes));
        }
        if (names.length > 0) {
            List<GeneralName> alt = new ArrayList<>();
            for (String n : names) {
                alt.add(n.matches("[0-9.]+") ? new GeneralName(GeneralName.iPAddress, n) : new GeneralName(GeneralName.dNSName, n));
            }
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(alt.toArray(new GeneralName[0])));
        }
        return sign(builder, key);
    }

    /** A PKCS#12 key store (password changeit) with a new key and a TLS server certificate for the names. */
    public KeyStore serverKeyStore(String... names) throws Exception {
        KeyPair pair = newKeyPair();
        X509Certificate cert = issue("CN=" + names[0] + ",O=Stand-in", pair.getPublic(), KeyUsage.digitalSignature | KeyUsage.keyEncipherment,
                new KeyPurposeId[] { KeyPurposeId.id_kp_serverAuth }, names);
        return keyStore("server", pair.getPrivate(), cert, certificate);
    }

    public static KeyStore keyStore(String alias, PrivateKey privateKey, Certificate... chain) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry(alias, privateKey, PASSWORD.toCharArray(), chain);
        return store;
    }

    public static void save(KeyStore store, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, PASSWORD.toCharArray());
        }
    }

    public static KeyStore load(File file, String type) throws Exception {
        KeyStore store = KeyStore.getInstance(type);
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    private static BigInteger serial() {
        return new BigInteger(64, new SecureRandom());
    }

    private static X509Certificate sign(JcaX509v3CertificateBuilder builder, PrivateKey signer) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
    }
}

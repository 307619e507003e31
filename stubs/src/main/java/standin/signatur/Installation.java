// Stand-in for the signature service's installer (outside program): lays out an installation folder as the
// launcher expects it: the service jar, info.properties (JAR_NAME), SecureFramework/Operations.xml (bindAdress,
// the card, the remote signature stand-in's data folder), SecureFramework/logging.properties and the software card
// SecureFramework/card.p12, whose signature and authentication keys get new certificates from the stand-in CA;
// optionally points LocalConfig at it.
// Usage: Installation <folder> <service jar> [<settings folder with local.properties>]
package standin.signatur;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Properties;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;

import standin.StandinCA;
import standin.fernsignatur.RemoteSignatureStandin;

public final class Installation {

    public static final String BIND_ADRESS = "http://127.0.0.1:10000";
    public static final String PIN = "123456";
    public static final String OWNER = "CN=Max Mustermann,SERIALNUMBER=STANDIN-4711,O=Stand-in,C=DE";

    private Installation() {
    }

    public static void main(String[] args) throws Exception {
        File dir = create(new File(args[0]), new File(args[1]));
        if (args.length > 2)
            pointLocalConfig(new File(args[2]), dir);
        System.out.println("signature service installed in " + dir);
    }

    public static File create(File folder, File jar) throws Exception {
        File dir = folder.getAbsoluteFile();
        File secure = new File(dir, "SecureFramework");
        secure.mkdirs();
        Files.copy(jar.toPath(), new File(dir, jar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        write(new File(dir, "info.properties"), "JAR_NAME=" + jar.getName() + "\n");
        write(new File(secure, "Operations.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Operations>\n"
                + "  <bindAdress>" + BIND_ADRESS + "</bindAdress>\n"
                + "  <card file=\"card.p12\" pin=\"" + PIN + "\" reader=\"reader-1\" readerName=\"Stand-in Kartenleser (Software)\""
                + " name=\"Stand-in Signaturkarte\" identifier=\"standin-signaturkarte-1\"/>\n"
                + "  <remoteSignature data=\"" + RemoteSignatureStandin.dir() + "\"/>\n</Operations>\n");
        write(new File(secure, "logging.properties"), "handlers=java.util.logging.ConsoleHandler\n.level=INFO\n"
                + "java.util.logging.ConsoleHandler.level=INFO\n");

        StandinCA ca = StandinCA.get();
        KeyStore card = KeyStore.getInstance("PKCS12");
        card.load(null, null);
        KeyPair signature = StandinCA.newKeyPair();
        card.setKeyEntry("signature", signature.getPrivate(), PIN.toCharArray(), new Certificate[] {
                ca.issue(OWNER, signature.getPublic(), KeyUsage.nonRepudiation, new KeyPurposeId[0]), ca.certificate() });
        KeyPair auth = StandinCA.newKeyPair();
        card.setKeyEntry("authentication", auth.getPrivate(), PIN.toCharArray(), new Certificate[] {
                ca.issue(OWNER, auth.getPublic(), KeyUsage.digitalSignature | KeyUsage.keyEncipherment,
                        new KeyPurposeId[] { KeyPurposeId.id_kp_clientAuth }), ca.certificate() });
        try (FileOutputStream out = new FileOutputStream(new File(secure, "card.p12"))) {
            card.store(out, PIN.toCharArray());
        }
        return dir;
    }

    /** Sets PROCILON_INSTALLATION_DIR in the folder's local.properties, keeping its other settings. */
    public static void pointLocalConfig(File configDir, File installation) throws Exception {
        configDir.mkdirs();
        File file = new File(configDir, "local.properties");
        Properties properties = new Properties();
        if (file.isFile())
            try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                properties.load(in);
            }
        properties.setProperty("PROCILON_INSTALLATION_DIR", installation.getAbsolutePath());
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            properties.store(out, null);
        }
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}

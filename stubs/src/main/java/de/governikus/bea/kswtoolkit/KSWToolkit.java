// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.kswtoolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncKeyInfoSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedObjectSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageRequestSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.brak.bea.application.dto.soap.dto.SessionKeySoapDTO;
import de.brak.bea.application.dto.soap.types.GetConfigurationResponse;
import de.governikus.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.governikus.bea.beaToolkit.BeaToolkitContext;
import de.governikus.bea.beaToolkit.ManufacturerConfigDTO;
import de.governikus.bea.beaToolkit.crypto.handler.AESHandler;
import de.governikus.bea.beaToolkit.oidc.model.CramSessionData;
import de.governikus.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.governikus.bea.kswtoolkit.payload.AttachmentPayload;
import de.governikus.bea.kswtoolkit.payload.DecryptFolderOverviewPayload;
import de.governikus.bea.kswtoolkit.payload.DecryptMessagePayload;
import de.governikus.bea.kswtoolkit.payload.DecryptSessionPayload;
import de.governikus.bea.kswtoolkit.payload.EncryptMessagePayload;
import de.governikus.bea.kswtoolkit.payload.LoginUserPayload;
import de.governikus.bea.kswtoolkit.utils.CryptoService;

/** The toolkit: one per process, configured by the login, with the beA server reached through the communicator. */
public final class KSWToolkit {
    private static final String NEEDS_SERVER = "message crypto is not part of the toolkit stand-in yet";
    private static final KSWToolkit INSTANCE = new KSWToolkit();

    private KSWCommunicator communicator;
    private GetConfigurationResponse beaManufacturerConfig;
    private GetConfigurationResponse encryptionConfiguration;
    private ManufacturerConfigDTO[] kswManufacturerConfig;
    private String attachmentHashAlgorithm = "SHA256";
    private KeyStore.PrivateKeyEntry token; // the software token of the last login

    private KSWToolkit() {
        BeaToolkitContext.insertSecurityProvider();
    }

    public static KSWToolkit getInstance() {
        return INSTANCE;
    }

    public void setCommunicator(KSWCommunicator communicator) {
        this.communicator = communicator;
    }

    public void setBeaManufacturerConfig(GetConfigurationResponse configuration) {
        this.beaManufacturerConfig = configuration;
    }

    public void setKSWManufacturerConfig(ManufacturerConfigDTO[] configs) {
        this.kswManufacturerConfig = configs;
    }

    public void setAttachmentHashAlgorithm(String algorithm) {
        if (algorithm != null && !algorithm.isBlank()) {
            this.attachmentHashAlgorithm = algorithm;
        }
    }

    public void setEncryptionConfiguration(GetConfigurationResponse configuration) {
        this.encryptionConfiguration = configuration;
    }

    /**
     * Opens the token (a wrong password fails) and proves it to the CRAM endpoint: the endpoint sends a challenge
     * for the token certificate ("/challenge"), the token key signs it ("/response"), the answer is the cram session id.
     */
    public CramSessionData loginUser(LoginUserPayload payload) throws KSWToolkitException {
        token = openToken(payload.getKeyStoreFile(), payload.getPasswd());
        X509Certificate cert = (X509Certificate) token.getCertificate();
        try {
            JsonObject challenge = cram(payload.getCramEndpoint() + "/challenge",
                    Map.of("certificate", Base64.getEncoder().encodeToString(cert.getEncoded())));
            String nonce = challenge.get("challenge").getAsString();
            Signature signer = Signature.getInstance(signatureAlgorithm("SHA256", token.getPrivateKey()));
            signer.initSign(token.getPrivateKey());
            signer.update(Base64.getDecoder().decode(nonce));
            JsonObject answer = cram(payload.getCramEndpoint() + "/response",
                    Map.of("challenge", nonce, "signature", Base64.getEncoder().encodeToString(signer.sign())));
            return new CramSessionData(cert, answer.get("cramSessionId").getAsString());
        } catch (KSWToolkitException e) {
            throw e;
        } catch (Exception e) {
            throw new KSWToolkitException("CRAM login at " + payload.getCramEndpoint() + " failed: " + e.getMessage(), e);
        }
    }

    private static JsonObject cram(String url, Map<String, String> body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        InputStream stream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        JsonObject answer;
        try (Reader in = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            answer = new Gson().fromJson(in, JsonObject.class);
        }
        if (status >= 400) {
            throw new KSWToolkitException("CRAM endpoint refused the login (" + status + "): "
                    + (answer != null && answer.has("error") ? answer.get("error").getAsString() : ""));
        }
        return answer;
    }

    /** Opens the token and decrypts the session key (RSA-OAEP, SHA-256) with its key; another token fails. */
    public AESHandler decryptSessionKey(DecryptSessionPayload payload) throws KSWToolkitException {
        KeyStore.PrivateKeyEntry entry = openToken(payload.getKeyStoreFile(), payload.getPasswd());
        SessionKeySoapDTO sessionKey = payload.getSessionKey();
        if (sessionKey == null || sessionKey.getValue() == null) {
            throw new KSWToolkitException("the login response carries no session key");
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            cipher.init(Cipher.DECRYPT_MODE, entry.getPrivateKey(),
                    new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            return new AESHandler(cipher.doFinal(sessionKey.getValue()));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new KSWToolkitException("the session key cannot be decrypted with this software token", e);
        }
    }

    public KanzleiMessage decryptMessage(DecryptMessagePayload payload) throws KSWToolkitException {
        throw new UnsupportedOperationException(NEEDS_SERVER);
    }

    public List<KanzleiMessage> decryptfolderOverview(DecryptFolderOverviewPayload payload) throws KSWToolkitException {
        throw new UnsupportedOperationException(NEEDS_SERVER);
    }

    public MessageRequestSoapDTO encryptMessage(EncryptMessagePayload payload) throws KSWToolkitException {
        throw new UnsupportedOperationException(NEEDS_SERVER);
    }

    /** Decrypts the attachment with the message key into a file named after its reference. */
    public File decryptAttachment(AttachmentPayload payload) throws KSWToolkitException {
        byte[] plain = plainAttachment(payload);
        return writeFile(payload.getAttachment(), "", plain);
    }

    /** CMS detached signature (with the token key) of the plain attachment, as a ".p7s" file. */
    public List<File> signAttachment(AttachmentPayload payload) throws KSWToolkitException {
        if (token == null) {
            throw new KSWToolkitException("no software token is open: log in first");
        }
        byte[] plain = plainAttachment(payload);
        try {
            X509Certificate cert = (X509Certificate) token.getCertificate();
            ContentSigner signer = new JcaContentSignerBuilder(signatureAlgorithm(attachmentHashAlgorithm, token.getPrivateKey()))
                    .setProvider("BC").build(token.getPrivateKey());
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()).build(signer, cert));
            gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
            byte[] signature = gen.generate(new CMSProcessableByteArray(plain), false).getEncoded();
            return List.of(writeFile(payload.getAttachment(), ".p7s", signature));
        } catch (KSWToolkitException e) {
            throw e;
        } catch (Exception e) {
            throw new KSWToolkitException("attachment cannot be signed", e);
        }
    }

    private static String signatureAlgorithm(String hash, PrivateKey key) {
        return hash.toUpperCase().replace("-", "") + "with" + ("EC".equals(key.getAlgorithm()) ? "ECDSA" : key.getAlgorithm());
    }

    /** The attachment's data in plain form: encrypted data is opened with the message key. */
    private static byte[] plainAttachment(AttachmentPayload payload) throws KSWToolkitException {
        AttachmentSoapDTO attachment = payload.getAttachment();
        if (attachment.getEncryptedData() == null || attachment.getEncryptedData().getValue() == null) {
            throw new KSWToolkitException("attachment " + attachment.getReference() + " carries no data");
        }
        byte[] data = attachment.getEncryptedData().getValue();
        if (!AESHandler.isEncrypted(data)) {
            return data;
        }
        MessageResponseSoapDTO message = payload.getMessage();
        try {
            EncKeyInfoSoapDTO keyInfo = (EncKeyInfoSoapDTO) ((EncryptedObjectSoapDTO) message.getEncryptedObject().get(0))
                    .getEncKeyInfo().get(0);
            byte[] messageKey = CryptoService.cryptoService.decryptMessageKey(payload.getAesHandler(), keyInfo.getEncKey(),
                    message.getSymEncAlgorithm());
            return new AESHandler(messageKey).decrypt(data);
        } catch (Exception e) {
            throw new KSWToolkitException("attachment " + attachment.getReference() + " cannot be decrypted", e);
        }
    }

    private static File writeFile(AttachmentSoapDTO attachment, String suffix, byte[] data) throws KSWToolkitException {
        String name = attachment.getReference() == null ? "attachment" : new File(attachment.getReference()).getName();
        try {
            File file = new File(Files.createTempDirectory("ksw").toFile(), name + suffix);
            Files.write(file.toPath(), data);
            return file;
        } catch (Exception e) {
            throw new KSWToolkitException("file for " + name + " cannot be written", e);
        }
    }

    private static KeyStore.PrivateKeyEntry openToken(File file, char[] password) throws KSWToolkitException {
        try (InputStream in = new FileInputStream(file)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            for (String alias : Collections.list(ks.aliases())) {
                if (ks.isKeyEntry(alias)) {
                    return (KeyStore.PrivateKeyEntry) ks.getEntry(alias, new KeyStore.PasswordProtection(password));
                }
            }
            throw new KSWToolkitException("software token holds no key");
        } catch (KSWToolkitException e) {
            throw e;
        } catch (Exception e) {
            throw new KSWToolkitException("software token cannot be opened (wrong password?)", e);
        }
    }
}

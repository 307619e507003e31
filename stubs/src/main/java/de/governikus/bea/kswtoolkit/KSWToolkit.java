// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.kswtoolkit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.xml.datatype.XMLGregorianCalendar;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import de.brak.bea.application.dto.converter.AttachmentConverterUtil;
import de.brak.bea.application.dto.converter.DateConverterUtil;
import de.brak.bea.application.dto.rest.MessageConfigurationDTO;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncKeyInfoSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedDataSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedObjectSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageOverviewSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageRequestSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.brak.bea.application.dto.soap.dto.SessionKeySoapDTO;
import de.brak.bea.application.dto.soap.types.GetConfigurationResponse;
import de.governikus.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.governikus.bea.beaToolkit.BeaToolkitContext;
import de.governikus.bea.beaToolkit.ManufacturerConfigDTO;
import de.governikus.bea.beaToolkit.crypto.handler.AESHandler;
import de.governikus.bea.beaToolkit.exceptions.BeaException;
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
    /** The message content as JSON: certificates, the received date (plain, from the server) and the algorithm stay out. */
    private static final Gson CONTENT = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            return Set.of("certificate", "received", "symEncAlgorithm").contains(field.getName());
        }

        @Override
        public boolean shouldSkipClass(Class<?> type) {
            return false;
        }
    }).create();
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
            return new AESHandler(rsa(Cipher.DECRYPT_MODE, entry.getPrivateKey(), sessionKey.getValue()));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new KSWToolkitException("the session key cannot be decrypted with this software token", e);
        }
    }

    /** Opens the message key (wrapped with the session key) and the content with it; a new draft has no content yet. */
    public KanzleiMessage decryptMessage(DecryptMessagePayload payload) throws KSWToolkitException {
        MessageResponseSoapDTO message = payload.getMessage();
        return decryptContent(payload.getAesHandler(), message.getEncryptedObject(), message.getSymEncAlgorithm(), message.getReceived());
    }

    public List<KanzleiMessage> decryptfolderOverview(DecryptFolderOverviewPayload payload) throws KSWToolkitException {
        List<KanzleiMessage> messages = new ArrayList<>();
        for (MessageOverviewSoapDTO overview : payload.getFolderOverview().getMessageOverview()) {
            messages.add(decryptContent(payload.getAesHandler(), overview.getEncryptedObject(), overview.getSymEncAlgorithm(), overview.getReceived()));
        }
        return messages;
    }

    private static KanzleiMessage decryptContent(AESHandler session, List<EncryptedObjectSoapDTO> objects, String symEncAlgorithm,
            XMLGregorianCalendar received) throws KSWToolkitException {
        byte[] key = messageKey(session, objects, symEncAlgorithm);
        EncryptedDataSoapDTO content = objects.get(0).getEncryptedData();
        KanzleiMessage message = new KanzleiMessage();
        if (content != null && content.getValue() != null) {
            try {
                message = CONTENT.fromJson(new String(new AESHandler(key).decrypt(content.getValue()), StandardCharsets.UTF_8), KanzleiMessage.class);
            } catch (GeneralSecurityException | RuntimeException e) {
                throw new KSWToolkitException("message content cannot be decrypted with the message key", e);
            }
        }
        message.setSymEncAlgorithm(symEncAlgorithm);
        message.getMetaData().setReceived(DateConverterUtil.convertToDate(received));
        return message;
    }

    /**
     * Encrypts the draft for saving with its own message key: the content (subject, body, osci subject type, metadata),
     * the structure attachments that are still plain, and the key for each addressee's certificate and the sender's
     * (loaded through the communicator when the sender has none). The message must fit the server's message configuration.
     */
    public MessageRequestSoapDTO encryptMessage(EncryptMessagePayload payload) throws KSWToolkitException {
        KanzleiMessage content = payload.getKanzleiMessage();
        MessageResponseSoapDTO draft = payload.getMessage().getMessage();
        List<AttachmentSoapDTO> structure = payload.getMessage().getLorsaRexAttachment() == null ? List.of()
                : payload.getMessage().getLorsaRexAttachment();
        checkConfiguration(payload.getSessionID(), draft.getAttachmentMetadata(), structure);
        RecipientDTO sender = content.getMetaData().getSender();
        if (sender == null || content.getMetaData().getAddressee().isEmpty()) {
            throw new KSWToolkitException("the message needs a sender and at least one addressee");
        }
        byte[] key = messageKey(payload.getAesHandler(), draft.getEncryptedObject(), draft.getSymEncAlgorithm());

        MessageRequestSoapDTO request = new MessageRequestSoapDTO();
        request.setMessageId(draft.getMessageId());
        request.setPostboxSafeId(sender.getSafeId());
        request.setSymEncAlgorithm(draft.getSymEncAlgorithm());
        EncryptedObjectSoapDTO object = new EncryptedObjectSoapDTO();
        try {
            object.setEncryptedData(new EncryptedDataSoapDTO().withValue(new AESHandler(key).encrypt(CONTENT.toJson(content).getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new KSWToolkitException("message content cannot be encrypted", e);
        }
        for (RecipientDTO addressee : content.getMetaData().getAddressee()) {
            if (addressee.getCertificate() == null) {
                throw new KSWToolkitException("no certificate for addressee " + addressee.getSafeId());
            }
            object.getEncKeyInfo().add(keyInfo(addressee.getSafeId(), addressee.getCertificate(), key));
            request.getAddresseeSafeId().add(addressee.getSafeId());
        }
        byte[] senderCertificate = sender.getCertificate();
        if (senderCertificate == null) {
            try {
                senderCertificate = communicator().loadCertificate(sender.getSafeId(), payload.getSessionID());
            } catch (BeaException e) {
                throw new KSWToolkitException("certificate of sender " + sender.getSafeId() + " cannot be loaded", e);
            }
        }
        object.getEncKeyInfo().add(keyInfo(sender.getSafeId(), senderCertificate, key));
        request.getEncryptedObject().add(object);
        for (AttachmentSoapDTO attachment : draft.getAttachmentMetadata()) {
            request.getAttachmentMetadata().add(AttachmentConverterUtil.convertToMetadata(attachment));
        }
        for (AttachmentSoapDTO attachment : structure) {
            if (!AESHandler.isEncrypted(attachment.getEncryptedData().getValue())) {
                CryptoService.cryptoService.encryptAttachment(key, attachment, payload.getSessionID());
            }
            request.getLorsaRexAttachment().add(attachment);
        }
        return request;
    }

    /** Attachment count, total size and file extensions against the message configuration of the server. */
    private void checkConfiguration(String sessionId, List<AttachmentSoapDTO> attachments, List<AttachmentSoapDTO> structure)
            throws KSWToolkitException {
        MessageConfigurationDTO config;
        try {
            config = communicator().loadMessageConfig(sessionId);
        } catch (BeaException e) {
            throw new KSWToolkitException("message configuration cannot be loaded", e);
        }
        Map<String, AttachmentSoapDTO> all = new LinkedHashMap<>();
        attachments.forEach(a -> all.put(a.getReference(), a));
        structure.forEach(a -> all.put(a.getReference(), a));
        if (config.getMaxAttachmentCount() != null && all.size() > config.getMaxAttachmentCount()) {
            throw new KSWToolkitException("the message has " + all.size() + " attachments, at most " + config.getMaxAttachmentCount() + " are allowed");
        }
        long kb = all.values().stream().mapToLong(a -> a.getSizeKB() == null ? 0 : a.getSizeKB()).sum();
        if (config.getMaxAttachmentSizeInKB() != null && kb > config.getMaxAttachmentSizeInKB()) {
            throw new KSWToolkitException("the attachments have " + kb + " KB, at most " + config.getMaxAttachmentSizeInKB() + " KB are allowed");
        }
        for (String reference : all.keySet()) {
            String extension = reference.substring(reference.lastIndexOf('.') + 1).toLowerCase();
            if (reference.contains(".") && config.getAttachmentExtensionBlacklist() != null && config.getAttachmentExtensionBlacklist().contains(extension)) {
                throw new KSWToolkitException("attachment " + reference + ": files of type ." + extension + " are not allowed");
            }
        }
    }

    private KSWCommunicator communicator() throws KSWToolkitException {
        if (communicator == null) {
            throw new KSWToolkitException("no communicator is registered: log in first");
        }
        return communicator;
    }

    /** The message key wrapped (RSA-OAEP, SHA-256) for the certificate of one reader. */
    private static EncKeyInfoSoapDTO keyInfo(String safeId, byte[] certificate, byte[] key) throws KSWToolkitException {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate));
            EncKeyInfoSoapDTO info = new EncKeyInfoSoapDTO();
            info.setSafeId(safeId);
            info.setEncKey(new EncryptedDataSoapDTO().withValue(rsa(Cipher.ENCRYPT_MODE, cert.getPublicKey(), key)));
            return info;
        } catch (GeneralSecurityException e) {
            throw new KSWToolkitException("message key cannot be encrypted for " + safeId, e);
        }
    }

    private static byte[] rsa(int mode, Key key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        cipher.init(mode, key, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        return cipher.doFinal(data);
    }

    /** The message key from the first key info of the first encrypted object, wrapped with the session key. */
    private static byte[] messageKey(AESHandler session, List<EncryptedObjectSoapDTO> objects, String symEncAlgorithm) throws KSWToolkitException {
        if (objects.isEmpty() || objects.get(0).getEncKeyInfo().isEmpty()) {
            throw new KSWToolkitException("the message carries no message key");
        }
        try {
            return CryptoService.cryptoService.decryptMessageKey(session, objects.get(0).getEncKeyInfo().get(0).getEncKey(), symEncAlgorithm);
        } catch (IOException e) {
            throw new KSWToolkitException(e.getMessage(), e);
        }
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
        byte[] messageKey = messageKey(payload.getAesHandler(), message.getEncryptedObject(), message.getSymEncAlgorithm());
        try {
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

// Stand-in for the signature service's remote signature (outside program): a remote key that the KeyManager lists
// becomes usable with an id token that the IdP augmented with a SAD public key. Each signature with it offers a new
// SAD (signature activation data) and signs only after a SHA256withECDSA signature of that SAD by the token's SAD
// key came. The keys and the IdP's token certificate are read from the remote signature stand-in's data folder
// (Operations.xml <remoteSignature data="..."/>).
package standin.signatur;

import com.fasterxml.jackson.databind.node.ObjectNode;

import de.procilon.pronext.secureframework.client.model.CertificateType;
import de.procilon.pronext.secureframework.client.model.CertificateTypeType;
import de.procilon.pronext.secureframework.client.model.CryptoMarker;
import de.procilon.pronext.secureframework.client.model.KeyObject;
import de.procilon.pronext.secureframework.client.model.RemoteSignatureKeyData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import standin.StandinCA;
import standin.fernsignatur.IdToken;
import standin.fernsignatur.RemoteSignatureStandin;

final class RemoteKeys {

    private static final long WAIT_MS = 60000;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One remote key in use, by its application id; sad and valid are guarded by the object. */
    private static final class Activation {
        final String keyId;
        final PublicKey sadKey;
        byte[] sad; // offered while a signature waits for it
        Boolean valid; // the check of the SAD signature that came for it

        Activation(String keyId, PublicKey sadKey) {
            this.keyId = keyId;
            this.sadKey = sadKey;
        }
    }

    private final File dir;
    private final Map<String, Activation> activations = new ConcurrentHashMap<>();

    /** dir: the remote signature stand-in's data folder, null when none is set up. */
    RemoteKeys(File dir) {
        this.dir = dir;
    }

    KeyObject create(RemoteSignatureKeyData data) throws Exception {
        X509Certificate idp = (X509Certificate) store(RemoteSignatureStandin.IDP_FILE).getCertificate("idp");
        ObjectNode claims = IdToken.verify(String.valueOf(data.getIdToken()), idp.getPublicKey());
        if (claims == null)
            throw new SignatureService.Failure(401, "SystemCommunication", "ID-Token ungültig");
        if (!claims.hasNonNull(IdToken.SAD_PUBLIC_KEY))
            throw new SignatureService.Failure(400, "SystemCommunication", "ID-Token ohne SAD-Schlüssel");
        PublicKey sadKey = KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(claims.get(IdToken.SAD_PUBLIC_KEY).asText())));
        Certificate certificate = data.getKeyId() == null ? null : store(RemoteSignatureStandin.KEYS_FILE).getCertificate(data.getKeyId());
        if (certificate == null || !Base64.getEncoder().encodeToString(certificate.getEncoded()).equals(data.getCertificate()))
            throw new SignatureService.Failure(404, "CardCommunication", "Kein Fernsignaturschlüssel " + data.getKeyId() + " mit diesem Zertifikat");
        String applicationId = UUID.randomUUID().toString();
        activations.put(applicationId, new Activation(data.getKeyId(), sadKey));

        KeyObject key = new KeyObject();
        CryptoMarker marker = new CryptoMarker();
        marker.setKeyRef(data.getKeyId());
        marker.setApplicationId(applicationId);
        key.setCryptoMarker(marker);
        CertificateType type = new CertificateType();
        type.setType(CertificateTypeType.REMOTE);
        key.setCertificateType(type);
        key.setCertificate(data.getCertificate());
        return key;
    }

    /** For a signature with the key: offers a new SAD, waits for its signature and gives the key if it was valid. */
    Signing.SigningKey activate(String applicationId) throws Exception {
        Activation activation = activation(applicationId);
        synchronized (activation) {
            byte[] nonce = new byte[32];
            RANDOM.nextBytes(nonce);
            activation.sad = ("SAD " + activation.keyId + " " + applicationId + " " + Base64.getEncoder().encodeToString(nonce))
                    .getBytes(StandardCharsets.UTF_8);
            activation.valid = null;
            activation.notifyAll();
            try {
                await(activation, () -> activation.valid != null, "Keine SAD-Signatur erhalten");
            } finally {
                activation.sad = null;
            }
            if (!activation.valid)
                throw new SignatureService.Failure(403, "InvalidSAD", "SAD-Signatur ungültig");
        }
        KeyStore keys = store(RemoteSignatureStandin.KEYS_FILE);
        return new Signing.SigningKey((PrivateKey) keys.getKey(activation.keyId, StandinCA.PASSWORD.toCharArray()),
                Arrays.stream(keys.getCertificateChain(activation.keyId)).toArray(X509Certificate[]::new));
    }

    /** The SAD to be signed: waits until a signature with the key has offered one. */
    byte[] sad(String applicationId) throws Exception {
        Activation activation = activation(applicationId);
        synchronized (activation) {
            await(activation, () -> activation.sad != null && activation.valid == null, "Keine Signatur wartet auf eine SAD");
            return activation.sad;
        }
    }

    /** Checks the SAD signature with the token's SAD key and hands the result to the waiting signature. */
    void sadSignature(String applicationId, byte[] signature) throws Exception {
        Activation activation = activation(applicationId);
        synchronized (activation) {
            if (activation.sad == null || activation.valid != null)
                throw new SignatureService.Failure(409, "Unexpected", "Keine SAD angeboten");
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(activation.sadKey);
            verifier.update(activation.sad);
            try {
                activation.valid = verifier.verify(signature);
            } catch (SignatureException e) {
                activation.valid = false;
            }
            activation.notifyAll();
            if (!activation.valid)
                throw new SignatureService.Failure(403, "InvalidSAD", "SAD-Signatur ungültig");
        }
    }

    private Activation activation(String applicationId) throws SignatureService.Failure {
        Activation activation = applicationId == null ? null : activations.get(applicationId);
        if (activation == null)
            throw new SignatureService.Failure(404, "CardCommunication", "Kein Fernsignaturschlüssel " + applicationId);
        return activation;
    }

    private KeyStore store(String name) throws Exception {
        if (dir == null)
            throw new SignatureService.Failure(404, "SystemCommunication", "Keine Fernsignatur eingerichtet");
        return StandinCA.load(new File(dir, name), "PKCS12");
    }

    /** Waits on the lock (held) until done, at most WAIT_MS. */
    private static void await(Object lock, BooleanSupplier done, String timeout) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!done.getAsBoolean()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                throw new SignatureService.Failure(408, "NotificationCanceled", timeout);
            lock.wait(left);
        }
    }
}

/*
 * Runs one remote signature from end to end. It authenticates over mTLS with a client key held by
 * the local SecureFramework, lists the remote signature keys with the resulting id token, and
 * binds a freshly generated EC public key into that token. It then registers the first remote key
 * with SecureFramework and signs a small test document with it. A background task fetches the SAD
 * data to be signed, signs it with the EC private key and hands the signature back, while the main
 * thread asks for the document signature.
 */
package de.zenlatro.bea.fernsignatur;

import de.zenlatro.bea.fernsignatur.auth.MTLSAuthenticator;
import de.zenlatro.bea.fernsignatur.auth.SampleMTLSProvider;
import de.procilon.pronext.secureframework.client.SecureFrameworkClient;
import de.procilon.pronext.secureframework.client.exception.SecureFrameworkException;
import de.procilon.pronext.secureframework.client.model.Document;
import de.procilon.pronext.secureframework.client.model.KeyObject;
import de.procilon.pronext.secureframework.client.model.RemoteSignatureKeyData;
import de.procilon.pronext.secureframework.client.model.SignatureContainerFormat;
import de.procilon.pronext.secureframework.client.model.SignatureParameter;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;

public class RemoteSignatureSakSample {

    private static final URI SECUREFRAMEWORK_URL = URI.create("http://localhost:10000");
    private static final URI IDP_URL = URI.create("https://login.bnotk.de/auth/realms/RemoteSignature");
    private static final URI KEYMANAGER_URL = URI.create("https://eid.bnotk.de/KeyManager");

    public static void main(String[] args) throws Exception {
        // The provider is registered globally so that, during the TLS handshake, JCA can find its
        // RSASSA-PSS signature for SecureFrameworkKey keys.
        Security.addProvider(SampleMTLSProvider.INSTANCE);

        var sak = new SecureFrameworkClient(SECUREFRAMEWORK_URL);
        var idToken = MTLSAuthenticator.authenticate(sak, URI.create(IDP_URL + "/auth/tls"));
        System.out.println("received idToken through mTLS auth");

        var remoteKeys = Remote.listKeys(KEYMANAGER_URL, idToken);
        System.out.println("found " + remoteKeys.size() + " remote signature keys");

        // Only the first listed key is used; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        var key = remoteKeys.get(0).toRemoteSignatureKey();
        var sadKeyPair = generateSadKeyPair();
        System.out.println("generated the SAD Keypair");

        // The augmented token carries the SAD public key, so only the matching private key in
        // sadKeyPair can later produce an accepted SAD signature.
        var remoteSignToken = Remote.augmentToken(URI.create(IDP_URL + "/id-token/sad"), sadKeyPair.getPublic(), idToken);
        System.out.println("augmented the idToken with the sad public key");

        var rsKeyData = new RemoteSignatureKeyData();
        // The certificate is passed as Base64 of its encoded bytes.
        rsKeyData.setCertificate(Base64.getEncoder().encodeToString(key.getCertificate().getEncoded()));
        rsKeyData.setIdToken(remoteSignToken);
        rsKeyData.setKeyId(key.getKeyId());

        var sakRemoteKey = sak.createRemoteSignatureKey(rsKeyData);

        // The SAD task runs on its own thread at the same time as signDocument on the main thread;
        // its exceptions are only printed, never passed back to main.
        var threadPool = Executors.newSingleThreadExecutor();
        threadPool.submit(() -> {
            try {
                // Both the SAD retrieval and the SAD update use the application id of the
                // registered remote key.
                byte[] sadTbs = sak.retrieveRemoteSignatureTbsData(sakRemoteKey.getCryptoMarker().getApplicationId());
                System.out.println("unsigned sad data available");

                // ECDSA with SHA-256 over the secp521r1 private key generated above.
                var signer = Signature.getInstance("SHA256withECDSA");
                signer.initSign(sadKeyPair.getPrivate());
                signer.update(sadTbs);
                System.out.println("signed sad");

                byte[] signature = signer.sign();
                sak.updateRemoteSadSignature(sakRemoteKey.getCryptoMarker().getApplicationId(), signature);
                System.out.println("supplied sad to secureFramework");
            } catch (SecureFrameworkException | GeneralSecurityException e) {
                e.printStackTrace();
            }
        });

        // invoke the signature
        try {
            signDocument(sak, sakRemoteKey);
        } finally {
            // shutdown lets the submitted task finish but accepts no new tasks, so the JVM can exit
            // afterwards, also when the signature failed.
            threadPool.shutdown();
        }
    }

    private static void signDocument(SecureFrameworkClient sak, KeyObject signingKey) throws SecureFrameworkException {
        var doc = new Document();
        // The document content is the ASCII text "Test" in Base64, which is "VGVzdA==".
        doc.setData(Base64.getEncoder().encodeToString("Test".getBytes(StandardCharsets.US_ASCII)));
        doc.setId("test.txt");
        doc.setFileName("test.txt");

        // The proof report returned for the document becomes part of the signature parameters
        // below.
        var proofReport = sak.checkDocument(doc);

        var signInput = new SignatureParameter();
        signInput.setSignatureContainerFormat(SignatureContainerFormat.PKCS7_EMBEDDED);
        signInput.setDocuments(List.of(doc));
        signInput.setProofReport(proofReport);
        signInput.setKeyObject(signingKey);
        // The hash algorithm is mapped from the local enum to the SecureFramework representation.
        signInput.setHashAlgorithm(HashAlgorithm.SHA256.toSecureFrameworkAlgorithm());
        var encodedSignature = sak.createSignature(signInput);

        System.out.println("document signed");
        System.out.println(encodedSignature);
    }

    /**
     * Creates a new EC key pair on the secp521r1 curve on each run; its public half goes into the
     * token and its private half signs the SAD data.
     */
    private static KeyPair generateSadKeyPair() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        var keyPairGenerator = KeyPairGenerator.getInstance("EC");
        keyPairGenerator.initialize(new ECGenParameterSpec("secp521r1"));
        return keyPairGenerator.generateKeyPair();
    }
}

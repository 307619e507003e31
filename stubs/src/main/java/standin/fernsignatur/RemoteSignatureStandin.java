// Stand-in for the remote signature hosts (outside services): the identity provider login.bnotk.de and the
// KeyManager eid.bnotk.de, over HTTPS on 127.0.0.2:443 (reached through the hosts file), TLS certificate from the
// stand-in CA. A client certificate is asked for and must chain to the stand-in CA.
//   GET  /auth/realms/RemoteSignature/auth/tls     with a client certificate -> id token (text/plain), else 401
//   POST /auth/realms/RemoteSignature/id-token/sad {"idToken","sadPublicKey":Base64 SPKI} -> the token with the
//        SAD public key added (text/plain); 401 for a token the IdP did not issue or that expired
//   GET  /KeyManager/api/resources/certificates?application=RemoteSignature, Authorization: Bearer <token>
//        -> [{"certificate":Base64 DER,"keyId":...}], 401 without a valid token
// Data folder <standin.data>/fernsignatur (made on the first start): idp.p12 (the token signing key, alias idp) and
// remote-keys.p12 (the remote signature keys, alias = key id), both password changeit. The signature service
// stand-in reads both from there (Operations.xml <remoteSignature data=.../>).
package standin.fernsignatur;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;

import standin.StandinCA;

public final class RemoteSignatureStandin {

    public static final String HOST = "127.0.0.2";
    public static final String IDP_FILE = "idp.p12";
    public static final String KEYS_FILE = "remote-keys.p12";
    static final String REALM = "/auth/realms/RemoteSignature";
    private static final String ISSUER = "https://login.bnotk.de" + REALM;
    private static final long LIFETIME_SECONDS = 900;
    private static final ObjectMapper JSON = new ObjectMapper();
    private static RemoteSignatureStandin running;

    /** The remote signature key's certificate, as the KeyManager lists it. */
    public final X509Certificate remoteCertificate;
    private final PrivateKey idpKey;
    private final PublicKey idpPublicKey;
    private final KeyStore keys;

    private RemoteSignatureStandin(KeyStore idp, KeyStore keys) throws Exception {
        idpKey = (PrivateKey) idp.getKey("idp", StandinCA.PASSWORD.toCharArray());
        idpPublicKey = idp.getCertificate("idp").getPublicKey();
        this.keys = keys;
        remoteCertificate = (X509Certificate) keys.getCertificate(keys.aliases().nextElement());
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("remote signature stand-in: https://login.bnotk.de and https://eid.bnotk.de on " + HOST + ":443");
    }

    public static File dir() {
        return new File(StandinCA.dataDir(), "fernsignatur");
    }

    /** Starts the stand-in once per JVM (making its data on the first start); later calls return the running one. */
    public static synchronized RemoteSignatureStandin start() throws Exception {
        if (running == null) {
            StandinCA ca = StandinCA.get();
            File dir = dir();
            dir.mkdirs();
            File idp = new File(dir, IDP_FILE);
            if (!idp.exists()) {
                KeyPair pair = StandinCA.newKeyPair();
                StandinCA.save(StandinCA.keyStore("idp", pair.getPrivate(), ca.issue("CN=login.bnotk.de Token,O=Stand-in", pair.getPublic(),
                        KeyUsage.digitalSignature, new KeyPurposeId[0]), ca.certificate()), idp);
            }
            File keys = new File(dir, KEYS_FILE);
            if (!keys.exists()) {
                KeyPair pair = StandinCA.newKeyPair();
                StandinCA.save(StandinCA.keyStore("fernsignatur-1", pair.getPrivate(), ca.issue("CN=Max Mustermann,SERIALNUMBER=STANDIN-4711,O=Stand-in Fernsignatur,C=DE",
                        pair.getPublic(), KeyUsage.nonRepudiation, new KeyPurposeId[0]), ca.certificate()), keys);
            }
            RemoteSignatureStandin standin = new RemoteSignatureStandin(StandinCA.load(idp, "PKCS12"), StandinCA.load(keys, "PKCS12"));
            standin.serve(ca);
            running = standin;
        }
        return running;
    }

    private void serve(StandinCA ca) throws Exception {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(ca.serverKeyStore("login.bnotk.de", "eid.bnotk.de", HOST), StandinCA.PASSWORD.toCharArray());
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("ca", ca.certificate());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(HOST, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = tls.getDefaultSSLParameters();
                parameters.setWantClientAuth(true); // the token and key list calls come without one
                params.setSSLParameters(parameters);
            }
        });
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        int status = 200;
        String type = "text/plain";
        String answer;
        try {
            if (call.equals("GET " + REALM + "/auth/tls")) {
                answer = login((HttpsExchange) exchange);
            } else if (call.equals("POST " + REALM + "/id-token/sad")) {
                answer = augment(JSON.readTree(exchange.getRequestBody()));
            } else if (call.equals("GET /KeyManager/api/resources/certificates")
                    && "application=RemoteSignature".equals(exchange.getRequestURI().getQuery())) {
                answer = certificates(exchange.getRequestHeaders().getFirst("Authorization"));
                type = "application/json";
            } else {
                status = 404;
                answer = "not found: " + call;
            }
        } catch (Refused e) {
            status = e.status;
            answer = e.getMessage();
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** An id token for the owner of the client certificate (the TLS layer checked it against the stand-in CA). */
    private String login(HttpsExchange exchange) throws Exception {
        X509Certificate client;
        try {
            client = (X509Certificate) exchange.getSSLSession().getPeerCertificates()[0];
        } catch (SSLPeerUnverifiedException e) {
            throw new Refused(401, "client certificate required");
        }
        long now = System.currentTimeMillis() / 1000;
        ObjectNode claims = JSON.createObjectNode().put("iss", ISSUER).put("sub", client.getSubjectX500Principal().getName())
                .put("aud", "RemoteSignature").put("iat", now).put("exp", now + LIFETIME_SECONDS);
        return IdToken.sign(claims, idpKey);
    }

    private String augment(JsonNode request) throws Exception {
        ObjectNode claims = valid(request.path("idToken").asText());
        byte[] sadKey = Base64.getDecoder().decode(request.path("sadPublicKey").asText());
        KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(sadKey)); // an EC public key, or 400
        claims.put(IdToken.SAD_PUBLIC_KEY, Base64.getEncoder().encodeToString(sadKey));
        return IdToken.sign(claims, idpKey);
    }

    private String certificates(String authorization) throws Exception {
        if (authorization == null || !authorization.startsWith("Bearer "))
            throw new Refused(401, "bearer token required");
        valid(authorization.substring("Bearer ".length()));
        ArrayNode list = JSON.createArrayNode();
        for (String keyId : Collections.list(keys.aliases()))
            list.addObject().put("certificate", Base64.getEncoder().encodeToString(keys.getCertificate(keyId).getEncoded())).put("keyId", keyId);
        return JSON.writeValueAsString(list);
    }

    private ObjectNode valid(String token) throws Refused {
        ObjectNode claims = IdToken.verify(token, idpPublicKey);
        if (claims == null)
            throw new Refused(401, "invalid or expired token");
        return claims;
    }

    private static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}

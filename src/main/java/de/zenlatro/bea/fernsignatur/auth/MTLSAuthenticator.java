/*
 * Logs in to an identity provider over mutual TLS and returns the response body as the id token.
 * The client key and certificate come from a virtual KeyStore of type "Sample", which is backed by
 * the SecureFramework client and fed into an X509 KeyManagerFactory inside a TLSv1.2 SSLContext.
 * Any failure, including a status of 400 or more, reaches the caller as a RuntimeException.
 */
package de.zenlatro.bea.fernsignatur.auth;

import de.procilon.pronext.secureframework.client.SecureFrameworkClient;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MTLSAuthenticator {
    public static String authenticate(SecureFrameworkClient sak, URI idpUrl) {
        try{
            var sslContext = createSslContext(sak, "TLSv1.2");

            var httpClient = HttpClient.newBuilder()
                    .sslContext(sslContext)
                    .build();

            var request = HttpRequest.newBuilder(idpUrl)
                    .header("Accept", "text/plain")
                    .GET()
                    .build();

            var httpResponse = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            // Only 4xx and 5xx count as failure; any other status, such as 302, which the client
            // does not follow by default, returns its body as the token.
            if(httpResponse.statusCode() >= 400) {
                throw new IllegalStateException("login failed with " + httpResponse.statusCode() + ": " + httpResponse.body());
            }

            return httpResponse.body();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static SSLContext createSslContext(SecureFrameworkClient sak, String tlsProtocol) throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyManagementException, CertificateException, IOException {
        var kmf = createKeyManagerFactory();
        var keyStore = KeyStore.getInstance("Sample", SampleMTLSProvider.INSTANCE);
        // The store must be loaded through SakParameter, because the stream-based load of this
        // KeyStore type is rejected.
        keyStore.load(new SecureFrameworkAuthKeyStore.SakParameter(sak));
        // A null password is passed; the virtual store does not use key passwords.
        kmf.init(keyStore, null);

        var sslContext = SSLContext.getInstance(tlsProtocol);
        // Null trust managers and a null random source make the context use the default trust
        // managers and SecureRandom.
        sslContext.init(kmf.getKeyManagers(), null, null);
        return sslContext;
    }

    private static KeyManagerFactory createKeyManagerFactory() {
        try {
            return KeyManagerFactory.getInstance(platformDependentX509Algorithm("KeyManagerFactory"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String platformDependentX509Algorithm(String serviceName)
    {
        for(var algorithm : Security.getAlgorithms(serviceName))
        {
            // Returns the first algorithm in the set's iteration order whose upper-cased name
            // contains "X509", for example "SunX509".
            if(algorithm.toUpperCase().contains("X509"))
                return algorithm;
        }

        // If no provider offers such an algorithm, an IllegalStateException is thrown without a
        // message.
        throw new IllegalStateException();
    }
}

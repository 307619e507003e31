/*
 * Calls two remote HTTP services through one shared HTTP client and JSON mapper. listKeys fetches
 * the remote signature certificates from a key manager using a bearer token. augmentToken posts an
 * id token together with a public key to an identity provider and returns the new token it answers
 * with. Both methods turn a non-200 status, an I/O failure or an interruption into an
 * IllegalStateException, so callers never see a checked exception.
 */
package de.zenlatro.bea.fernsignatur;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.zenlatro.bea.fernsignatur.remotekeys.RemoteSignatureKeyJson;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.PublicKey;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

public class Remote {

    private static final HttpClient http = HttpClient.newHttpClient();
    /**
     * Unknown JSON properties are ignored, so extra fields in the key manager response do not
     * break parsing.
     */
    private static final ObjectMapper json = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    public static List<RemoteSignatureKeyJson> listKeys(URI keyManagerUri, String token) {
        try {

            // The path is appended to the string form of the URI, so a base that ends in a slash
            // yields a double slash before "api".
            var requestBuilder = HttpRequest.newBuilder(URI.create(keyManagerUri + "/api/resources/certificates?application=RemoteSignature"))
                    .header("Authorization", "Bearer " + token)
                    .GET();

            var response = http.send(requestBuilder.build(), HttpResponse.BodyHandlers.ofByteArray());

            if(response.statusCode() != 200) {
                throw new IllegalStateException("received http status code from KeyManager: " +response.statusCode());
            }

            // The body must be a JSON array; it is parsed into RemoteSignatureKeyJson elements and
            // wrapped in an unmodifiable list.
            return List.of(json.readValue(response.body(), RemoteSignatureKeyJson[].class));
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets code further up the stack still see that the
            // thread was interrupted.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted list-keys", e);
        } catch (IOException e) {
            throw new IllegalStateException("failed to list keys", e);
        }
    }

    public static String augmentToken(URI tokenAugmentationUrl, PublicKey sadPublicKey, String token) {
        try {
            var request = new TokenAugmentationRequest(
                    token,
                    sadPublicKey.getEncoded()
            );

            // Jackson writes the byte[] public key as a Base64 string, and the key is sent in the
            // form returned by getEncoded.
            var requestBuilder = HttpRequest.newBuilder(tokenAugmentationUrl)
                    .header("Content-Type", "application/json")
                    .header("Accept", "text/plain")
                    .POST(HttpRequest.BodyPublishers.ofByteArray(json.writeValueAsBytes(request)));

            var response = http.send(requestBuilder.build(), HttpResponse.BodyHandlers.ofString());

            if(response.statusCode() != 200) {
                throw new IllegalStateException("received http status code from IdP: " +response.statusCode() + ": " + response.body());
            }

            return response.body();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted token augmentation", e);
        } catch (IOException e) {
            throw new IllegalStateException("failed to augment token with SAD public key", e);
        }
    }

    /**
     * The Lombok getters let Jackson serialize the fields as idToken and sadPublicKey.
     */
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    private static class TokenAugmentationRequest {
        String idToken;
        byte[] sadPublicKey;
    }
}

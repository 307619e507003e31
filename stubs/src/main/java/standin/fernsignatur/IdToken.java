// Stand-in for the remote signature IdP's id token (outside service): a JWT (RS256) signed with the IdP's key.
// The IdP stand-in issues and augments it; the KeyManager and the signature service stand-ins check it.
package standin.fernsignatur;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

public final class IdToken {

    /** The claim of an augmented token: the SAD public key (Base64 X.509 SubjectPublicKeyInfo). */
    public static final String SAD_PUBLIC_KEY = "sad_public_key";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String HEADER = "{\"alg\":\"RS256\",\"typ\":\"JWT\"}";

    private IdToken() {
    }

    static String sign(ObjectNode claims, PrivateKey key) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String input = b64.encodeToString(HEADER.getBytes(StandardCharsets.UTF_8)) + "." + b64.encodeToString(JSON.writeValueAsBytes(claims));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(key);
        signer.update(input.getBytes(StandardCharsets.US_ASCII));
        return input + "." + b64.encodeToString(signer.sign());
    }

    /** The claims of a token that this key signed and that has not expired, else null. */
    public static ObjectNode verify(String token, PublicKey key) {
        try {
            String[] parts = token.trim().split("\\.");
            if (parts.length != 3)
                return null;
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!verifier.verify(Base64.getUrlDecoder().decode(parts[2])))
                return null;
            ObjectNode claims = (ObjectNode) JSON.readTree(Base64.getUrlDecoder().decode(parts[1]));
            return claims.path("exp").asLong() > System.currentTimeMillis() / 1000 ? claims : null;
        } catch (Exception e) {
            return null;
        }
    }
}

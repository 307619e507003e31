// Stand-in for the local signature service (the card reader program's OperationsService jar, outside program):
// a small HTTP server with the REST protocol documented in SecureFrameworkClient, on the bindAdress of the
// Operations.xml that -Dprocilon.psf.config names, signing with the software card(s) Operations.xml lists.
// Endpoints are routes (method + path regex, groups reach the handler); answers are the model beans as JSON.
// Remote signature keys (RemoteKeys) come from the data folder that <remoteSignature data="..."/> names.
package standin.signatur;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.procilon.pronext.secureframework.client.model.Document;
import de.procilon.pronext.secureframework.client.model.KeyObject;
import de.procilon.pronext.secureframework.client.model.RemoteSignatureKeyData;
import de.procilon.pronext.secureframework.client.model.SignDataParameter;
import de.procilon.pronext.secureframework.client.model.SignatureParameter;
import de.procilon.pronext.secureframework.client.model.VerifyReport;
import de.procilon.pronext.secureframework.client.model.VerifySignatureParameter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public final class SignatureService {

    static final Logger LOG = Logger.getLogger("standin.signatur");
    static final ObjectMapper JSON = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /** An error answer: status and {"type","message"}, the type naming the client's exception. */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String type;

        Failure(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    record Request(Matcher path, Map<String, String> query, byte[] body) {
        <T> T json(TypeReference<T> type) throws Failure {
            try {
                return JSON.readValue(body, type);
            } catch (IOException e) {
                throw new Failure(400, "Unexpected", "unreadable request: " + e.getMessage());
            }
        }
    }

    interface Handler {
        /** The answer bean (JSON), or null for 204. */
        Object handle(Request request) throws Exception;
    }

    private record Route(String method, Pattern path, Handler handler) {}

    private final List<Route> routes = new ArrayList<>();
    private final List<SoftCard> cards = new ArrayList<>();
    private final RemoteKeys remoteKeys;
    private final HttpServer server;

    public static void main(String[] args) throws Exception {
        File config = new File(System.getProperty("procilon.psf.config", "SecureFramework/Operations.xml"));
        SignatureService service = new SignatureService(config);
        LOG.info("signature service on " + service.server.getAddress() + " with " + service.cards.size() + " card(s)");
    }

    /** Reads Operations.xml (bindAdress, card elements), loads the cards and serves. */
    public SignatureService(File operationsXml) throws Exception {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = builder.build(operationsXml).getRootElement();
        for (Object card : root.getChildren("card"))
            cards.add(new SoftCard((Element) card, operationsXml.getAbsoluteFile().getParentFile()));
        URI bind = URI.create(root.getChildTextTrim("bindAdress"));
        Element remote = root.getChild("remoteSignature");
        remoteKeys = new RemoteKeys(remote == null ? null : new File(remote.getAttributeValue("data")));

        route("GET", "/api/cards", r -> cards.stream().map(SoftCard::cardObject).toList());
        route("GET", "/api/signature-keys", r -> card(r.query().get("cardReaderId")).keyObjects(false));
        route("GET", "/api/auth-keys", r -> card(r.query().get("cardReaderId")).keyObjects(true));
        route("POST", "/api/check", r -> Signing.check(r.json(new TypeReference<List<Document>>() {})));
        route("POST", "/api/sign", r -> {
            SignatureParameter parameter = r.json(new TypeReference<SignatureParameter>() {});
            return Signing.sign(parameter, key(parameter.getKeyObject()));
        });
        route("POST", "/api/sign-data", r -> {
            SignDataParameter parameter = r.json(new TypeReference<SignDataParameter>() {});
            return Signing.signData(parameter, key(parameter.getKeyObject()));
        });
        route("POST", "/api/remote-keys", r -> remoteKeys.create(r.json(new TypeReference<RemoteSignatureKeyData>() {})));
        route("GET", "/api/remote-keys/([^/]+)/sad", r -> Map.of("data", Base64.getEncoder().encodeToString(remoteKeys.sad(r.path().group(1)))));
        route("PUT", "/api/remote-keys/([^/]+)/sad", r -> {
            remoteKeys.sadSignature(r.path().group(1), Base64.getDecoder().decode(r.json(new TypeReference<Map<String, String>>() {}).get("signature")));
            return null;
        });
        route("POST", "/api/verify", r -> Verification.verify(r.json(new TypeReference<VerifySignatureParameter>() {}), trustAnchors()));
        route("POST", "/api/verify/pdf", r -> Map.of("data", Base64.getEncoder().encodeToString(
                Verification.pdf(r.json(new TypeReference<List<VerifyReport>>() {})))));

        server = HttpServer.create(new InetSocketAddress(bind.getHost(), bind.getPort()), 0);
        server.setExecutor(Executors.newCachedThreadPool()); // calls may wait on each other (SAD exchange)
        server.createContext("/", this::dispatch);
        server.start();
    }

    void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    SoftCard card(String cardReaderId) throws Failure {
        for (SoftCard card : cards)
            if (card.readerId.equals(cardReaderId))
                return card;
        throw new Failure(404, "CardCommunication", "Keine Karte im Leser " + cardReaderId);
    }

    /** The key a KeyObject names: card reader id + key reference, or a remote key by its application id (after its SAD). */
    Signing.SigningKey key(KeyObject key) throws Exception {
        if (key != null && key.getCryptoMarker() != null && key.getCryptoMarker().getApplicationId() != null)
            return remoteKeys.activate(key.getCryptoMarker().getApplicationId());
        if (key == null || key.getCardObject() == null || key.getCryptoMarker() == null)
            throw new Failure(400, "Unexpected", "Kein Schlüssel angegeben");
        return card(key.getCardObject().getCardReader().getCardReaderId()).key(key.getCryptoMarker().getKeyRef());
    }

    /** The issuers that verification trusts: the top of each card's certificate chain. */
    List<X509Certificate> trustAnchors() throws Exception {
        List<X509Certificate> anchors = new ArrayList<>();
        for (SoftCard card : cards)
            anchors.addAll(card.issuers());
        return anchors;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = handle(exchange);
            if (answer == null)
                status = 204;
        } catch (Failure f) {
            status = f.status;
            answer = Map.of("type", f.type, "message", String.valueOf(f.getMessage()));
        } catch (Exception e) {
            LOG.log(Level.WARNING, exchange.getRequestURI().toString(), e);
            status = 500;
            answer = Map.of("type", "Unexpected", "message", String.valueOf(e));
        }
        byte[] body = status == 204 ? new byte[0] : JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, status == 204 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        boolean known = false;
        for (Route route : routes) {
            Matcher matcher = route.path().matcher(path);
            if (matcher.matches()) {
                known = true;
                if (route.method().equals(exchange.getRequestMethod()))
                    return route.handler().handle(new Request(matcher, query(exchange.getRequestURI()), exchange.getRequestBody().readAllBytes()));
            }
        }
        throw new Failure(known ? 405 : 404, "Unexpected", exchange.getRequestMethod() + " " + path);
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null)
            for (String pair : uri.getRawQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        return query;
    }
}

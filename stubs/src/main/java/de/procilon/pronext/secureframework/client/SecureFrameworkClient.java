// Stand-in for the signature service REST client (outside library): only the calls this project makes.
//
// Protocol (base URL = the service's bindAdress, e.g. http://127.0.0.1:10000). Bodies are JSON (UTF-8) in the
// shape of the model beans (Jackson, null members left out, unknown members ignored); all binary data is Base64.
// A KeyObject names its key by cardObject.cardReader.cardReaderId + cryptoMarker.keyRef, a remote key also by
// cryptoMarker.applicationId.
//   getCards                     GET  /api/cards                             -> [CardObject]
//   getSignatureKeys(card)       GET  /api/signature-keys?cardReaderId=ID    -> [KeyObject] signature keys of the card
//                                     (keyHolder cn/serialNumber, certificateType.type QUALIFIED|ADVANCED|REMOTE, certificate)
//   getAuthKeys(card)            GET  /api/auth-keys?cardReaderId=ID         -> [KeyObject] authentication keys (with certificate)
//   checkDocument(s)             POST /api/check          [Document]          -> ProofReport (documentHashes: id -> hex
//                                     SHA-256 of the data; findings: problems, e.g. empty data, a PDF that is none)
//   createSignatures/-Signature  POST /api/sign           SignatureParameter  -> {"<document id>":"<Base64>",...}
//                                     PKCS7_DETACHED: detached CMS; PKCS7_EMBEDDED: CMS holding the content; PDF: the
//                                     signed PDF. The documents must match proofReport.documentHashes; its findings
//                                     refuse signing unless ignoreProofReportResults. With a remote key the service
//                                     first offers the SAD (below) and signs only after a valid SAD signature came.
//   signData                     POST /api/sign-data      SignDataParameter   -> {"data":"<Base64 signature>"}
//                                     RSASSA-PSS over data, hashAlgorithm.oid, MGF1 with the same hash, salt = hash length
//   createRemoteSignatureKey     POST /api/remote-keys    RemoteSignatureKeyData -> KeyObject (certificateType REMOTE,
//                                     certificate, cryptoMarker.keyRef = keyId, cryptoMarker.applicationId = new id)
//   retrieveRemoteSignatureTbsData GET /api/remote-keys/{applicationId}/sad  -> {"data":"<Base64 SAD to be signed>"}
//                                     (waits until a /api/sign with that key has started)
//   updateRemoteSadSignature     PUT  /api/remote-keys/{applicationId}/sad {"signature":"<Base64>"} -> 204
//                                     (SHA256withECDSA by the key whose public half the augmented id token carries)
//   verifySignature              POST /api/verify         VerifySignatureParameter -> VerifyReport {"report":"<Base64 XML>"}
//                                     (XML: <Result><ResultMajor>...Success|...Error</ResultMajor>...</Result>)
//   transformVerifyReportsToPDF  POST /api/verify/pdf     [VerifyReport]      -> {"data":"<Base64 PDF>"}
// Success is 200 (204 for the PUT). An error is status >= 400 with {"type":T,"message":M}; T = InvalidPIN,
// CardCommunication, NotificationCanceled, SystemCommunication, Unexpected gives the exception of that name, any
// other T a SecureFrameworkException, an unreadable body an UnexpectedException. Transport failures (refused, timeout)
// come as Jersey's unchecked ClientHandlerException.
package de.procilon.pronext.secureframework.client;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import de.procilon.pronext.secureframework.client.exception.CardCommunicationException;
import de.procilon.pronext.secureframework.client.exception.InvalidPINException;
import de.procilon.pronext.secureframework.client.exception.NotificationCanceledException;
import de.procilon.pronext.secureframework.client.exception.SecureFrameworkException;
import de.procilon.pronext.secureframework.client.exception.SystemCommunicationException;
import de.procilon.pronext.secureframework.client.exception.UnexpectedException;
import de.procilon.pronext.secureframework.client.model.CardObject;
import de.procilon.pronext.secureframework.client.model.Document;
import de.procilon.pronext.secureframework.client.model.KeyObject;
import de.procilon.pronext.secureframework.client.model.ProofReport;
import de.procilon.pronext.secureframework.client.model.RemoteSignatureKeyData;
import de.procilon.pronext.secureframework.client.model.SignDataParameter;
import de.procilon.pronext.secureframework.client.model.SignatureParameter;
import de.procilon.pronext.secureframework.client.model.VerifyReport;
import de.procilon.pronext.secureframework.client.model.VerifySignatureParameter;

import java.io.IOException;
import java.net.URI;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

public class SecureFrameworkClient
{
	private static final ObjectMapper JSON = new ObjectMapper()
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
			.setSerializationInclusion(JsonInclude.Include.NON_NULL);

	private final URI baseUri;
	private final Client client;

	public SecureFrameworkClient(URI baseUri)
	{
		this(baseUri, ClientFactory.create(null, 0, 0));
	}

	public SecureFrameworkClient(URI baseUri, Client client)
	{
		this.baseUri = baseUri;
		this.client = client;
	}

	public List<CardObject> getCards() throws SecureFrameworkException
	{
		return read(call("GET", "api/cards", null, null), new TypeReference<List<CardObject>>() {});
	}

	public List<KeyObject> getSignatureKeys(CardObject card) throws SecureFrameworkException
	{
		return read(call("GET", "api/signature-keys", card.getCardReader().getCardReaderId(), null), new TypeReference<List<KeyObject>>() {});
	}

	public List<KeyObject> getAuthKeys(CardObject card) throws SecureFrameworkException
	{
		return read(call("GET", "api/auth-keys", card.getCardReader().getCardReaderId(), null), new TypeReference<List<KeyObject>>() {});
	}

	public ProofReport checkDocuments(List<Document> documents) throws SecureFrameworkException
	{
		return read(call("POST", "api/check", null, documents), new TypeReference<ProofReport>() {});
	}

	public ProofReport checkDocument(Document document) throws SecureFrameworkException
	{
		return checkDocuments(List.of(document));
	}

	/** Document id -> Base64 result (signature, or signed PDF). */
	public Map<String, String> createSignatures(SignatureParameter parameter) throws SecureFrameworkException
	{
		return read(call("POST", "api/sign", null, parameter), new TypeReference<Map<String, String>>() {});
	}

	/** The Base64 result for the first (only) document of the parameter. */
	public String createSignature(SignatureParameter parameter) throws SecureFrameworkException
	{
		Map<String, String> result = createSignatures(parameter);
		String id = parameter.getDocuments().get(0).getId();
		if (!result.containsKey(id))
			throw new UnexpectedException("no signature for document " + id);
		return result.get(id);
	}

	public byte[] signData(SignDataParameter parameter) throws SecureFrameworkException
	{
		return data(call("POST", "api/sign-data", null, parameter), "data");
	}

	public KeyObject createRemoteSignatureKey(RemoteSignatureKeyData keyData) throws SecureFrameworkException
	{
		return read(call("POST", "api/remote-keys", null, keyData), new TypeReference<KeyObject>() {});
	}

	public byte[] retrieveRemoteSignatureTbsData(String applicationId) throws SecureFrameworkException
	{
		return data(call("GET", "api/remote-keys/" + applicationId + "/sad", null, null), "data");
	}

	public void updateRemoteSadSignature(String applicationId, byte[] signature) throws SecureFrameworkException
	{
		call("PUT", "api/remote-keys/" + applicationId + "/sad", null, Map.of("signature", Base64.getEncoder().encodeToString(signature)));
	}

	public VerifyReport verifySignature(VerifySignatureParameter parameter) throws SecureFrameworkException
	{
		return read(call("POST", "api/verify", null, parameter), new TypeReference<VerifyReport>() {});
	}

	public byte[] transformVerifyReportsToPDF(VerifyReport[] reports) throws SecureFrameworkException
	{
		return data(call("POST", "api/verify/pdf", null, reports), "data");
	}

	/** One request; returns the answer body, or throws the mapped error. */
	private String call(String method, String path, String cardReaderId, Object body) throws SecureFrameworkException
	{
		WebResource resource = client.resource(baseUri).path(path);
		if (cardReaderId != null)
			resource = resource.queryParam("cardReaderId", cardReaderId);
		WebResource.Builder builder = resource.accept(MediaType.APPLICATION_JSON_TYPE);
		ClientResponse response;
		if (body == null)
		{
			response = builder.method(method, ClientResponse.class);
		}
		else
		{
			try
			{
				response = builder.type(MediaType.APPLICATION_JSON_TYPE).method(method, ClientResponse.class, JSON.writeValueAsString(body));
			}
			catch (IOException e)
			{
				throw new SecureFrameworkException("cannot write request: " + e.getMessage(), e);
			}
		}
		String text = response.getStatus() != 204 && response.hasEntity() ? response.getEntity(String.class) : "";
		response.close();
		if (response.getStatus() >= 400)
			throw error(response.getStatus(), text);
		return text;
	}

	private static SecureFrameworkException error(int status, String text)
	{
		String type;
		String message;
		try
		{
			JsonNode node = JSON.readTree(text);
			if (node == null || !node.isObject())
				return new UnexpectedException("HTTP " + status + ": " + text);
			type = node.path("type").asText("");
			message = node.path("message").asText("");
		}
		catch (IOException e)
		{
			return new UnexpectedException("HTTP " + status + ": " + text);
		}
		switch (type)
		{
			case "InvalidPIN": return new InvalidPINException(message);
			case "CardCommunication": return new CardCommunicationException(message);
			case "NotificationCanceled": return new NotificationCanceledException(message);
			case "SystemCommunication": return new SystemCommunicationException(message);
			case "Unexpected": return new UnexpectedException(message);
			default: return new SecureFrameworkException(message.isEmpty() ? "HTTP " + status : message);
		}
	}

	private static <T> T read(String text, TypeReference<T> type) throws SecureFrameworkException
	{
		try
		{
			return JSON.readValue(text, type);
		}
		catch (IOException e)
		{
			throw new UnexpectedException("unreadable answer: " + e.getMessage());
		}
	}

	private static byte[] data(String text, String member) throws SecureFrameworkException
	{
		String value = read(text, new TypeReference<Map<String, String>>() {}).get(member);
		if (value == null)
			throw new UnexpectedException("answer without " + member);
		return Base64.getDecoder().decode(value);
	}
}

// Stand-in for the beA server's state (not the real service): identities, postboxes with their keys, the users'
// software tokens, folders, rights, CRAM challenges and sessions. Loaded from the data file (stubs/data/bea.json);
// keys and tokens live in <standin.data>/bea and are made there on the first start. Messages with their attachments,
// process cards and the journal live in memory only.
package standin.bea;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;

import com.google.gson.Gson;

import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.DecryptedProcessCardSoapDTO;
import de.brak.bea.application.dto.soap.dto.FolderTypeSoapDTO;
import de.brak.bea.application.dto.soap.types.BeaFault;
import standin.StandinCA;

public final class BeaState {
	/** The fault text of an unknown or expired session (the client looks for "entered session was invalid"). */
	public static final String INVALID_SESSION = "The entered session was invalid or has expired";
	public static final String PERM_OVERVIEW = "NACHRICHTENUEBERSICHT_OEFFNEN";
	public static final String PERM_ADMIN = "RECHTE_VERWALTEN";
	/** Journal events: a send started, a message delivered to one addressee, a message deleted. */
	public static final String EVENT_SEND_START = "POSTBOX_NACHRICHT_VERSENDET_BENUTZER_START";
	public static final String EVENT_SENT = "POSTBOX_NACHRICHT_VERSENDET_BENUTZER";
	public static final String EVENT_DELETED = "POSTBOX_LOESCHEN_NACHRICHT";
	public static final String PERM_OPEN = "NACHRICHT_OEFFNEN";
	public static final String PERM_CREATE = "NACHRICHT_ERSTELLEN";
	public static final String PERM_SEND = "NACHRICHT_SENDEN";
	public static final String PERM_DELETE = "NACHRICHT_LOESCHEN";
	public static final String PERM_ORGANIZE = "NACHRICHT_ORGANISIEREN";
	private static final long CRAM_VALIDITY_MILLIS = 120_000L;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** The data file's shape. */
	static final class Data {
		String attachmentHashAlgorithm;
		Map<String, String> systemFolders;
		List<String> permissions;
		Map<String, List<String>> roles;
		MessageConfig messageConfig;
		List<Identity> identities;
	}

	static final class MessageConfig {
		Integer maxAttachmentCount;
		Long maxAttachmentSizeInKB;
		List<String> attachmentExtensionBlacklist;
	}

	/** A person or authority; with folders it owns a postbox, with a token password it is a user who can log in. */
	public static final class Identity {
		public String safeId, type, userName, title, firstName, name, street, streetNumber, postalCode, city, phone, fax, tokenPassword;
		List<String> folders;
	}

	public static final class Folder {
		public final long id;
		public final String name;
		public final FolderTypeSoapDTO type;
		public final Postbox postbox;

		Folder(long id, String name, FolderTypeSoapDTO type, Postbox postbox) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.postbox = postbox;
		}
	}

	/** A postbox: its owner, folders and the postbox key (the server holds it, as the beA key store does). */
	public static final class Postbox {
		public final Identity owner;
		public final List<Folder> folders = new ArrayList<>();
		public final PrivateKey privateKey;
		public final X509Certificate certificate;

		Postbox(Identity owner, PrivateKey privateKey, X509Certificate certificate) {
			this.owner = owner;
			this.privateKey = privateKey;
			this.certificate = certificate;
		}

		public Folder folder(FolderTypeSoapDTO type) {
			return folders.stream().filter(f -> f.type == type).findFirst().orElseThrow();
		}
	}

	/** A user and the certificate of the software token the server wrote for it. */
	public static final class User {
		public final Identity identity;
		public final X509Certificate tokenCertificate;
		public final File tokenFile;
		public final String thumbprint;

		User(Identity identity, X509Certificate tokenCertificate, File tokenFile) throws Exception {
			this.identity = identity;
			this.tokenCertificate = tokenCertificate;
			this.tokenFile = tokenFile;
			this.thumbprint = thumbprint(tokenCertificate);
		}
	}

	/** A login session: its AES session key (sent to the client encrypted to the token certificate). */
	public static final class Session {
		public final String id;
		public final User user;
		public final byte[] key;
		long lastUse = System.currentTimeMillis();

		Session(String id, User user, byte[] key) {
			this.id = id;
			this.user = user;
			this.key = key;
		}
	}

	/**
	 * A message in one postbox (each addressee's copy and the sender's have their own IDs). The server never sees the
	 * content in plain: it keeps the message key wrapped for the postbox certificate, as the beA key store does.
	 */
	public static final class Message {
		public final long id;
		public final Postbox postbox;
		public Folder folder; // null while a draft
		public Date received;
		public String symEncAlgorithm;
		public byte[] key; // the message key, RSA-wrapped for the postbox certificate
		public byte[] content; // subject, body, metadata: encrypted with the message key by the sender's toolkit
		public final Map<String, Attachment> attachments = new LinkedHashMap<>();
		/** Draft: the message key wrapped for each addressee and the sender (by safe ID), and the addressees. */
		public final Map<String, byte[]> keys = new LinkedHashMap<>();
		public final List<String> addressees = new ArrayList<>();
		public String counterpart = ""; // the other side's display name, for the journal
		public boolean read, exported;
		public DecryptedProcessCardSoapDTO processCard;

		Message(long id, Postbox postbox) {
			this.id = id;
			this.postbox = postbox;
		}
	}

	/** An attachment as the client encrypted it; structure: sent as a structure data set (lorsaRexAttachment). */
	public record Attachment(AttachmentSoapDTO dto, boolean structure) {
	}

	public record JournalEntry(String postboxSafeId, String eventType, Date time, long messageId, String target) {
	}

	private record Challenge(User user, long expires) {
	}

	private record CramSession(User user, long expires) {
	}

	final Data data;
	private final Map<String, Identity> identities = new LinkedHashMap<>();
	private final Map<String, Postbox> postboxes = new LinkedHashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<Long, Folder> folders = new HashMap<>();
	public final Map<Long, Message> messages = new LinkedHashMap<>();
	public final List<JournalEntry> journal = new ArrayList<>();
	/** postbox safe ID -> identity safe ID -> permissions */
	private final Map<String, Map<String, Set<String>>> rights = new LinkedHashMap<>();
	private final Map<String, Challenge> challenges = new HashMap<>();
	private final Map<String, CramSession> cramSessions = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final AtomicLong folderIds = new AtomicLong(100);
	public final AtomicLong messageIds = new AtomicLong(1000);

	BeaState(File dataFile, File dir) throws Exception {
		try (Reader in = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(in, Data.class);
		}
		dir.mkdirs();
		for (Identity identity : data.identities) {
			identities.put(identity.safeId, identity);
			if (identity.folders != null) {
				KeyStore.PrivateKeyEntry key = keyEntry(new File(dir, "postbox-" + identity.safeId + ".p12"), StandinCA.PASSWORD,
						"CN=" + displayName(identity) + ",OU=" + identity.safeId + ",O=beA stand-in postbox");
				Postbox postbox = new Postbox(identity, key.getPrivateKey(), (X509Certificate) key.getCertificate());
				data.systemFolders.forEach((type, name) -> addFolder(postbox, name, FolderTypeSoapDTO.valueOf(type)));
				identity.folders.forEach(name -> addFolder(postbox, name, FolderTypeSoapDTO.USER));
				postboxes.put(identity.safeId, postbox);
				rights.computeIfAbsent(identity.safeId, k -> new LinkedHashMap<>()).put(identity.safeId, new TreeSet<>(data.permissions));
			}
			if (identity.tokenPassword != null) {
				File file = new File(dir, "token-" + identity.userName + ".p12");
				KeyStore.PrivateKeyEntry token = keyEntry(file, identity.tokenPassword,
						"CN=" + displayName(identity) + ",OU=" + identity.userName + ",O=beA stand-in software token");
				users.put(identity.safeId, new User(identity, (X509Certificate) token.getCertificate(), file));
			}
		}
	}

	private void addFolder(Postbox postbox, String name, FolderTypeSoapDTO type) {
		Folder folder = new Folder(folderIds.incrementAndGet(), name, type, postbox);
		postbox.folders.add(folder);
		folders.put(folder.id, folder);
	}

	/** The key of a PKCS#12 file, made (issued by the stand-in CA) when the file is missing or does not open. */
	private static KeyStore.PrivateKeyEntry keyEntry(File file, String password, String dn) throws Exception {
		KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(password.toCharArray());
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				KeyStore store = KeyStore.getInstance("PKCS12");
				store.load(in, password.toCharArray());
				return (KeyStore.PrivateKeyEntry) store.getEntry("key", protection);
			} catch (Exception e) {
				// made anew below
			}
		}
		StandinCA ca = StandinCA.get();
		KeyPair pair = StandinCA.newKeyPair();
		X509Certificate cert = ca.issue(dn, pair.getPublic(), KeyUsage.digitalSignature | KeyUsage.keyEncipherment,
				new KeyPurposeId[] { KeyPurposeId.id_kp_clientAuth });
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("key", pair.getPrivate(), password.toCharArray(), new X509Certificate[] { cert, ca.certificate() });
		try (FileOutputStream out = new FileOutputStream(file)) {
			store.store(out, password.toCharArray());
		}
		return (KeyStore.PrivateKeyEntry) store.getEntry("key", protection);
	}

	public static String displayName(Identity identity) {
		return ((identity.firstName == null ? "" : identity.firstName) + " " + identity.name).trim();
	}

	public static String thumbprint(X509Certificate certificate) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded()));
	}

	/** RSA-OAEP with SHA-256 (the toolkit uses the same parameters): session keys to tokens, message keys to postboxes. */
	public static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
		cipher.init(mode, key, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
		return cipher.doFinal(data);
	}

	public synchronized Identity identity(String safeId) throws BeaFault {
		Identity identity = identities.get(safeId);
		if (identity == null) {
			throw new BeaFault("No identity found for safe ID " + safeId);
		}
		return identity;
	}

	public synchronized Postbox postbox(String safeId) throws BeaFault {
		Postbox postbox = postboxes.get(safeId);
		if (postbox == null) {
			throw new BeaFault("No postbox found for safe ID " + safeId);
		}
		return postbox;
	}

	public synchronized List<Postbox> postboxes() {
		return new ArrayList<>(postboxes.values());
	}

	public synchronized User user(String safeId) {
		return users.get(safeId);
	}

	public synchronized Folder folder(long id) throws BeaFault {
		Folder folder = folders.get(id);
		if (folder == null) {
			throw new BeaFault("No folder with ID " + id);
		}
		return folder;
	}

	// ---- CRAM: a challenge for a registered token certificate, answered with a signature by the token key ----

	synchronized String challenge(X509Certificate certificate) throws Exception {
		String thumbprint = thumbprint(certificate);
		User user = users.values().stream().filter(u -> u.thumbprint.equals(thumbprint)).findFirst()
				.orElseThrow(() -> new SecurityException("the certificate belongs to no registered software token"));
		byte[] nonce = new byte[32];
		RANDOM.nextBytes(nonce);
		String challenge = Base64.getEncoder().encodeToString(nonce);
		challenges.put(challenge, new Challenge(user, System.currentTimeMillis() + CRAM_VALIDITY_MILLIS));
		return challenge;
	}

	synchronized String answer(String challenge, byte[] signature) throws Exception {
		Challenge open = challenges.remove(challenge);
		if (open == null || open.expires < System.currentTimeMillis()) {
			throw new SecurityException("unknown or expired challenge");
		}
		PublicKey key = open.user.tokenCertificate.getPublicKey();
		Signature verifier = Signature.getInstance("SHA256with" + ("EC".equals(key.getAlgorithm()) ? "ECDSA" : "RSA"));
		verifier.initVerify(key);
		verifier.update(Base64.getDecoder().decode(challenge));
		if (!verifier.verify(signature)) {
			throw new SecurityException("the signature does not prove the token key");
		}
		String id = UUID.randomUUID().toString();
		cramSessions.put(id, new CramSession(open.user, System.currentTimeMillis() + CRAM_VALIDITY_MILLIS));
		return id;
	}

	// ---- sessions ----

	/** Opens a session for a CRAM session (used once) whose token certificate has the given thumbprint. */
	public synchronized Session login(String thumbprint, String cramSessionId) throws BeaFault {
		CramSession cram = cramSessionId == null ? null : cramSessions.remove(cramSessionId);
		if (cram == null || cram.expires < System.currentTimeMillis()) {
			throw new BeaFault("Login failed: unknown or expired CRAM session");
		}
		if (!cram.user.thumbprint.equals(thumbprint)) {
			throw new BeaFault("Login failed: the certificate thumbprint does not match the CRAM session");
		}
		byte[] key = new byte[32];
		RANDOM.nextBytes(key);
		Session session = new Session(UUID.randomUUID().toString(), cram.user, key);
		sessions.put(session.id, session);
		return session;
	}

	/** The session, if known and not idle longer than standin.bea.sessionTimeoutMillis (default 30 minutes). */
	public synchronized Session session(String id) throws BeaFault {
		Session session = id == null ? null : sessions.get(id);
		long now = System.currentTimeMillis();
		if (session != null && now - session.lastUse > Long.getLong("standin.bea.sessionTimeoutMillis", 1_800_000L)) {
			sessions.remove(id);
			session = null;
		}
		if (session == null) {
			throw new BeaFault(INVALID_SESSION);
		}
		session.lastUse = now;
		return session;
	}

	public synchronized void logout(String id) throws BeaFault {
		session(id);
		sessions.remove(id);
	}

	// ---- rights ----

	public synchronized Set<String> permissions(String postboxSafeId, String identitySafeId) {
		return new TreeSet<>(rights.getOrDefault(postboxSafeId, Map.of()).getOrDefault(identitySafeId, Set.of()));
	}

	/** All holders of rights on the postbox, with their permissions. */
	public synchronized Map<String, Set<String>> holders(String postboxSafeId) {
		return new LinkedHashMap<>(rights.getOrDefault(postboxSafeId, Map.of()));
	}

	public void require(Session session, String postboxSafeId, String permission) throws BeaFault {
		Set<String> held = permissions(postbox(postboxSafeId).owner.safeId, session.user.identity.safeId);
		if (permission == null ? held.isEmpty() : !held.contains(permission)) {
			throw new BeaFault("No access to postbox " + postboxSafeId + (permission == null ? "" : ": permission " + permission + " missing"));
		}
	}

	/** Adds (grant) or removes permissions of an identity on a postbox; true when anything changed. */
	public synchronized boolean change(Session session, String identitySafeId, String postboxSafeId, List<String> names, boolean grant)
			throws BeaFault {
		require(session, postboxSafeId, PERM_ADMIN);
		identity(identitySafeId);
		if (identitySafeId.equals(postboxSafeId)) {
			throw new BeaFault("The rights of the postbox owner cannot be changed");
		}
		for (String name : names) {
			if (!data.permissions.contains(name)) {
				throw new BeaFault("Unknown permission " + name);
			}
		}
		Map<String, Set<String>> holders = rights.computeIfAbsent(postboxSafeId, k -> new LinkedHashMap<>());
		Set<String> held = holders.computeIfAbsent(identitySafeId, k -> new TreeSet<>());
		boolean changed = grant ? held.addAll(names) : held.removeAll(names);
		if (held.isEmpty()) {
			holders.remove(identitySafeId);
		}
		return changed;
	}

	// ---- messages ----

	public synchronized Message newMessage(Postbox postbox, Folder folder, Date received) {
		Message message = new Message(messageIds.incrementAndGet(), postbox);
		message.folder = folder;
		message.received = received;
		messages.put(message.id, message);
		return message;
	}

	/** The message, if the session holds the permission on its postbox. */
	public synchronized Message message(Session session, Long id, String permission) throws BeaFault {
		Message message = id == null ? null : messages.get(id);
		if (message == null) {
			throw new BeaFault("No message with ID " + id);
		}
		require(session, message.postbox.owner.safeId, permission);
		return message;
	}

	public synchronized void journal(Postbox postbox, String eventType, long messageId, String target) {
		journal.add(new JournalEntry(postbox.owner.safeId, eventType, new Date(), messageId, target));
	}

	public synchronized List<String> roles(String type) {
		return data.roles.getOrDefault(type, List.of());
	}
}

// Stand-in for the beA server's SOAP port (not the real service): every answer comes from BeaState.
// Login, identities, address book, folders, rights, configuration, messages, journals and process cards.
package standin.bea;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.cxf.phase.PhaseInterceptorChain;
import org.apache.cxf.transport.http.AbstractHTTPDestination;

import de.brak.bea.application.dto.converter.AttachmentConverterUtil;
import de.brak.bea.application.dto.converter.DateConverterUtil;
import de.brak.bea.application.dto.soap.dto.AccessRightListSoapDTO;
import de.brak.bea.application.dto.soap.dto.AccessRightSoapDTO;
import de.brak.bea.application.dto.soap.dto.AddresseeSearchParameterSoapDTO;
import de.brak.bea.application.dto.soap.dto.AddresseeSoapDTO;
import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.AuthentConfigurationSoapDTO;
import de.brak.bea.application.dto.soap.dto.DecryptedProcessCardSoapDTO;
import de.brak.bea.application.dto.soap.dto.EgvpStatusSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncKeyInfoSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedDataSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedObjectSoapDTO;
import de.brak.bea.application.dto.soap.dto.FolderOverviewSoapDTO;
import de.brak.bea.application.dto.soap.dto.FolderSoapDTO;
import de.brak.bea.application.dto.soap.dto.FolderTypeSoapDTO;
import de.brak.bea.application.dto.soap.dto.IdentitySoapDTO;
import de.brak.bea.application.dto.soap.dto.IdentityTypeSoapDTO;
import de.brak.bea.application.dto.soap.dto.JournalListSoapDTO;
import de.brak.bea.application.dto.soap.dto.JournalSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageConfigurationSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageOverviewSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageProcessCardSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageRequestSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.brak.bea.application.dto.soap.dto.PermissionSoapDTO;
import de.brak.bea.application.dto.soap.dto.PostboxSoapDTO;
import de.brak.bea.application.dto.soap.dto.ProcessCardStatusSoapDTO;
import de.brak.bea.application.dto.soap.dto.SessionKeySoapDTO;
import de.brak.bea.application.dto.soap.dto.TransmissionStatusSoapDTO;
import de.brak.bea.application.dto.soap.dto.VerificationConfigSoapDTO;
import de.brak.bea.application.dto.soap.types.*;
import de.governikus.bea.beaToolkit.crypto.handler.AESHandler;
import standin.StandinCA;
import standin.bea.BeaState.Identity;
import standin.bea.BeaState.Message;
import standin.bea.BeaState.Postbox;
import standin.bea.BeaState.Session;

@WebService(endpointInterface = "de.brak.bea.application.dto.soap.types.BeAServicePortType", targetNamespace = BeAServicePortType.NS,
		serviceName = "BeAPortType", portName = "BeAServiceV10")
public class BeaPort implements BeAServicePortType {
	private final BeaState state;

	BeaPort(BeaState state) {
		this.state = state;
	}

	// ---- configuration and login ----

	@Override
	public GetConfigurationResponse getConfiguration(GetConfigurationRequest parameters) {
		HttpServletRequest http = (HttpServletRequest) PhaseInterceptorChain.getCurrentMessage().get(AbstractHTTPDestination.HTTP_REQUEST);
		AuthentConfigurationSoapDTO authent = new AuthentConfigurationSoapDTO();
		// the CRAM endpoint on the host the client asked for (live or training name)
		authent.setCramIdpUrl("https://" + http.getServerName() + (http.getServerPort() == 443 ? "" : ":" + http.getServerPort()) + CramHandler.PATH);
		authent.setAttachmentHashAlgorithm(state.data.attachmentHashAlgorithm);
		GetConfigurationResponse response = new GetConfigurationResponse();
		response.setAuthentConfiguration(authent);
		return response;
	}

	@Override
	public LoginUserResponse loginUser(LoginUserRequest parameters) throws BeaFault {
		Session session = state.login(parameters.getCertificateThumbprint(), parameters.getCramSessionId());
		SessionKeySoapDTO key = new SessionKeySoapDTO();
		key.setSafeId(session.user.identity.safeId);
		try {
			key.setValue(BeaState.rsa(Cipher.ENCRYPT_MODE, session.user.tokenCertificate.getPublicKey(), session.key));
		} catch (Exception e) {
			throw new BeaFault("Session key cannot be encrypted: " + e.getMessage());
		}
		LoginUserResponse response = new LoginUserResponse();
		response.setSessionId(session.id);
		response.setSessionKey(key);
		return response;
	}

	@Override
	public void logoutUser(LogoutUserRequest parameters) throws BeaFault {
		state.logout(parameters.getSessionId());
	}

	@Override
	public GetMessageConfigResponse getMessageConfig(GetMessageConfigRequest parameters) throws BeaFault {
		state.session(parameters.getSessionId());
		MessageConfigurationSoapDTO config = new MessageConfigurationSoapDTO();
		config.setMaxAttachmentCount(state.data.messageConfig.maxAttachmentCount);
		config.setMaxAttachmentSizeInKB(state.data.messageConfig.maxAttachmentSizeInKB);
		config.getAttachmentExtensionBlacklist().addAll(state.data.messageConfig.attachmentExtensionBlacklist);
		GetMessageConfigResponse response = new GetMessageConfigResponse();
		response.setMessageConfig(config);
		return response;
	}

	// ---- identities and address book ----

	@Override
	public GetIdentityDataResponse getIdentityData(GetIdentityDataRequest parameters) throws BeaFault {
		state.session(parameters.getSessionId());
		Identity identity = state.identity(parameters.getSafeId());
		IdentitySoapDTO dto = new IdentitySoapDTO();
		dto.setSafeId(identity.safeId);
		dto.setType(IdentityTypeSoapDTO.valueOf(identity.type));
		dto.setUserName(identity.userName);
		dto.setTitle(identity.title);
		dto.setName(identity.name);
		dto.setFamilyName(identity.firstName == null ? null : identity.name);
		dto.setFirstName(identity.firstName);
		dto.setStreet(identity.street);
		dto.setStreetNumber(identity.streetNumber);
		dto.setPostalCode(identity.postalCode);
		dto.setCity(identity.city);
		dto.setPhone(identity.phone);
		dto.setFax(identity.fax);
		GetIdentityDataResponse response = new GetIdentityDataResponse();
		response.setIdentity(dto);
		return response;
	}

	@Override
	public LookupAddresseeResponse lookupAddressee(LookupAddresseeRequest parameters) throws BeaFault {
		state.session(parameters.getSessionId());
		Postbox postbox = state.postbox(parameters.getSafeId());
		LookupAddresseeResponse response = new LookupAddresseeResponse();
		response.setAddressee(addressee(postbox.owner));
		try {
			response.setReaderCertificate(postbox.certificate.getEncoded());
			response.setRecipientCertificate(postbox.certificate.getEncoded());
		} catch (Exception e) {
			throw new BeaFault("Certificate of " + postbox.owner.safeId + " unreadable");
		}
		return response;
	}

	@Override
	public SearchAddresseeResponse searchAddressee(SearchAddresseeRequest parameters) throws BeaFault {
		state.session(parameters.getSessionId());
		AddresseeSearchParameterSoapDTO search = parameters.getAddresseeSearchParameter();
		List<Pattern> patterns = new ArrayList<>();
		String[] criteria = { search.getName(), search.getFirstName(), search.getPostalCode(), search.getCity() };
		for (String criterion : criteria) {
			// empty: not searched for; '*' is a wildcard; otherwise the whole value, case ignored
			patterns.add(criterion == null || criterion.isBlank() ? null
					: Pattern.compile(Pattern.quote(criterion.trim()).replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE));
		}
		if (patterns.stream().allMatch(p -> p == null)) {
			throw new BeaFault("The address search needs at least one criterion");
		}
		SearchAddresseeResponse response = new SearchAddresseeResponse();
		for (Postbox postbox : state.postboxes()) {
			Identity o = postbox.owner;
			String[] values = { o.name, o.firstName, o.postalCode, o.city };
			boolean match = true;
			for (int i = 0; i < values.length; i++) {
				match &= patterns.get(i) == null || (values[i] != null && patterns.get(i).matcher(values[i]).matches());
			}
			if (match) {
				response.getAddressees().add(addressee(o));
			}
		}
		return response;
	}

	private static AddresseeSoapDTO addressee(Identity identity) {
		AddresseeSoapDTO dto = new AddresseeSoapDTO();
		dto.setSafeId(identity.safeId);
		dto.setType(IdentityTypeSoapDTO.valueOf(identity.type));
		dto.setTitle(identity.title);
		dto.setName(identity.name);
		dto.setFamilyName(identity.firstName == null ? null : identity.name);
		dto.setFirstName(identity.firstName);
		dto.setStreet(identity.street);
		dto.setStreetNumber(identity.streetNumber);
		dto.setPostalCode(identity.postalCode);
		dto.setCity(identity.city);
		dto.setPhoneNumber(identity.phone);
		dto.setFax(identity.fax);
		return dto;
	}

	// ---- folders ----

	@Override
	public GetFolderStructureResponse getFolderStructure(GetFolderStructureRequest parameters) throws BeaFault {
		Session session = state.session(parameters.getSessionId());
		state.require(session, parameters.getPostboxSafeId(), null);
		GetFolderStructureResponse response = new GetFolderStructureResponse();
		response.setPostbox(postbox(state.postbox(parameters.getPostboxSafeId())));
		return response;
	}

	private static PostboxSoapDTO postbox(Postbox postbox) {
		PostboxSoapDTO dto = new PostboxSoapDTO();
		dto.setSafeId(postbox.owner.safeId);
		for (BeaState.Folder folder : postbox.folders) {
			FolderSoapDTO f = new FolderSoapDTO();
			f.setId(folder.id);
			f.setName(folder.name);
			f.setType(folder.type);
			dto.getFolder().add(f);
		}
		return dto;
	}

	@Override
	public GetFolderOverviewResponse getFolderOverview(GetFolderOverviewRequest parameters) throws BeaFault {
		Session session = state.session(parameters.getSessionId());
		BeaState.Folder folder = state.folder(parameters.getFolderId());
		state.require(session, folder.postbox.owner.safeId, BeaState.PERM_OVERVIEW);
		Date from = parameters.getFilterCriteria() == null ? null : DateConverterUtil.convertToDate(parameters.getFilterCriteria().getZugegangenFrom());
		FolderOverviewSoapDTO overview = new FolderOverviewSoapDTO();
		synchronized (state) {
			for (BeaState.Message message : state.messages.values()) {
				if (message.folder == folder && (from == null || !message.received.before(from))) {
					MessageOverviewSoapDTO dto = new MessageOverviewSoapDTO();
					dto.setMessageId(message.id);
					dto.setSymEncAlgorithm(message.symEncAlgorithm);
					dto.setReceived(xmlDate(message.received));
					dto.getEncryptedObject().add(encryptedObject(session, message));
					overview.getMessageOverview().add(dto);
				}
			}
		}
		GetFolderOverviewResponse response = new GetFolderOverviewResponse();
		response.setFolderOverview(overview);
		return response;
	}

	// ---- rights and permissions ----

	@Override
	public GetAccessRightsResponse getAccessRights(GetAccessRightsRequest parameters) throws BeaFault {
		Session session = state.session(parameters.getSessionId());
		String self = session.user.identity.safeId;
		AccessRightListSoapDTO list = new AccessRightListSoapDTO();
		for (Postbox postbox : state.postboxes()) {
			Set<String> held = state.permissions(postbox.owner.safeId, self);
			if (!held.isEmpty()) {
				list.getAccessRights().add(accessRight(postbox.owner.safeId, self, held));
			}
		}
		GetAccessRightsResponse response = new GetAccessRightsResponse();
		response.setAccessRights(list);
		return response;
	}

	/** The rights others hold on the postboxes the user administers. */
	@Override
	public GetAccessRightsGrantedResponse getAccessRightsGranted(GetAccessRightsGrantedRequest parameters) throws BeaFault {
		Session session = state.session(parameters.getSessionId());
		String self = session.user.identity.safeId;
		AccessRightListSoapDTO list = new AccessRightListSoapDTO();
		for (Postbox postbox : administered(self)) {
			for (Map.Entry<String, Set<String>> holder : state.holders(postbox.owner.safeId).entrySet()) {
				if (!holder.getKey().equals(self)) {
					list.getAccessRights().add(accessRight(postbox.owner.safeId, holder.getKey(), holder.getValue()));
				}
			}
		}
		GetAccessRightsGrantedResponse response = new GetAccessRightsGrantedResponse();
		response.setAccessRights(list);
		return response;
	}

	private static AccessRightSoapDTO accessRight(String postboxSafeId, String identitySafeId, Set<String> names) {
		AccessRightSoapDTO dto = new AccessRightSoapDTO();
		dto.setPostboxSafeId(postboxSafeId);
		dto.setIdentitySafeId(identitySafeId);
		dto.getPermissions().addAll(permissions(names));
		return dto;
	}

	private static List<PermissionSoapDTO> permissions(Set<String> names) {
		List<PermissionSoapDTO> list = new ArrayList<>();
		for (String name : names) {
			PermissionSoapDTO permission = new PermissionSoapDTO();
			permission.setName(name);
			list.add(permission);
		}
		return list;
	}

	private List<Postbox> administered(String identitySafeId) {
		return state.postboxes().stream().filter(p -> state.permissions(p.owner.safeId, identitySafeId).contains(BeaState.PERM_ADMIN)).toList();
	}

	@Override
	public GetAdministeredPostboxesResponse getAdministeredPostboxes(GetAdministeredPostboxesRequest parameters) throws BeaFault {
		Session session = state.session(parameters.getSessionId());
		GetAdministeredPostboxesResponse response = new GetAdministeredPostboxesResponse();
		administered(session.user.identity.safeId).forEach(p -> response.getPostboxes().add(postbox(p)));
		return response;
	}

	@Override
	public GetPossibleRolesForUserResponse getPossibleRolesForUser(GetPossibleRolesForUserRequest parameters) throws BeaFault {
		Session session = state.session(parameters.getSessionId());
		state.require(session, parameters.getPostboxSafeId(), BeaState.PERM_ADMIN);
		Identity identity = state.identity(parameters.getIdentitySafeId());
		GetPossibleRolesForUserResponse response = new GetPossibleRolesForUserResponse();
		if (!identity.safeId.equals(parameters.getPostboxSafeId())) {
			response.getRoles().addAll(state.roles(identity.type));
		}
		return response;
	}

	@Override
	public GetUsersWithPermissionsResponse getUsersWithPermissions(GetUsersWithPermissionsRequest parameters) throws BeaFault {
		Session session = state.session(parameters.getSessionId());
		state.require(session, parameters.getPostboxSafeId(), BeaState.PERM_ADMIN);
		state.identity(parameters.getIdentitySafeId());
		GetUsersWithPermissionsResponse response = new GetUsersWithPermissionsResponse();
		response.getPermissions().addAll(permissions(state.permissions(parameters.getPostboxSafeId(), parameters.getIdentitySafeId())));
		return response;
	}

	@Override
	public AddUserPermissionResponse addUserPermission(AddUserPermissionRequest parameters) throws BeaFault {
		AddUserPermissionResponse response = new AddUserPermissionResponse();
		response.setPermissionsAdded(state.change(state.session(parameters.getSessionId()), parameters.getIdentitySafeId(),
				parameters.getPostboxSafeId(), names(parameters.getPermissions()), true));
		return response;
	}

	@Override
	public DeleteUserPermissionResponse deleteUserPermission(DeleteUserPermissionRequest parameters) throws BeaFault {
		DeleteUserPermissionResponse response = new DeleteUserPermissionResponse();
		response.setPermissionDeleted(state.change(state.session(parameters.getSessionId()), parameters.getIdentitySafeId(),
				parameters.getPostboxSafeId(), names(parameters.getPermissions()), false));
		return response;
	}

	private static List<String> names(List<PermissionSoapDTO> permissions) {
		return permissions.stream().map(PermissionSoapDTO::getName).toList();
	}

	// ---- messages: the server stores drafts, attachments and saved messages, and plays the key store: a message key
	// is unwrapped with the postbox's private key and wrapped anew with the reading session's key ----

	private static final String SYM_ENC_ALGORITHM = "AES-256-GCM";
	private static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public CreateNewMessageResponse createNewMessage(CreateNewMessageRequest parameters) throws BeaFault {
		Session session = state.session(parameters.getSessionId());
		state.require(session, parameters.getPostboxSafeId(), BeaState.PERM_CREATE);
		Postbox postbox = state.postbox(parameters.getPostboxSafeId());
		byte[] key = new byte[32];
		RANDOM.nextBytes(key);
		Message draft = state.newMessage(postbox, null, null);
		synchronized (state) {
			draft.symEncAlgorithm = SYM_ENC_ALGORITHM;
			draft.key = crypto(() -> BeaState.rsa(Cipher.ENCRYPT_MODE, postbox.certificate.getPublicKey(), key));
		}
		CreateNewMessageResponse response = new CreateNewMessageResponse();
		response.setMessage(message(session, draft));
		return response;
	}

	private static Message draft(Message message) throws BeaFault {
		if (message.folder != null) {
			throw new BeaFault("Message " + message.id + " was sent already");
		}
		return message;
	}

	@Override
	public SaveAttachmentsResponse saveAttachments(SaveAttachmentsRequest parameters) throws BeaFault {
		Message draft = draft(state.message(state.session(parameters.getSessionId()), parameters.getMessageId(), BeaState.PERM_CREATE));
		SaveAttachmentsResponse response = new SaveAttachmentsResponse();
		synchronized (state) {
			for (AttachmentSoapDTO attachment : parameters.getAttachment()) {
				if (attachment.getReference() == null || attachment.getEncryptedData() == null) {
					throw new BeaFault("An attachment needs a reference and data");
				}
				draft.attachments.put(attachment.getReference(), new BeaState.Attachment(attachment, false));
			}
			response.setInsertCount(parameters.getAttachment().size());
		}
		return response;
	}

	@Override
	public DeleteAttachmentsResponse deleteAttachments(DeleteAttachmentsRequest parameters) throws BeaFault {
		Message draft = draft(state.message(state.session(parameters.getSessionId()), parameters.getMessageId(), BeaState.PERM_CREATE));
		DeleteAttachmentsResponse response = new DeleteAttachmentsResponse();
		synchronized (state) {
			response.setDeleteCount((int) parameters.getAttachmentReference().stream().filter(r -> draft.attachments.remove(r) != null).count());
		}
		return response;
	}

	/** The attachments with the given references (all when none are given), with their encrypted data if asked for. */
	@Override
	public GetAttachmentsResponse getAttachments(GetAttachmentsRequest parameters) throws BeaFault {
		Message message = state.message(state.session(parameters.getSessionId()), parameters.getMessageId(), BeaState.PERM_OPEN);
		GetAttachmentsResponse response = new GetAttachmentsResponse();
		synchronized (state) {
			for (BeaState.Attachment attachment : message.attachments.values()) {
				if (parameters.getAttachmentReference().isEmpty() || parameters.getAttachmentReference().contains(attachment.dto().getReference())) {
					response.getAttachment().add(parameters.isFetchData() ? attachment.dto() : AttachmentConverterUtil.convertToMetadata(attachment.dto()));
				}
			}
		}
		return response;
	}

	/** Stores the encrypted draft; the key must be wrapped for each addressee and be the draft's own for the sender. */
	@Override
	public void saveMessage(SaveMessageRequest parameters) throws BeaFault {
		Session session = state.session(parameters.getSessionId());
		MessageRequestSoapDTO request = parameters.getMessage();
		if (request == null) {
			throw new BeaFault("No message to save");
		}
		Message draft = draft(state.message(session, request.getMessageId(), BeaState.PERM_CREATE));
		Postbox sender = draft.postbox;
		if (!sender.owner.safeId.equals(request.getPostboxSafeId())) {
			throw new BeaFault("Message " + draft.id + " belongs to postbox " + sender.owner.safeId);
		}
		if (request.getEncryptedObject().isEmpty() || request.getEncryptedObject().get(0).getEncryptedData() == null) {
			throw new BeaFault("The message carries no encrypted content");
		}
		if (request.getAddresseeSafeId().isEmpty()) {
			throw new BeaFault("The message has no addressee");
		}
		EncryptedObjectSoapDTO object = request.getEncryptedObject().get(0);
		synchronized (state) {
			Map<String, byte[]> keys = new LinkedHashMap<>();
			object.getEncKeyInfo().forEach(info -> keys.put(info.getSafeId(), info.getEncKey().getValue()));
			for (String addressee : request.getAddresseeSafeId()) {
				state.postbox(addressee);
				if (!keys.containsKey(addressee)) {
					throw new BeaFault("The message key is not encrypted for addressee " + addressee);
				}
			}
			byte[] own = keys.get(sender.owner.safeId);
			if (own == null || !Arrays.equals(crypto(() -> BeaState.rsa(Cipher.DECRYPT_MODE, sender.privateKey, own)),
					crypto(() -> BeaState.rsa(Cipher.DECRYPT_MODE, sender.privateKey, draft.key)))) {
				throw new BeaFault("The message is not encrypted with the key of draft " + draft.id);
			}
			for (AttachmentSoapDTO attachment : request.getAttachmentMetadata()) {
				if (!draft.attachments.containsKey(attachment.getReference())) {
					throw new BeaFault("Attachment " + attachment.getReference() + " was not saved with message " + draft.id);
				}
			}
			request.getLorsaRexAttachment().forEach(a -> draft.attachments.put(a.getReference(), new BeaState.Attachment(a, true)));
			draft.keys.clear();
			draft.keys.putAll(keys);
			draft.addressees.clear();
			draft.addressees.addAll(request.getAddresseeSafeId());
			draft.content = object.getEncryptedData().getValue();
		}
	}

	/**
	 * Delivers a copy to each addressee's inbox and moves the draft to the sender's sent folder; journals the start and
	 * each delivery; a delivery to a court postbox goes over OSCI and leaves a process card on the sent message.
	 */
	@Override
	public SendMessageResponse sendMessage(SendMessageRequest parameters) throws BeaFault {
		Message draft = draft(state.message(state.session(parameters.getSessionId()), parameters.getMessageId(), BeaState.PERM_SEND));
		synchronized (state) {
			if (draft.content == null) {
				throw new BeaFault("Message " + draft.id + " must be saved before it is sent");
			}
			Date now = new Date();
			Postbox sender = draft.postbox;
			List<String> names = new ArrayList<>();
			for (String safeId : draft.addressees) {
				names.add(BeaState.displayName(state.postbox(safeId).owner));
			}
			state.journal(sender, BeaState.EVENT_SEND_START, draft.id, String.join(", ", names));
			for (String safeId : draft.addressees) {
				Postbox addressee = state.postbox(safeId);
				Message copy = state.newMessage(addressee, addressee.folder(FolderTypeSoapDTO.INBOX), now);
				copy.symEncAlgorithm = draft.symEncAlgorithm;
				copy.key = draft.keys.get(safeId);
				copy.content = draft.content;
				copy.attachments.putAll(draft.attachments);
				copy.counterpart = BeaState.displayName(sender.owner);
				state.journal(sender, BeaState.EVENT_SENT, draft.id, BeaState.displayName(addressee.owner));
				if (IdentityTypeSoapDTO.JUSTIZ.name().equals(addressee.owner.type)) {
					draft.processCard = processCard(draft, addressee, now);
				}
			}
			draft.folder = sender.folder(FolderTypeSoapDTO.SENT);
			draft.received = now;
			draft.counterpart = String.join(", ", names);
		}
		SendMessageResponse response = new SendMessageResponse();
		response.setMessageSent(true);
		return response;
	}

	/** The intermediary's receipt of an OSCI delivery: return code 0800, its time and the message's ids. */
	private static DecryptedProcessCardSoapDTO processCard(Message message, Postbox recipient, Date time) throws BeaFault {
		String osciId = UUID.randomUUID().toString();
		String name = BeaState.displayName(recipient.owner);
		DecryptedProcessCardSoapDTO card = new DecryptedProcessCardSoapDTO();
		card.setReturnCode("0800");
		card.setReturnValue("Die Nachricht wurde dem Empfänger zugestellt.");
		card.setOsciMessageId(osciId);
		card.setRecipientDisplayName(name);
		card.setZugegangen(xmlDate(time));
		card.setTransmissionStatus(TransmissionStatusSoapDTO.SUCCESSFUL);
		card.setIntermediaryProcessCard("Laufzettel\nNachricht: " + message.id + "\nOSCI-Nachrichten-ID: " + osciId + "\nEmpfänger: " + name
				+ " (" + recipient.owner.safeId + ")\nEingang beim Intermediär: " + xmlDate(time) + "\nRückgabecode: 0800");
		return card;
	}

	@Override
	public GetMessageResponse getMessage(GetMessageRequest parameters) throws BeaFault {
		Session session = state.session(parameters.getSessionId());
		Message message = state.message(session, parameters.getMessageId(), BeaState.PERM_OPEN);
		synchronized (state) {
			message.exported |= parameters.isMarkAsExport();
		}
		GetMessageResponse response = new GetMessageResponse();
		response.setMessage(message(session, message));
		return response;
	}

	private MessageResponseSoapDTO message(Session session, Message message) throws BeaFault {
		MessageResponseSoapDTO dto = new MessageResponseSoapDTO();
		synchronized (state) {
			dto.setMessageId(message.id);
			dto.setSymEncAlgorithm(message.symEncAlgorithm);
			dto.setReceived(xmlDate(message.received));
			dto.getEncryptedObject().add(encryptedObject(session, message));
			for (BeaState.Attachment attachment : message.attachments.values()) {
				dto.getAttachmentMetadata().add(AttachmentConverterUtil.convertToMetadata(attachment.dto()));
				if (attachment.structure()) {
					dto.getLorsaRexAttachment().add(attachment.dto());
				}
			}
		}
		return dto;
	}

	/** The encrypted content with the message key wrapped for the reading session. */
	private static EncryptedObjectSoapDTO encryptedObject(Session session, Message message) throws BeaFault {
		EncKeyInfoSoapDTO key = new EncKeyInfoSoapDTO();
		key.setSafeId(session.user.identity.safeId);
		key.setEncKey(new EncryptedDataSoapDTO().withValue(crypto(() -> new AESHandler(session.key)
				.encrypt(BeaState.rsa(Cipher.DECRYPT_MODE, message.postbox.privateKey, message.key)))));
		EncryptedObjectSoapDTO object = new EncryptedObjectSoapDTO();
		object.getEncKeyInfo().add(key);
		if (message.content != null) {
			object.setEncryptedData(new EncryptedDataSoapDTO().withValue(message.content));
		}
		return object;
	}

	@Override
	public SetMessageReadByUserResponse setMessageReadByUser(SetMessageReadByUserRequest parameters) throws BeaFault {
		Message message = state.message(state.session(parameters.getSessionId()), parameters.getMessageId(), BeaState.PERM_OPEN);
		synchronized (state) {
			message.read = true;
		}
		SetMessageReadByUserResponse response = new SetMessageReadByUserResponse();
		response.setMessageRead(true);
		return response;
	}

	@Override
	public MoveMessageToFolderResponse moveMessageToFolder(MoveMessageToFolderRequest parameters) throws BeaFault {
		Message message = state.message(state.session(parameters.getSessionId()), parameters.getMessageId(), BeaState.PERM_ORGANIZE);
		BeaState.Folder folder = state.folder(parameters.getFolderId());
		if (folder.postbox != message.postbox) {
			throw new BeaFault("Folder " + folder.id + " is not in the postbox of message " + message.id);
		}
		MoveMessageToFolderResponse response = new MoveMessageToFolderResponse();
		response.setMessageMoved(move(message, folder));
		return response;
	}

	@Override
	public MoveMessageToTrashResponse moveMessageToTrash(MoveMessageToTrashRequest parameters) throws BeaFault {
		Message message = state.message(state.session(parameters.getSessionId()), parameters.getMessageId(), BeaState.PERM_ORGANIZE);
		MoveMessageToTrashResponse response = new MoveMessageToTrashResponse();
		response.setMessageMoved(move(message, message.postbox.folder(FolderTypeSoapDTO.TRASH)));
		return response;
	}

	private boolean move(Message message, BeaState.Folder folder) throws BeaFault {
		synchronized (state) {
			notDraft(message);
			message.folder = folder;
		}
		return true;
	}

	private static void notDraft(Message message) throws BeaFault {
		if (message.folder == null) {
			throw new BeaFault("Message " + message.id + " is a draft");
		}
	}

	@Override
	public DeleteMessageResponse deleteMessage(DeleteMessageRequest parameters) throws BeaFault {
		Message message = state.message(state.session(parameters.getSessionId()), parameters.getMessageId(), BeaState.PERM_DELETE);
		synchronized (state) {
			state.messages.remove(message.id);
			state.journal(message.postbox, BeaState.EVENT_DELETED, message.id, message.counterpart);
		}
		DeleteMessageResponse response = new DeleteMessageResponse();
		response.setMessageDeleted(true);
		return response;
	}

	/** The entries of one message in the journals of the postboxes the user holds rights on. */
	@Override
	public GetMessageJournalResponse getMessageJournal(GetMessageJournalRequest parameters) throws BeaFault {
		Session session = state.session(parameters.getSessionId());
		GetMessageJournalResponse response = new GetMessageJournalResponse();
		response.setMessageJournals(journal(e -> e.messageId() == parameters.getMessageId()
				&& !state.permissions(e.postboxSafeId(), session.user.identity.safeId).isEmpty(), parameters.getFrom(), parameters.getUntil()));
		return response;
	}

	@Override
	public GetPostboxJournalResponse getPostboxJournal(GetPostboxJournalRequest parameters) throws BeaFault {
		Session session = state.session(parameters.getSessionId());
		state.require(session, parameters.getPostboxSafeId(), null);
		GetPostboxJournalResponse response = new GetPostboxJournalResponse();
		response.setPostboxJournals(journal(e -> e.postboxSafeId().equals(parameters.getPostboxSafeId()), parameters.getFrom(), parameters.getUntil()));
		return response;
	}

	private JournalListSoapDTO journal(Predicate<BeaState.JournalEntry> filter, XMLGregorianCalendar from, XMLGregorianCalendar until) throws BeaFault {
		Date start = DateConverterUtil.convertToDate(from);
		Date end = DateConverterUtil.convertToDate(until);
		JournalListSoapDTO list = new JournalListSoapDTO();
		synchronized (state) {
			for (BeaState.JournalEntry entry : state.journal) {
				if (filter.test(entry) && (start == null || !entry.time().before(start)) && (end == null || !entry.time().after(end))) {
					JournalSoapDTO dto = new JournalSoapDTO();
					dto.setEventType(entry.eventType());
					dto.setTimestamp(xmlDate(entry.time()));
					dto.setMessageId(entry.messageId());
					dto.setTargetIdentityDisplayname(entry.target());
					list.getJournals().add(dto);
				}
			}
		}
		return list;
	}

	/** The process cards of those messages that have one (sent to a court over OSCI). */
	@Override
	public GetProcessCardsResponse getProcessCards(GetProcessCardsRequest parameters) throws BeaFault {
		Session session = state.session(parameters.getSessionId());
		GetProcessCardsResponse response = new GetProcessCardsResponse();
		for (Long id : parameters.getMessageIds()) {
			Message message = state.message(session, id, BeaState.PERM_OPEN);
			synchronized (state) {
				if (message.processCard != null) {
					MessageProcessCardSoapDTO card = new MessageProcessCardSoapDTO();
					card.setMessageId(message.id);
					card.setProcessCardStatus(ProcessCardStatusSoapDTO.DECRYPTED);
					card.setEgvpStatus(EgvpStatusSoapDTO.SUCCESSFUL);
					card.setDecryptedProcessCard(message.processCard);
					response.getMessageProcessCards().add(card);
				}
			}
		}
		return response;
	}

	/** The server address and the certificate that signs the server's answers (the stand-in CA's). */
	@Override
	public GetVerificationConfigResponse getVerificationConfig(GetVerificationConfigRequest parameters) throws BeaFault {
		state.session(parameters.getSessionId());
		HttpServletRequest http = (HttpServletRequest) PhaseInterceptorChain.getCurrentMessage().get(AbstractHTTPDestination.HTTP_REQUEST);
		VerificationConfigSoapDTO config = new VerificationConfigSoapDTO();
		config.setServerURL("https://" + http.getServerName());
		config.setServerSignatureCertificate(crypto(() -> StandinCA.get().certificate().getEncoded()));
		GetVerificationConfigResponse response = new GetVerificationConfigResponse();
		response.setVerificationConfig(config);
		return response;
	}

	private static XMLGregorianCalendar xmlDate(Date date) throws BeaFault {
		return crypto(() -> DateConverterUtil.convertToXMLDate(date));
	}

	private interface Step<T> {
		T run() throws Exception;
	}

	/** Runs a key or conversion step; its failure becomes a fault. */
	private static <T> T crypto(Step<T> step) throws BeaFault {
		try {
			return step.run();
		} catch (Exception e) {
			throw new BeaFault("Server error: " + e);
		}
	}
}

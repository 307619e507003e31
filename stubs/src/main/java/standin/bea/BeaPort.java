// Stand-in for the beA server's SOAP port (not the real service): every answer comes from BeaState.
// Login, identities, address book, folders, rights and configuration; the message operations are issue 4's part.
package standin.bea;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;

import org.apache.cxf.phase.PhaseInterceptorChain;
import org.apache.cxf.transport.http.AbstractHTTPDestination;

import de.brak.bea.application.dto.converter.DateConverterUtil;
import de.brak.bea.application.dto.soap.dto.AccessRightListSoapDTO;
import de.brak.bea.application.dto.soap.dto.AccessRightSoapDTO;
import de.brak.bea.application.dto.soap.dto.AddresseeSearchParameterSoapDTO;
import de.brak.bea.application.dto.soap.dto.AddresseeSoapDTO;
import de.brak.bea.application.dto.soap.dto.AuthentConfigurationSoapDTO;
import de.brak.bea.application.dto.soap.dto.FolderOverviewSoapDTO;
import de.brak.bea.application.dto.soap.dto.FolderSoapDTO;
import de.brak.bea.application.dto.soap.dto.IdentitySoapDTO;
import de.brak.bea.application.dto.soap.dto.IdentityTypeSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageConfigurationSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageOverviewSoapDTO;
import de.brak.bea.application.dto.soap.dto.PermissionSoapDTO;
import de.brak.bea.application.dto.soap.dto.PostboxSoapDTO;
import de.brak.bea.application.dto.soap.dto.SessionKeySoapDTO;
import de.brak.bea.application.dto.soap.types.*;
import standin.bea.BeaState.Identity;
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

	// ---- messages: issue 4 ----

	private static BeaFault notYet(String operation) {
		return new BeaFault(operation + ": messages are not part of the beA stand-in yet");
	}

	@Override
	public CreateNewMessageResponse createNewMessage(CreateNewMessageRequest parameters) throws BeaFault {
		throw notYet("createNewMessage");
	}

	@Override
	public SaveAttachmentsResponse saveAttachments(SaveAttachmentsRequest parameters) throws BeaFault {
		throw notYet("saveAttachments");
	}

	@Override
	public DeleteAttachmentsResponse deleteAttachments(DeleteAttachmentsRequest parameters) throws BeaFault {
		throw notYet("deleteAttachments");
	}

	@Override
	public GetAttachmentsResponse getAttachments(GetAttachmentsRequest parameters) throws BeaFault {
		throw notYet("getAttachments");
	}

	@Override
	public void saveMessage(SaveMessageRequest parameters) throws BeaFault {
		throw notYet("saveMessage");
	}

	@Override
	public SendMessageResponse sendMessage(SendMessageRequest parameters) throws BeaFault {
		throw notYet("sendMessage");
	}

	@Override
	public GetMessageResponse getMessage(GetMessageRequest parameters) throws BeaFault {
		throw notYet("getMessage");
	}

	@Override
	public SetMessageReadByUserResponse setMessageReadByUser(SetMessageReadByUserRequest parameters) throws BeaFault {
		throw notYet("setMessageReadByUser");
	}

	@Override
	public MoveMessageToFolderResponse moveMessageToFolder(MoveMessageToFolderRequest parameters) throws BeaFault {
		throw notYet("moveMessageToFolder");
	}

	@Override
	public MoveMessageToTrashResponse moveMessageToTrash(MoveMessageToTrashRequest parameters) throws BeaFault {
		throw notYet("moveMessageToTrash");
	}

	@Override
	public DeleteMessageResponse deleteMessage(DeleteMessageRequest parameters) throws BeaFault {
		throw notYet("deleteMessage");
	}

	@Override
	public GetMessageJournalResponse getMessageJournal(GetMessageJournalRequest parameters) throws BeaFault {
		throw notYet("getMessageJournal");
	}

	@Override
	public GetPostboxJournalResponse getPostboxJournal(GetPostboxJournalRequest parameters) throws BeaFault {
		throw notYet("getPostboxJournal");
	}

	@Override
	public GetProcessCardsResponse getProcessCards(GetProcessCardsRequest parameters) throws BeaFault {
		throw notYet("getProcessCards");
	}

	@Override
	public GetVerificationConfigResponse getVerificationConfig(GetVerificationConfigRequest parameters) throws BeaFault {
		throw notYet("getVerificationConfig");
	}
}

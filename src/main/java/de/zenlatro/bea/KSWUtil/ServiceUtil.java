/*
 * Wraps the remote service port with one method per operation: each method builds a request,
 * stamps it with the session id captured at construction, calls the port and usually unwraps one
 * part of the response, letting any BeaFault propagate unchanged. The constructor pulls the port
 * and session id from a SessionUtil, so that helper must already have both its port and login set
 * before a ServiceUtil is built. After that, the id is fixed for the life of the instance. The
 * most recently built instance is also published through a static accessor. Several methods print
 * a line to standard output after a successful call.
 */
package de.zenlatro.bea.KSWUtil;

import de.brak.bea.application.dto.converter.AttachmentConverterUtil;
import de.brak.bea.application.dto.soap.dto.AccessRightListSoapDTO;
import de.brak.bea.application.dto.soap.dto.AddresseeSearchParameterSoapDTO;
import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.FolderOverviewSoapDTO;
import de.brak.bea.application.dto.soap.dto.FolderSoapDTO;
import de.brak.bea.application.dto.soap.dto.IdentitySoapDTO;
import de.brak.bea.application.dto.soap.dto.JournalListSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageProcessCardSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageRequestSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.brak.bea.application.dto.soap.dto.PermissionSoapDTO;
import de.brak.bea.application.dto.soap.dto.PostboxSoapDTO;
import de.brak.bea.application.dto.soap.types.AddUserPermissionRequest;
import de.brak.bea.application.dto.soap.types.BeAServicePortType;
import de.brak.bea.application.dto.soap.types.BeaFault;
import de.brak.bea.application.dto.soap.types.CreateNewMessageRequest;
import de.brak.bea.application.dto.soap.types.CreateNewMessageResponse;
import de.brak.bea.application.dto.soap.types.DeleteAttachmentsRequest;
import de.brak.bea.application.dto.soap.types.DeleteAttachmentsResponse;
import de.brak.bea.application.dto.soap.types.DeleteMessageRequest;
import de.brak.bea.application.dto.soap.types.DeleteUserPermissionRequest;
import de.brak.bea.application.dto.soap.types.GetAccessRightsGrantedRequest;
import de.brak.bea.application.dto.soap.types.GetAccessRightsGrantedResponse;
import de.brak.bea.application.dto.soap.types.GetAccessRightsRequest;
import de.brak.bea.application.dto.soap.types.GetAccessRightsResponse;
import de.brak.bea.application.dto.soap.types.GetAdministeredPostboxesRequest;
import de.brak.bea.application.dto.soap.types.GetAdministeredPostboxesResponse;
import de.brak.bea.application.dto.soap.types.GetAttachmentsRequest;
import de.brak.bea.application.dto.soap.types.GetAttachmentsResponse;
import de.brak.bea.application.dto.soap.types.GetFolderOverviewRequest;
import de.brak.bea.application.dto.soap.types.GetFolderOverviewResponse;
import de.brak.bea.application.dto.soap.types.GetFolderStructureRequest;
import de.brak.bea.application.dto.soap.types.GetFolderStructureResponse;
import de.brak.bea.application.dto.soap.types.GetIdentityDataRequest;
import de.brak.bea.application.dto.soap.types.GetIdentityDataResponse;
import de.brak.bea.application.dto.soap.types.GetMessageRequest;
import de.brak.bea.application.dto.soap.types.GetMessageResponse;
import de.brak.bea.application.dto.soap.types.GetPossibleRolesForUserRequest;
import de.brak.bea.application.dto.soap.types.GetPossibleRolesForUserResponse;
import de.brak.bea.application.dto.soap.types.GetPostboxJournalRequest;
import de.brak.bea.application.dto.soap.types.GetPostboxJournalResponse;
import de.brak.bea.application.dto.soap.types.GetProcessCardsRequest;
import de.brak.bea.application.dto.soap.types.GetProcessCardsResponse;
import de.brak.bea.application.dto.soap.types.GetUsersWithPermissionsRequest;
import de.brak.bea.application.dto.soap.types.GetUsersWithPermissionsResponse;
import de.brak.bea.application.dto.soap.types.LookupAddresseeRequest;
import de.brak.bea.application.dto.soap.types.LookupAddresseeResponse;
import de.brak.bea.application.dto.soap.types.SaveAttachmentsRequest;
import de.brak.bea.application.dto.soap.types.SaveAttachmentsResponse;
import de.brak.bea.application.dto.soap.types.SaveMessageRequest;
import de.brak.bea.application.dto.soap.types.SearchAddresseeRequest;
import de.brak.bea.application.dto.soap.types.SearchAddresseeResponse;
import de.brak.bea.application.dto.soap.types.SendMessageRequest;
import de.brak.bea.application.dto.soap.types.SendMessageResponse;
import de.brak.bea.application.dto.soap.types.SetMessageReadByUserRequest;

import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;

public class ServiceUtil {
    /**
     * Port shared by every call; taken from the SessionUtil once, so replacing the port in
     * SessionUtil later does not affect this instance.
     */
    private final BeAServicePortType beAPortType;
    /**
     * Session id copied once; if the login's id changes later, this instance keeps sending the old
     * one until a new ServiceUtil is built.
     */
    private final String sessionId;

    /**
     * Last instance created, overwritten by each constructor call.
     */
    private static ServiceUtil instance;

    /**
     * Reads the port and session id immediately; getSessionId goes through the login, so
     * constructing before SessionUtil has a login throws a NullPointerException.
     */
    public ServiceUtil(SessionUtil session_util) {
        this.beAPortType = session_util.getBeAPortType();
        this.sessionId = session_util.getSessionId();
        // Registering here means getInstance returns the newest instance and drops any earlier
        // one.
        instance = this;
    }

    /**
     * Returns null until a ServiceUtil has been constructed.
     */
    public static ServiceUtil getInstance(){
        return instance;
    }

    /**
     * Fetches the overview of a single folder by its numeric id and returns only the overview part
     * of the response.
     */
    public FolderOverviewSoapDTO getFolderOverview(long folderId) throws BeaFault {
        GetFolderOverviewRequest getFolderOverviewRequest = new GetFolderOverviewRequest();
        getFolderOverviewRequest.setSessionId(sessionId);
        getFolderOverviewRequest.setFolderId(folderId);

        GetFolderOverviewResponse getFolderOverviewResponse = beAPortType.getFolderOverview(getFolderOverviewRequest);
        return getFolderOverviewResponse.getFolderOverview();
    }

    public List<FolderSoapDTO> getFolderStructure(String safeId) throws BeaFault {
        GetFolderStructureRequest getFolderStructureRequest = new GetFolderStructureRequest();
        getFolderStructureRequest.setSessionId(sessionId);
        getFolderStructureRequest.setPostboxSafeId(safeId);

        GetFolderStructureResponse getFolderStructureResponse = beAPortType.getFolderStructure(getFolderStructureRequest);
        // Unwraps two levels, first the response's postbox and then that postbox's folder list, so
        // the caller gets the folders of the postbox named by safeId.
        return getFolderStructureResponse.getPostbox().getFolder();
    }

    public MessageResponseSoapDTO getMessage(long messageId) throws BeaFault {
        GetMessageRequest getMessageRequest = new GetMessageRequest();
        getMessageRequest.setSessionId(sessionId);
        // Export flag false is the only difference from getMessageAndMarkAsExported, which sends
        // true.
        getMessageRequest.setMarkAsExport(false);
        getMessageRequest.setMessageId(messageId);

        GetMessageResponse getMessageResponse = beAPortType.getMessage(getMessageRequest);
        // The logged id comes from the returned message, not from the messageId argument.
        System.out.println("Got message with id: " + getMessageResponse.getMessage().getMessageId());
        return getMessageResponse.getMessage();
    }

    /**
     * Same request as getMessage but with the export flag set, so callers choose the flag by
     * choosing the method.
     */
    public MessageResponseSoapDTO getMessageAndMarkAsExported(long messageId) throws BeaFault {
        GetMessageRequest getMessageRequest = new GetMessageRequest();
        getMessageRequest.setSessionId(sessionId);
        getMessageRequest.setMarkAsExport(true);
        getMessageRequest.setMessageId(messageId);

        GetMessageResponse getMessageResponse = beAPortType.getMessage(getMessageRequest);
        System.out.println("Got message with id: " + getMessageResponse.getMessage().getMessageId());
        return getMessageResponse.getMessage();
    }

    /**
     * Asks the server to create a new message in the given postbox and returns the server's DTO;
     * its id is what the id-based methods below, such as sendMessage, take.
     */
    public MessageResponseSoapDTO createMessage(String postboxSafeId) throws BeaFault {
        CreateNewMessageRequest createNewMessageRequest = new CreateNewMessageRequest();
        createNewMessageRequest.setSessionId(sessionId);
        createNewMessageRequest.setPostboxSafeId(postboxSafeId);

        CreateNewMessageResponse createNewMessageResponse = beAPortType.createNewMessage(createNewMessageRequest);
        System.out.println("Created message with id: " + createNewMessageResponse.getMessage().getMessageId());
        return createNewMessageResponse.getMessage();
    }

    public byte[] lookupAddresseeCertificate(String safeId) throws BeaFault {
        LookupAddresseeRequest lookupAddresseeRequest = new LookupAddresseeRequest();
        lookupAddresseeRequest.setSafeId(safeId);
        lookupAddresseeRequest.setSessionId(sessionId);

        LookupAddresseeResponse lookupAddresseeResponse = beAPortType.lookupAddressee(lookupAddresseeRequest);
        // Prefers the reader certificate: when the response carries both, the reader certificate
        // is returned, and only when it is null is the recipient certificate returned, whatever
        // its value.
        if (lookupAddresseeResponse.getReaderCertificate() != null) {
            return lookupAddresseeResponse.getReaderCertificate();
        }
        return lookupAddresseeResponse.getRecipientCertificate();
    }

    /**
     * Convenience overload that passes null as messageIdOfEebRequest.
     */
    public void saveMessage(MessageRequestSoapDTO message) throws BeaFault {
        saveMessage(message, null);
    }

    public void saveMessage(MessageRequestSoapDTO message, Long messageIdOfEebRequest) throws BeaFault {
        SaveMessageRequest saveMessageRequest = new SaveMessageRequest();
        saveMessageRequest.setSessionId(sessionId);
        saveMessageRequest.setMessage(message);
        // A null value is passed through as is; the one-argument overload relies on this.
        saveMessageRequest.setMessageIdOfEebRequest(messageIdOfEebRequest);

        beAPortType.saveMessage(saveMessageRequest);
        // Logs the id held in the caller's DTO, not anything returned by the server.
        System.out.println("Saved message with id: " + message.getMessageId());
    }

    /**
     * Only the id travels in this request, so the server acts on whatever it has stored under that
     * id.
     */
    public SendMessageResponse sendMessage(long messageId) throws BeaFault {
        SendMessageRequest sendMessageRequest = new SendMessageRequest();
        sendMessageRequest.setSessionId(sessionId);
        sendMessageRequest.setMessageId(messageId);

        SendMessageResponse response = beAPortType.sendMessage(sendMessageRequest);
        System.out.println("Sent message with id: " + messageId);
        return response;
    }

    /**
     * Only the DTO's id is used, so fields changed locally but not saved through saveMessage are
     * not part of this call.
     */
    public SendMessageResponse sendMessage(MessageRequestSoapDTO message) throws BeaFault {
        return sendMessage(message.getMessageId());
    }

    /**
     * The boxed id is handed to the request unchanged; the log line is printed only after the port
     * call returns without a fault.
     */
    public void deleteMessage(Long messageID) throws BeaFault {
        DeleteMessageRequest deleteMessageRequest = new DeleteMessageRequest();
        deleteMessageRequest.setMessageId(messageID);
        deleteMessageRequest.setSessionId(sessionId);
        beAPortType.deleteMessage(deleteMessageRequest);
        System.out.println("MessageID: " + messageID + " was deleted");
    }

    /**
     * Looks up identity data for a safe id and returns only the identity part.
     */
    public IdentitySoapDTO getIdentityData(String identitySafeId) throws BeaFault {
        GetIdentityDataRequest getIdentityDataRequest = new GetIdentityDataRequest();
        getIdentityDataRequest.setSafeId(identitySafeId);
        getIdentityDataRequest.setSessionId(sessionId);

        GetIdentityDataResponse getIdentityDataResponse = beAPortType.getIdentityData(getIdentityDataRequest);
        return getIdentityDataResponse.getIdentity();
    }

    /**
     * Returns the whole response rather than unwrapping it, unlike most lookups here.
     */
    public SearchAddresseeResponse searchAddressee(AddresseeSearchParameterSoapDTO params) throws BeaFault {
        SearchAddresseeRequest searchAddresseeRequest = new SearchAddresseeRequest();
        searchAddresseeRequest.setAddresseeSearchParameter(params);
        searchAddresseeRequest.setSessionId(sessionId);

        return beAPortType.searchAddressee(searchAddresseeRequest);
    }

    /**
     * Returns the journal list of the postbox named by its safe id.
     */
    public JournalListSoapDTO getPostboxJournal(String postboxSafeId) throws BeaFault {
        GetPostboxJournalRequest getPostboxJournalRequest = new GetPostboxJournalRequest();
        getPostboxJournalRequest.setPostboxSafeId(postboxSafeId);
        getPostboxJournalRequest.setSessionId(sessionId);

        GetPostboxJournalResponse getPostboxJournalResponse = beAPortType.getPostboxJournal(getPostboxJournalRequest);
        return getPostboxJournalResponse.getPostboxJournals();
    }

    /**
     * Request carries only the session id; getAccessRightsGranted below sends the same
     * session-only request to a different operation.
     */
    public AccessRightListSoapDTO getAccessRights() throws BeaFault {
        GetAccessRightsRequest requestAccessRights = new GetAccessRightsRequest();
        requestAccessRights.setSessionId(sessionId);
        GetAccessRightsResponse getAccessRightsResponse = beAPortType.getAccessRights(requestAccessRights);
        return getAccessRightsResponse.getAccessRights();
    }

    public AccessRightListSoapDTO getAccessRightsGranted() throws BeaFault {
        GetAccessRightsGrantedRequest requestGrantedRights = new GetAccessRightsGrantedRequest();
        requestGrantedRights.setSessionId(sessionId);
        GetAccessRightsGrantedResponse responseGrantedRights = beAPortType.getAccessRightsGranted(requestGrantedRights);
        return responseGrantedRights.getAccessRights();
    }

    public List<MessageProcessCardSoapDTO> getProcessCards(List<Long> messageIds) throws BeaFault {
        GetProcessCardsRequest getProcessCardsRequest = new GetProcessCardsRequest();
        getProcessCardsRequest.setSessionId(sessionId);
        // Copies every id into the request's own list; an empty list sends a request with no ids.
        getProcessCardsRequest.getMessageIds().addAll(messageIds);

        GetProcessCardsResponse getProcessCardsResponse = beAPortType.getProcessCards(getProcessCardsRequest);
        return getProcessCardsResponse.getMessageProcessCards();
    }

    /**
     * Single-id form: getProcessCard(42) sends the list [42], yet still returns a list, since the
     * response holds a list of cards.
     */
    public List<MessageProcessCardSoapDTO> getProcessCard(long messageID) throws BeaFault {
        GetProcessCardsRequest getProcessCardsRequest = new GetProcessCardsRequest();
        getProcessCardsRequest.setSessionId(sessionId);
        getProcessCardsRequest.getMessageIds().add(messageID);

        GetProcessCardsResponse getProcessCardsResponse = beAPortType.getProcessCards(getProcessCardsRequest);
        return getProcessCardsResponse.getMessageProcessCards();
    }

    /**
     * Sends the permissions for the identity on the postbox and returns the server's added flag.
     */
    public boolean addUserPermission(String identitySafeId, String postboxSafeId, List<PermissionSoapDTO> permissions) throws BeaFault, DatatypeConfigurationException {
        AddUserPermissionRequest request = new AddUserPermissionRequest();
        request.setSessionId(sessionId);
        request.setPostboxSafeId(postboxSafeId);
        request.setIdentitySafeId(identitySafeId);
        // Permissions are appended to the request's list rather than assigned, so the new request
        // ends with exactly the caller's entries.
        request.getPermissions().addAll(permissions);
        return beAPortType.addUserPermission(request).isPermissionsAdded();
    }

    public boolean setMessageReadByUser(long messageId) throws BeaFault, DatatypeConfigurationException {
        SetMessageReadByUserRequest request = new SetMessageReadByUserRequest();
        request.setSessionId(sessionId);
        request.setMessageId(messageId);
        // Returns the server's read flag rather than assuming success.
        return beAPortType.setMessageReadByUser(request).isMessageRead();
    }

    /**
     * Returns the full response so the caller picks out the roles.
     */
    public GetPossibleRolesForUserResponse getPossibleRolesForUser(String identitySafeId, String postboxSafeId) throws BeaFault {
        GetPossibleRolesForUserRequest findPossibleRolesForUserRequest = new GetPossibleRolesForUserRequest();
        findPossibleRolesForUserRequest.setSessionId(sessionId);
        findPossibleRolesForUserRequest.setIdentitySafeId(identitySafeId);
        findPossibleRolesForUserRequest.setPostboxSafeId(postboxSafeId);
        return beAPortType.getPossibleRolesForUser(findPossibleRolesForUserRequest);
    }

    /**
     * Unwraps the response to the list of postboxes.
     */
    public List<PostboxSoapDTO> getAdministeredPostboxes() throws BeaFault {
        GetAdministeredPostboxesRequest administeredPostboxesRequest = new GetAdministeredPostboxesRequest();
        administeredPostboxesRequest.setSessionId(sessionId);
        GetAdministeredPostboxesResponse administeredPostboxesResponse = beAPortType.getAdministeredPostboxes(administeredPostboxesRequest);
        return administeredPostboxesResponse.getPostboxes();
    }

    /**
     * Both identity and postbox are sent; the full response is returned.
     */
    public GetUsersWithPermissionsResponse getUsersWithPermissions(String identitySafeId, String postboxSafeId) throws BeaFault {
        GetUsersWithPermissionsRequest requestUsersWithPermissions = new GetUsersWithPermissionsRequest();
        requestUsersWithPermissions.setSessionId(sessionId);
        requestUsersWithPermissions.setPostboxSafeId(postboxSafeId);
        requestUsersWithPermissions.setIdentitySafeId(identitySafeId);
        return beAPortType.getUsersWithPermissions(requestUsersWithPermissions);
    }

    /**
     * Mirror of addUserPermission: same request fields, but the result is the server's deleted
     * flag.
     */
    public boolean deleteUserPermission(String identitySafeId, String postboxSafeId, List<PermissionSoapDTO> permissions) throws BeaFault {
        DeleteUserPermissionRequest request = new DeleteUserPermissionRequest();
        request.setSessionId(sessionId);
        request.setPostboxSafeId(postboxSafeId);
        request.setIdentitySafeId(identitySafeId);
        request.getPermissions().addAll(permissions);
        return beAPortType.deleteUserPermission(request).isPermissionDeleted();
    }

    /**
     * fetchData is forwarded as given, and filenames are sent as the attachment references.
     */
    public GetAttachmentsResponse getAttachments(long messageId, boolean fetchData, List<String> filenames) throws BeaFault {
        GetAttachmentsRequest request = new GetAttachmentsRequest()
                .withSessionId(sessionId)
                .withMessageId(messageId)
                .withFetchData(fetchData)
                .withAttachmentReference(filenames);

        return beAPortType.getAttachments(request);
    }

    public SaveAttachmentsResponse saveAttachments(MessageResponseSoapDTO message, List<AttachmentSoapDTO> attachments) throws BeaFault {
        // The attachments are added to the message's metadata list before the remote call, so the
        // local DTO holds them even if the call then throws a BeaFault.
        message.getAttachmentMetadata().addAll(attachments);
        SaveAttachmentsRequest request = new SaveAttachmentsRequest()
                .withSessionId(sessionId)
                .withMessageId(message.getMessageId())
                .withAttachment(attachments);

        SaveAttachmentsResponse saveAttachmentsResponse = beAPortType.saveAttachments(request);
        // The follow-up loop runs only when the server reports at least one insert; with an insert
        // count of 0, the message is left as the first step made it.
        if (saveAttachmentsResponse.getInsertCount() > 0) {
            for (AttachmentSoapDTO attachment : attachments) {
                // Adds converted metadata only for attachments whose reference matches no entry
                // already in the list, so this loop never gives a reference a second entry.
                if (message.getAttachmentMetadata().stream().noneMatch(attachmentMetadata -> attachmentMetadata.getReference().equals(attachment.getReference()))) {
                    message.getAttachmentMetadata().add(AttachmentConverterUtil.convertToMetadata(attachment));
                }
            }
        }
        return saveAttachmentsResponse;
    }

    /**
     * filenames are sent as attachment references, and the whole response is returned for the
     * caller to inspect.
     */
    public DeleteAttachmentsResponse deleteAttachments(long messageId, List<String> filenames) throws BeaFault {
        DeleteAttachmentsRequest request = new DeleteAttachmentsRequest()
                .withSessionId(sessionId)
                .withMessageId(messageId)
                .withAttachmentReference(filenames);

        return beAPortType.deleteAttachments(request);
    }
}

// Stand-in for the beA port types (outside library): only the members this project calls.

package de.brak.bea.application.dto.soap.types;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(targetNamespace = "urn:de:brak:bea:application:dto:soap:types10", name = "BeAServicePortType")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface BeAServicePortType {
    String NS = "urn:de:brak:bea:application:dto:soap:types10";

    @WebMethod(operationName = "addUserPermission")
    @WebResult(name = "addUserPermissionResponse", targetNamespace = NS, partName = "parameters")
    AddUserPermissionResponse addUserPermission(@WebParam(name = "addUserPermissionRequest", targetNamespace = NS, partName = "parameters") AddUserPermissionRequest parameters) throws BeaFault;

    @WebMethod(operationName = "createNewMessage")
    @WebResult(name = "createNewMessageResponse", targetNamespace = NS, partName = "parameters")
    CreateNewMessageResponse createNewMessage(@WebParam(name = "createNewMessageRequest", targetNamespace = NS, partName = "parameters") CreateNewMessageRequest parameters) throws BeaFault;

    @WebMethod(operationName = "deleteAttachments")
    @WebResult(name = "deleteAttachmentsResponse", targetNamespace = NS, partName = "parameters")
    DeleteAttachmentsResponse deleteAttachments(@WebParam(name = "deleteAttachmentsRequest", targetNamespace = NS, partName = "parameters") DeleteAttachmentsRequest parameters) throws BeaFault;

    @WebMethod(operationName = "deleteMessage")
    @WebResult(name = "deleteMessageResponse", targetNamespace = NS, partName = "parameters")
    DeleteMessageResponse deleteMessage(@WebParam(name = "deleteMessageRequest", targetNamespace = NS, partName = "parameters") DeleteMessageRequest parameters) throws BeaFault;

    @WebMethod(operationName = "deleteUserPermission")
    @WebResult(name = "deleteUserPermissionResponse", targetNamespace = NS, partName = "parameters")
    DeleteUserPermissionResponse deleteUserPermission(@WebParam(name = "deleteUserPermissionRequest", targetNamespace = NS, partName = "parameters") DeleteUserPermissionRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getAccessRightsGranted")
    @WebResult(name = "getAccessRightsGrantedResponse", targetNamespace = NS, partName = "parameters")
    GetAccessRightsGrantedResponse getAccessRightsGranted(@WebParam(name = "getAccessRightsGrantedRequest", targetNamespace = NS, partName = "parameters") GetAccessRightsGrantedRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getAccessRights")
    @WebResult(name = "getAccessRightsResponse", targetNamespace = NS, partName = "parameters")
    GetAccessRightsResponse getAccessRights(@WebParam(name = "getAccessRightsRequest", targetNamespace = NS, partName = "parameters") GetAccessRightsRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getAdministeredPostboxes")
    @WebResult(name = "getAdministeredPostboxesResponse", targetNamespace = NS, partName = "parameters")
    GetAdministeredPostboxesResponse getAdministeredPostboxes(@WebParam(name = "getAdministeredPostboxesRequest", targetNamespace = NS, partName = "parameters") GetAdministeredPostboxesRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getAttachments")
    @WebResult(name = "getAttachmentsResponse", targetNamespace = NS, partName = "parameters")
    GetAttachmentsResponse getAttachments(@WebParam(name = "getAttachmentsRequest", targetNamespace = NS, partName = "parameters") GetAttachmentsRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getConfiguration")
    @WebResult(name = "getConfigurationResponse", targetNamespace = NS, partName = "parameters")
    GetConfigurationResponse getConfiguration(@WebParam(name = "getConfigurationRequest", targetNamespace = NS, partName = "parameters") GetConfigurationRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getFolderOverview")
    @WebResult(name = "getFolderOverviewResponse", targetNamespace = NS, partName = "parameters")
    GetFolderOverviewResponse getFolderOverview(@WebParam(name = "getFolderOverviewRequest", targetNamespace = NS, partName = "parameters") GetFolderOverviewRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getFolderStructure")
    @WebResult(name = "getFolderStructureResponse", targetNamespace = NS, partName = "parameters")
    GetFolderStructureResponse getFolderStructure(@WebParam(name = "getFolderStructureRequest", targetNamespace = NS, partName = "parameters") GetFolderStructureRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getIdentityData")
    @WebResult(name = "getIdentityDataResponse", targetNamespace = NS, partName = "parameters")
    GetIdentityDataResponse getIdentityData(@WebParam(name = "getIdentityDataRequest", targetNamespace = NS, partName = "parameters") GetIdentityDataRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getMessageConfig")
    @WebResult(name = "getMessageConfigResponse", targetNamespace = NS, partName = "parameters")
    GetMessageConfigResponse getMessageConfig(@WebParam(name = "getMessageConfigRequest", targetNamespace = NS, partName = "parameters") GetMessageConfigRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getMessageJournal")
    @WebResult(name = "getMessageJournalResponse", targetNamespace = NS, partName = "parameters")
    GetMessageJournalResponse getMessageJournal(@WebParam(name = "getMessageJournalRequest", targetNamespace = NS, partName = "parameters") GetMessageJournalRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getMessage")
    @WebResult(name = "getMessageResponse", targetNamespace = NS, partName = "parameters")
    GetMessageResponse getMessage(@WebParam(name = "getMessageRequest", targetNamespace = NS, partName = "parameters") GetMessageRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getPossibleRolesForUser")
    @WebResult(name = "getPossibleRolesForUserResponse", targetNamespace = NS, partName = "parameters")
    GetPossibleRolesForUserResponse getPossibleRolesForUser(@WebParam(name = "getPossibleRolesForUserRequest", targetNamespace = NS, partName = "parameters") GetPossibleRolesForUserRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getPostboxJournal")
    @WebResult(name = "getPostboxJournalResponse", targetNamespace = NS, partName = "parameters")
    GetPostboxJournalResponse getPostboxJournal(@WebParam(name = "getPostboxJournalRequest", targetNamespace = NS, partName = "parameters") GetPostboxJournalRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getProcessCards")
    @WebResult(name = "getProcessCardsResponse", targetNamespace = NS, partName = "parameters")
    GetProcessCardsResponse getProcessCards(@WebParam(name = "getProcessCardsRequest", targetNamespace = NS, partName = "parameters") GetProcessCardsRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getUsersWithPermissions")
    @WebResult(name = "getUsersWithPermissionsResponse", targetNamespace = NS, partName = "parameters")
    GetUsersWithPermissionsResponse getUsersWithPermissions(@WebParam(name = "getUsersWithPermissionsRequest", targetNamespace = NS, partName = "parameters") GetUsersWithPermissionsRequest parameters) throws BeaFault;

    @WebMethod(operationName = "getVerificationConfig")
    @WebResult(name = "getVerificationConfigResponse", targetNamespace = NS, partName = "parameters")
    GetVerificationConfigResponse getVerificationConfig(@WebParam(name = "getVerificationConfigRequest", targetNamespace = NS, partName = "parameters") GetVerificationConfigRequest parameters) throws BeaFault;

    @WebMethod(operationName = "loginUser")
    @WebResult(name = "loginUserResponse", targetNamespace = NS, partName = "parameters")
    LoginUserResponse loginUser(@WebParam(name = "loginUserRequest", targetNamespace = NS, partName = "parameters") LoginUserRequest parameters) throws BeaFault;

    @WebMethod(operationName = "logoutUser")
    void logoutUser(@WebParam(name = "logoutUserRequest", targetNamespace = NS, partName = "parameters") LogoutUserRequest parameters) throws BeaFault;

    @WebMethod(operationName = "lookupAddressee")
    @WebResult(name = "lookupAddresseeResponse", targetNamespace = NS, partName = "parameters")
    LookupAddresseeResponse lookupAddressee(@WebParam(name = "lookupAddresseeRequest", targetNamespace = NS, partName = "parameters") LookupAddresseeRequest parameters) throws BeaFault;

    @WebMethod(operationName = "moveMessageToFolder")
    @WebResult(name = "moveMessageToFolderResponse", targetNamespace = NS, partName = "parameters")
    MoveMessageToFolderResponse moveMessageToFolder(@WebParam(name = "moveMessageToFolderRequest", targetNamespace = NS, partName = "parameters") MoveMessageToFolderRequest parameters) throws BeaFault;

    @WebMethod(operationName = "moveMessageToTrash")
    @WebResult(name = "moveMessageToTrashResponse", targetNamespace = NS, partName = "parameters")
    MoveMessageToTrashResponse moveMessageToTrash(@WebParam(name = "moveMessageToTrashRequest", targetNamespace = NS, partName = "parameters") MoveMessageToTrashRequest parameters) throws BeaFault;

    @WebMethod(operationName = "saveAttachments")
    @WebResult(name = "saveAttachmentsResponse", targetNamespace = NS, partName = "parameters")
    SaveAttachmentsResponse saveAttachments(@WebParam(name = "saveAttachmentsRequest", targetNamespace = NS, partName = "parameters") SaveAttachmentsRequest parameters) throws BeaFault;

    @WebMethod(operationName = "saveMessage")
    void saveMessage(@WebParam(name = "saveMessageRequest", targetNamespace = NS, partName = "parameters") SaveMessageRequest parameters) throws BeaFault;

    @WebMethod(operationName = "searchAddressee")
    @WebResult(name = "searchAddresseeResponse", targetNamespace = NS, partName = "parameters")
    SearchAddresseeResponse searchAddressee(@WebParam(name = "searchAddresseeRequest", targetNamespace = NS, partName = "parameters") SearchAddresseeRequest parameters) throws BeaFault;

    @WebMethod(operationName = "sendMessage")
    @WebResult(name = "sendMessageResponse", targetNamespace = NS, partName = "parameters")
    SendMessageResponse sendMessage(@WebParam(name = "sendMessageRequest", targetNamespace = NS, partName = "parameters") SendMessageRequest parameters) throws BeaFault;

    @WebMethod(operationName = "setMessageReadByUser")
    @WebResult(name = "setMessageReadByUserResponse", targetNamespace = NS, partName = "parameters")
    SetMessageReadByUserResponse setMessageReadByUser(@WebParam(name = "setMessageReadByUserRequest", targetNamespace = NS, partName = "parameters") SetMessageReadByUserRequest parameters) throws BeaFault;
}

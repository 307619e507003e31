/*
 * Wraps a beA SOAP session for one logged-in postbox. Login builds the port, the toolkit
 * communicator, the session and the AES handler, and stores them with the postbox safe ID in
 * instance fields that the other calls read. Mailbox calls (folders, journals, moves, deletes,
 * addressee search) each build a request stamped with the current session ID and pass it to the
 * port. Message and attachment calls go through the service and toolkit helpers to decrypt or
 * encrypt content. Sending runs CreateKSWMessage, then CreateAttachmentSoapDTO for each file, then
 * SendMessage. Logout or a failed Login clears the fields through Reset.
 */
package de.zenlatro.bea.KSWUtil;

import de.zenlatro.bea.BeaCertHelper;
import de.zenlatro.bea.BeaHelper;
import de.zenlatro.bea.BeaNameHelper;
import de.zenlatro.config.database.ServerConfig;
import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ZenlatroException;
import de.zenlatro.core.helper.ListHelper;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.helper.StringHelper;
import de.sellelin.kanzleisoftware.AESHandlerFactory;
import de.sellelin.kanzleisoftware.Login;
import de.sellelin.kanzleisoftware.ServiceProvider;
import de.brak.bea.application.dto.converter.DateConverterUtil;
import de.brak.bea.application.dto.converter.RecipientConverterUtil;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.application.dto.soap.dto.AddresseeSearchParameterSoapDTO;
import de.brak.bea.application.dto.soap.dto.AddresseeSoapDTO;
import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.AttachmentTypeSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedDataSoapDTO;
import de.brak.bea.application.dto.soap.dto.FolderFilterCriteriaSoapDTO;
import de.brak.bea.application.dto.soap.dto.FolderSoapDTO;
import de.brak.bea.application.dto.soap.dto.IdentitySoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageProcessCardSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageRequestSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.brak.bea.application.dto.soap.dto.ProcessCardStatusSoapDTO;
import de.brak.bea.application.dto.soap.types.BeAServicePortType;
import de.brak.bea.application.dto.soap.types.BeaFault;
import de.brak.bea.application.dto.soap.types.CreateNewMessageRequest;
import de.brak.bea.application.dto.soap.types.CreateNewMessageResponse;
import de.brak.bea.application.dto.soap.types.DeleteMessageRequest;
import de.brak.bea.application.dto.soap.types.DeleteMessageResponse;
import de.brak.bea.application.dto.soap.types.GetAttachmentsRequest;
import de.brak.bea.application.dto.soap.types.GetAttachmentsResponse;
import de.brak.bea.application.dto.soap.types.GetFolderOverviewRequest;
import de.brak.bea.application.dto.soap.types.GetFolderOverviewResponse;
import de.brak.bea.application.dto.soap.types.GetFolderStructureRequest;
import de.brak.bea.application.dto.soap.types.GetFolderStructureResponse;
import de.brak.bea.application.dto.soap.types.GetIdentityDataRequest;
import de.brak.bea.application.dto.soap.types.GetIdentityDataResponse;
import de.brak.bea.application.dto.soap.types.GetMessageJournalRequest;
import de.brak.bea.application.dto.soap.types.GetMessageJournalResponse;
import de.brak.bea.application.dto.soap.types.GetPostboxJournalRequest;
import de.brak.bea.application.dto.soap.types.GetPostboxJournalResponse;
import de.brak.bea.application.dto.soap.types.LogoutUserRequest;
import de.brak.bea.application.dto.soap.types.LookupAddresseeRequest;
import de.brak.bea.application.dto.soap.types.LookupAddresseeResponse;
import de.brak.bea.application.dto.soap.types.MoveMessageToFolderRequest;
import de.brak.bea.application.dto.soap.types.MoveMessageToFolderResponse;
import de.brak.bea.application.dto.soap.types.MoveMessageToTrashRequest;
import de.brak.bea.application.dto.soap.types.MoveMessageToTrashResponse;
import de.brak.bea.application.dto.soap.types.SaveMessageRequest;
import de.brak.bea.application.dto.soap.types.SearchAddresseeRequest;
import de.brak.bea.application.dto.soap.types.SearchAddresseeResponse;
import de.brak.bea.application.dto.soap.types.SendMessageRequest;
import de.brak.bea.application.dto.soap.types.SendMessageResponse;
import de.governikus.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.governikus.bea.beaToolkit.crypto.handler.AESHandler;
import de.governikus.bea.beaToolkit.util.SizeConvertUtil;
import de.governikus.bea.kswtoolkit.KSWToolkit;
import de.governikus.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.governikus.bea.kswtoolkit.payload.DecryptMessagePayload;
import de.governikus.bea.kswtoolkit.payload.EncryptMessagePayload;
import de.governikus.bea.kswtoolkit.payload.MessageKSWDTO;
import de.governikus.bea.kswtoolkit.utils.CryptoService;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.io.FileUtils;

public class KSWBeaClient {

  /**
   * Result holder for ReadProcessCard. Its fields start as empty strings, a null exception, false
   * and the MyCalendar undefined date, and ReadProcessCard overwrites only those it can fill for
   * the card it found.
   */
  public static class ProcessCardParam {
    public String return_code = "";
    public String return_value = "";
    public String osci_message_id = "";
    public String reciepient_display_name = "";
    public Date osci_zugegangen = MyCalendar.Undefined().GetDate();
    public String process_card = "";
    public String error = "";
    public Throwable exception = null;
    public boolean osci = false;
    public String process_card_status = "";
    public String egvp_status = "";
    public String transmission_status = "";

    /**
     * Both SetError overloads return this, so a caller can create, flag and return the object in
     * one expression; either one alone makes IsError true.
     */
    public ProcessCardParam SetError(Throwable e) {
      this.exception = e;
      return this;
    }

    public ProcessCardParam SetError(String err) {
      this.error = err;
      return this;
    }

    public String GetProcessCardText() {
      return this.process_card;
    }

    /**
     * Builds a multi-line delivery report: the status word comes from IsOSCI_Ok, the receipt date
     * is formatted by StringHelper.datum_zeit_lang, and the raw process card text is appended
     * after a blank line.
     */
    public String GetZustellText() {
      var ok_value = IsOSCI_Ok() ? "Kein Fehler" : "Fehler";
      return "Empfänger:    " + this.reciepient_display_name + "\n" + "Status:       " + ok_value + " (" + this.return_code
          + ")\n" + "Zugegangen:   "
          + StringHelper.datum_zeit_lang(this.osci_zugegangen) + "\n" + "OSCI ID:      " + this.osci_message_id + "\n"
          + "Meldungstext: " + this.return_value + "\n"
          + "\n" + this.process_card;
    }

    /**
     * Only the exact return code "0800" counts as success; the empty default, as left by an absent
     * or undecrypted card, counts as failure.
     */
    public boolean IsOSCI_Ok() {
      return "0800".equals(this.return_code);
    }

    // Nur beA 2 beA ODER OSCI mit erfolgreichem Status
    public boolean IsOkOrNoOSCI() {
      // Worked cases: a beA-to-beA message (osci false, no error) gives true; an OSCI message with
      // code 0800 gives true; an ABSENT card sets the error text and gives false even though osci
      // is true.
      if (IsError() == true) {
        return false;
      }

      // Wenn OSCI, dann muss der Return-Code OK
      return IsOSCI_Ok() || !IsOSCI();
    }

    /**
     * An error is either a stored Throwable or a non-empty error text; ReadProcessCard only ever
     * sets the text, for ABSENT and other undecrypted statuses.
     */
    public boolean IsError() {
      return exception != null || !StringHelper.IsEmpty(error);
    }

    public boolean IsOSCI() {
      return osci;
    }
  }

  /**
   * Session state filled by Login and cleared by Reset. The service and toolkit helpers share the
   * same SessionUtil, and most calls dereference these fields without a check, so Login must
   * succeed first.
   */
  ServiceUtil m_service_util = null;
  SessionUtil m_session_util = null;
  KSWToolkitUtil m_ksw_toolkit_util = null;
  KSWSafeId m_safe_id = null;

  public void Login(String wsdl_server, File certificate_file, String passwort_string) throws Exception {
    BeaCertHelper.InitProperties();

    Login login = null;
    char[] passwort = passwort_string.toCharArray();
    // Order matters: the port is registered with the toolkit before Login is constructed, the AES
    // handler is derived from that Login, and the safe ID is read from its login response last.
    try {
      BeAServicePortType beAPortType = ServiceProvider.getBeAPort(wsdl_server);
      // The communicator is set on the KSWToolkit instance returned by getInstance, the same
      // instance SendMessage and CreateKSWMessage later use for encryption and decryption.
      KSWToolkit.getInstance().setCommunicator(new KSWCommunicatorImplZenlatro(beAPortType));
      login = new Login(passwort, certificate_file, beAPortType);
      m_session_util = new SessionUtil();
      m_session_util.setBeAPortType(beAPortType);
      m_session_util.setLogin(login);
      m_session_util.setAESHandler(new AESHandlerFactory(login).getAESHandler());
      m_service_util = new ServiceUtil(m_session_util);
      m_ksw_toolkit_util = new KSWToolkitUtil(m_session_util);
      // This safe ID is the default postbox for folder, journal, identity, recipient and
      // new-message calls.
      m_safe_id = new KSWSafeId(GetLogin().getLoginUserResponse().getSessionKey().getSafeId());
    } catch (Exception e) {
      Reset();
      throw e;
    }
  }

  public void Logout() throws BeaFault {
    // The early return for a client that never logged in still runs the finally block, and Reset
    // also runs when logoutUser throws a BeaFault, so local state is dropped even if the server
    // call fails.
    try {
      // War nicht eingeloggt
      if (m_session_util == null) {
        return;
      }

      LogoutUserRequest logoutUserRequest = new LogoutUserRequest();
      logoutUserRequest.setSessionId(m_session_util.getLogin().getSessionId());
      m_session_util.getBeAPortType().logoutUser(logoutUserRequest);
    } finally {
      // Alles zurücksetzen
      Reset();
    }
  }

  public void Reset() {
    m_session_util = null;
    m_service_util = null;
    m_ksw_toolkit_util = null;
    m_safe_id = null;
  }

  /**
   * Looks up identity data for any safe ID under the current session; unlike the no-argument
   * overload it has no logged-in check.
   */
  public IdentitySoapDTO GetIdentity(KSWSafeId safe_id) throws BeaFault {
    var getIdentityDataRequest = new GetIdentityDataRequest();
    getIdentityDataRequest.setSafeId(safe_id.GetSafeIDText());
    getIdentityDataRequest.setSessionId(GetLogin().getSessionId());

    GetIdentityDataResponse identity_response = GetBeaPortType().getIdentityData(getIdentityDataRequest);
    return identity_response.getIdentity();
  }

  /**
   * Returns null instead of throwing when no session exists, which lets callers probe the login
   * state.
   */
  public IdentitySoapDTO GetIdentity() throws BeaFault {
    if (m_session_util == null) {
      return null;
    }
    return GetIdentity(m_safe_id);
  }

  /**
   * Fetches the folder structure of the logged-in postbox; GetFolder calls this on every lookup,
   * so each MoveMessageToFolder costs an extra round trip.
   */
  public GetFolderStructureResponse GetFolderList() throws BeaFault {
    GetFolderStructureRequest getFolderStructureRequest = new GetFolderStructureRequest();
    getFolderStructureRequest.setPostboxSafeId(m_safe_id.GetSafeIDText());
    getFolderStructureRequest.setSessionId(GetLogin().getSessionId());

    return GetBeaPortType().getFolderStructure(getFolderStructureRequest);
  }

  public KSWSafeId GetLoginUserSafeID() {
    return m_safe_id;
  }

  private BeAServicePortType GetBeaPortType() {
    return m_session_util.getBeAPortType();
  }

  private Login GetLogin() {
    return m_session_util.getLogin();
  }

  public GetFolderOverviewResponse GetFolderOverview(FolderSoapDTO inbox) throws BeaFault {

    GetFolderOverviewRequest getFolderOverviewRequest = new GetFolderOverviewRequest();
    getFolderOverviewRequest.setFolderId(inbox.getId());
    getFolderOverviewRequest.setSessionId(GetLogin().getSessionId());

    return GetBeaPortType().getFolderOverview(getFolderOverviewRequest);
  }

  /**
   * Same as the one-argument overload, but the request carries a filter with the received-from
   * criterion set to von_date; converting the date to an XMLGregorianCalendar can throw
   * DatatypeConfigurationException before any server call.
   */
  public GetFolderOverviewResponse GetFolderOverview(FolderSoapDTO inbox, Date von_date)
      throws BeaFault, DatatypeConfigurationException {

    XMLGregorianCalendar von_xml_date = DateConverterUtil.convertToXMLDate(von_date);
    FolderFilterCriteriaSoapDTO filter_criteria = new FolderFilterCriteriaSoapDTO();
    filter_criteria.setZugegangenFrom(von_xml_date);

    GetFolderOverviewRequest getFolderOverviewRequest = new GetFolderOverviewRequest();
    getFolderOverviewRequest.setFolderId(inbox.getId());
    getFolderOverviewRequest.setFilterCriteria(filter_criteria);
    getFolderOverviewRequest.setSessionId(GetLogin().getSessionId());

    return GetBeaPortType().getFolderOverview(getFolderOverviewRequest);
  }

  /**
   * Linear search over the postbox's folder list by exact, case-sensitive name; the first match
   * wins, and a name with no match, for example 'Archiv' in a postbox without such a folder,
   * raises a BeaFault naming it.
   */
  private FolderSoapDTO GetFolder(String folder_name) throws BeaFault {
    GetFolderStructureResponse folder_list = GetFolderList();
    for (var folder : folder_list.getPostbox().getFolder()) {
      if (folder_name.equals(folder.getName())) {
        return folder;
      }
    }

    throw new BeaFault(
        StringHelper.Format("beA Postbox enthält keinen Ordner mit dem Namen '%s'", folder_name));
  }

  /**
   * The result is the messageMoved flag of the server response.
   */
  public boolean MoveMessageToTrash(Long message_id) throws BeaFault {
    MoveMessageToTrashRequest messageToTrashRequest = new MoveMessageToTrashRequest();
    messageToTrashRequest.setMessageId(message_id);
    messageToTrashRequest.setSessionId(GetLogin().getSessionId());
    MoveMessageToTrashResponse move_response = GetBeaPortType().moveMessageToTrash(messageToTrashRequest);
    return move_response.isMessageMoved();
  }

  /**
   * Resolves the folder name to its ID first, so an unknown name throws BeaFault before any move
   * request is sent.
   */
  public boolean MoveMessageToFolder(Long message_id, String folder_name) throws BeaFault {
    FolderSoapDTO folder = GetFolder(folder_name);

    MoveMessageToFolderRequest messageToFolderRequest = new MoveMessageToFolderRequest();
    messageToFolderRequest.setFolderId(folder.getId());
    messageToFolderRequest.setMessageId(message_id);
    messageToFolderRequest.setSessionId(GetLogin().getSessionId());
    MoveMessageToFolderResponse move_response = GetBeaPortType().moveMessageToFolder(messageToFolderRequest);

    return move_response.isMessageMoved();
  }

  /**
   * The result is the messageDeleted flag of the server response.
   */
  public boolean DeleteMessage(Long message_delete_id) throws BeaFault {
    DeleteMessageRequest deleteMessageRequest = new DeleteMessageRequest();
    deleteMessageRequest.setMessageId(message_delete_id);
    deleteMessageRequest.setSessionId(GetLogin().getSessionId());

    DeleteMessageResponse delete_response = GetBeaPortType().deleteMessage(deleteMessageRequest);

    return delete_response.isMessageDeleted();
  }

  /**
   * Delegates to ServiceUtil, which shares this client's SessionUtil.
   */
  public MessageResponseSoapDTO GetMessage(long message_id) throws BeaFault {
    return m_service_util.getMessage(message_id);
  }

  /**
   * Decrypts the given server message into its KanzleiMessage content with the toolkit helper
   * built on the same session.
   */
  public KanzleiMessage GetKanzleiMessage(MessageResponseSoapDTO message) throws KSWToolkitException {
    return m_ksw_toolkit_util.decryptMessage(message);

  }

  /**
   * Requests attachments with fetchData true so the DTOs carry their payloads, which are still
   * encrypted; pass each one to ReadAttachment to get plain bytes.
   */
  public List<AttachmentSoapDTO> GetAttachmentDTOsWithData(MessageResponseSoapDTO message) throws Exception {
    var getAttachmentsRequest = new GetAttachmentsRequest();
    getAttachmentsRequest.setSessionId(GetLogin().getSessionId());
    getAttachmentsRequest.setMessageId(message.getMessageId());
    getAttachmentsRequest.setFetchData(true);
    GetAttachmentsResponse attachmentsResponse = GetBeaPortType().getAttachments(getAttachmentsRequest);
    return attachmentsResponse.getAttachment();
  }

  /**
   * Decrypts the message key with the session's AES handler and hands it to decryptAttachment,
   * which works on the DTO itself rather than returning a result; the bytes then read back from
   * that DTO's encrypted-data field are written to dest_file.
   */
  public void ReadAttachment(MessageResponseSoapDTO message, AttachmentSoapDTO attachmentSoapDTO, File dest_file)
      throws Exception {
    byte[] messageKey = m_ksw_toolkit_util.decryptMessageKey(message, GetAESHandler());
    CryptoService.cryptoService.decryptAttachment(messageKey, attachmentSoapDTO);
    byte[] decryptedData = attachmentSoapDTO.getEncryptedData().getValue();

    // Commons IO creates missing parent directories and overwrites an existing file.
    FileUtils.writeByteArrayToFile(dest_file, decryptedData);
  }

  /**
   * Writes each attachment to its own unique file in the configured temp directory, named from
   * "attachment." plus the suffix of the attachment reference; a reference like 'Klage.pdf' gives
   * a name based on attachment.pdf. The list keeps the server's order, and the message key is
   * decrypted again for each attachment.
   */
  public List<File> GetAttachments(MessageResponseSoapDTO message) throws Exception {
    List<File> file_list = new LinkedList<File>();
    var getAttachmentsRequest = new GetAttachmentsRequest();
    getAttachmentsRequest.setSessionId(GetLogin().getSessionId());
    getAttachmentsRequest.setMessageId(message.getMessageId());
    getAttachmentsRequest.setFetchData(true);
    GetAttachmentsResponse attachmentsResponse = GetBeaPortType().getAttachments(getAttachmentsRequest);
    List<AttachmentSoapDTO> attachment_dto_list = attachmentsResponse.getAttachment();

    // An exception on any attachment aborts the loop, and the files already written are not
    // returned to the caller.
    for (AttachmentSoapDTO attachmentSoapDTO : attachment_dto_list) {
      var suffix = BasicFileHelper.GetSuffix(attachmentSoapDTO.getReference());
      File temp_file = BasicFileHelper.GetUniqueFile(Config.GetTempDir(), "attachment." + suffix);
      ReadAttachment(message, attachmentSoapDTO, temp_file);
      file_list.add(temp_file);
    }
    return file_list;
  }

  public SearchAddresseeResponse GetSearchAddressee(String nachname, String vorname, String plz, String ort,
      BeaHelper.IdentType type) throws BeaFault {
    // Name and first name are always set, whatever their values.
    var searchAddresseeSoapDTO = new AddresseeSearchParameterSoapDTO();
    searchAddresseeSoapDTO.setFirstName(vorname);
    searchAddresseeSoapDTO.setName(nachname);

    // Postal code and city are only added when non-empty, so an empty string leaves that criterion
    // out of the search; a null plz or ort throws a NullPointerException here.
    if (!plz.isEmpty()) {
      searchAddresseeSoapDTO.setPostalCode(plz);
    }

    if (!ort.isEmpty()) {
      searchAddresseeSoapDTO.setCity(ort);
    }

    var searchAddresseeRequest = new SearchAddresseeRequest();
    searchAddresseeRequest.setAddresseeSearchParameter(searchAddresseeSoapDTO);
    searchAddresseeRequest.setSessionId(GetLogin().getSessionId());

    return GetBeaPortType().searchAddressee(searchAddresseeRequest);
  }

  /**
   * Resolves a safe ID to its addressee record through a lookup request.
   */
  public AddresseeSoapDTO GetRecipientFromSafeID(KSWSafeId safe_id) throws BeaFault {

    var lookupAddresseeRequest = new LookupAddresseeRequest();
    lookupAddresseeRequest.setSafeId(safe_id.GetSafeIDText());
    lookupAddresseeRequest.setSessionId(GetLogin().getSessionId());

    LookupAddresseeResponse lookupAddresseeResponse = GetBeaPortType().lookupAddressee(lookupAddresseeRequest);
    return lookupAddresseeResponse.getAddressee();
  }

  /**
   * Builds a RecipientDTO for the client's own postbox: the addressee lookup result is converted,
   * then its certificate is fetched separately through ServiceUtil and attached.
   */
  public RecipientDTO GetRecipientFromPostfach() throws BeaFault {
    AddresseeSoapDTO recipient_soap = GetRecipientFromSafeID(m_safe_id);
    RecipientDTO dto = RecipientConverterUtil.convertToDTO(recipient_soap);
    dto.setCertificate(m_service_util.lookupAddresseeCertificate(m_safe_id.GetSafeIDText()));
    return dto;
  }

  /**
   * Both dates are converted before the request is built, so a conversion error occurs before any
   * server call; the journal is limited to message_id and the from/until range.
   */
  public GetMessageJournalResponse GetMessageJournalList(Date start_date, Date end_date, long message_id)
      throws Exception {
    XMLGregorianCalendar from = DateConverterUtil.convertToXMLDate(start_date);
    XMLGregorianCalendar until = DateConverterUtil.convertToXMLDate(end_date);

    GetMessageJournalRequest getMessageJournalRequest = new GetMessageJournalRequest();
    getMessageJournalRequest.setMessageId(message_id);
    getMessageJournalRequest.setSessionId(GetLogin().getSessionId());
    getMessageJournalRequest.setFrom(from);
    getMessageJournalRequest.setUntil(until);

    return GetBeaPortType().getMessageJournal(getMessageJournalRequest);
  }

  /**
   * Same range handling as GetMessageJournalList, but for the whole postbox of the logged-in safe
   * ID.
   */
  public GetPostboxJournalResponse GetPostboxJournalList(Date start_date, Date end_date) throws Exception {
    XMLGregorianCalendar from = DateConverterUtil.convertToXMLDate(start_date);
    XMLGregorianCalendar until = DateConverterUtil.convertToXMLDate(end_date);

    GetPostboxJournalRequest getPostboxJournalRequest = new GetPostboxJournalRequest();
    getPostboxJournalRequest.setPostboxSafeId(m_safe_id.GetSafeIDText());
    getPostboxJournalRequest.setSessionId(GetLogin().getSessionId());
    getPostboxJournalRequest.setFrom(from);
    getPostboxJournalRequest.setUntil(until);

    return GetBeaPortType().getPostboxJournal(getPostboxJournalRequest);
  }

  /**
   * Expects the decrypted message and KanzleiMessage from CreateKSWMessage and attachments from
   * CreateAttachmentSoapDTO. The toolkit turns them into an encrypted request DTO, which is saved
   * first. The send request carries only the saved DTO's message ID and no content, so the content
   * reaches the server only through the save, which must come before the send.
   */
  public boolean SendMessage(MessageResponseSoapDTO decryptedMessage, KanzleiMessage kanzleiMessage,
      List<AttachmentSoapDTO> attachments) throws BeaFault, KSWToolkitException {
    // Payload für die Verschlüsselung der Nachricht vorbereiten
    EncryptMessagePayload encryptMessagePayload = new EncryptMessagePayload();
    encryptMessagePayload.setSessionID(GetLogin().getSessionId());
    encryptMessagePayload.setAesHandler(GetAESHandler());
    encryptMessagePayload.setKanzleiMessage(kanzleiMessage);
    encryptMessagePayload.setMessage(new MessageKSWDTO(decryptedMessage, attachments));

    // Verschlüsselte Nachricht mit dem Toolkit erzeugen lassen.
    MessageRequestSoapDTO saveMessageSoapDTO = KSWToolkit.getInstance().encryptMessage(encryptMessagePayload);

    // Nachricht der Anwendung verschlüsselt im beA Server speichern.
    SaveMessageRequest saveMessageRequest = new SaveMessageRequest();
    saveMessageRequest.setSessionId(GetLogin().getSessionId());
    saveMessageRequest.setMessage(saveMessageSoapDTO);
    GetBeaPortType().saveMessage(saveMessageRequest);

    // Gespeicherte Nachricht an beA Server zu senden.
    SendMessageRequest sendMessageRequest = new SendMessageRequest();
    sendMessageRequest.setMessageId(saveMessageSoapDTO.getMessageId());
    sendMessageRequest.setSessionId(GetLogin().getSessionId());
    SendMessageResponse sendMessageResponse = GetBeaPortType().sendMessage(sendMessageRequest);

    // The result is the messageSent flag of the server response.
    return sendMessageResponse.isMessageSent();
  }

  /**
   * The handler is created once at Login from the Login object; SendMessage, CreateKSWMessage and
   * ReadAttachment use it for message encryption and key decryption.
   */
  public AESHandler GetAESHandler() {
    return m_session_util.getAESHandler();
  }

  /**
   * Starts an outgoing message. The server creates a new message in the logged-in postbox and
   * returns it encrypted, and the toolkit decrypts it. The message is then read back from the
   * payload, so the returned KSWMessage pairs it with its KanzleiMessage for later SendMessage and
   * attachment calls.
   */
  public KSWMessage CreateKSWMessage() throws KSWToolkitException, BeaFault {
    CreateNewMessageRequest createNewMessageRequest = new CreateNewMessageRequest();
    createNewMessageRequest.setSessionId(GetLogin().getSessionId());
    createNewMessageRequest.setPostboxSafeId(m_safe_id.GetSafeIDText());

    // Nachricht aus dem beA Server anlegen und verschlüsselt wiedergeben lassen.
    CreateNewMessageResponse createNewMessageResponse = GetBeaPortType().createNewMessage(createNewMessageRequest);

    // Payload für die Entschlüsselung der verschlüsselten Nachricht vorbereiten.
    DecryptMessagePayload decryptMessagePayload = new DecryptMessagePayload();
    decryptMessagePayload.setSessionID(GetLogin().getSessionId());
    decryptMessagePayload.setAesHandler(GetAESHandler());
    decryptMessagePayload.setMessage(createNewMessageResponse.getMessage());

    // Verschlüsselte Nachricht durch das Toolkit entschlüsseln lassen.
    KanzleiMessage message = KSWToolkit.getInstance().decryptMessage(decryptMessagePayload);
    MessageResponseSoapDTO decryptedMessage = decryptMessagePayload.getMessage();
    return new KSWMessage(decryptedMessage, message);
  }

  /**
   * Builds an encrypted attachment for a message from CreateKSWMessage. The DTO is first filled
   * with the plain file bytes, the sanitised file name and the message's symmetric algorithm;
   * encryptAttachment then works on that same DTO, which is returned. Both size fields are
   * computed from the plain bytes before encryption, so a 2048-byte file gives the same
   * SizeConvertUtil value for both.
   */
  public AttachmentSoapDTO CreateAttachmentSoapDTO(File attachmentFile, String filename, String alias,
      AttachmentTypeSoapDTO type, MessageResponseSoapDTO message) throws IOException, KSWToolkitException {
    // Binärdaten des Anhangs im Klartext laden.
    byte[] attachmentBytes = FileUtils.readFileToByteArray(attachmentFile);

    // Nachrichtenschlüssel aus der erzeugten Nachricht entschlüsseln.
    byte[] messageKey = m_ksw_toolkit_util.decryptMessageKey(message);

    // Verwendeter Verschlüsselungsalgorithms für die Nachricht zur
    // Wiederverwendung beim Anhang übernehmen.
    final String symmetric_encryption_algorithm = message.getSymEncAlgorithm();

    // Attachment DTO erstellen.
    AttachmentSoapDTO attachment = new AttachmentSoapDTO().withReference(BeaNameHelper.GetValidBeaFileName(filename))
        .withAlias(alias)
        .withType(type)
        .withSizeKB(SizeConvertUtil.getFileSizeInKB(attachmentFile.length()).longValue())
        .withSizeEncryptedKB(SizeConvertUtil.getFileSizeInKB(attachmentBytes.length).longValue())
        .withEncryptedData(new EncryptedDataSoapDTO().withValue(attachmentBytes))
        .withSymEncAlgorithm(symmetric_encryption_algorithm);

    String sessionId = m_session_util.getSessionId();

    // Anhang verschlüsseln.
    CryptoService.cryptoService.encryptAttachment(messageKey, attachment, sessionId);

    return attachment;
  }

  /**
   * Convenience overload that uses the file's own name as the alias, while filename still becomes
   * the sanitised reference.
   */
  public AttachmentSoapDTO CreateAttachmentSoapDTO(File attachmentFile, String filename, AttachmentTypeSoapDTO type,
      MessageResponseSoapDTO message) throws IOException, KSWToolkitException {
    return CreateAttachmentSoapDTO(attachmentFile, filename, attachmentFile.getName(), type, message);
  }

  /**
   * Builds the same DTO shape as CreateAttachmentSoapDTO, but the bytes stay unencrypted and the
   * algorithm comes from the KanzleiMessage. It touches no session field, so it does not depend on
   * Login; the encrypted-size and encrypted-data fields then hold plaintext values.
   */
  public AttachmentSoapDTO CreateUnencryptedAttachmentSoapDTO(File attachmentFile,
      String filename, String alias,
      AttachmentTypeSoapDTO type,
      KanzleiMessage message)
      throws IOException {
    // Binärdaten des Anhangs im Klartext laden.
    byte[] attachmentBytes = FileUtils.readFileToByteArray(attachmentFile);

    // Attachment DTO erstellen.
    AttachmentSoapDTO attachment = new AttachmentSoapDTO().withReference(BeaNameHelper.GetValidBeaFileName(filename))
        .withAlias(alias)
        .withType(type)
        .withSizeKB(SizeConvertUtil.getFileSizeInKB(attachmentFile.length()).longValue())
        .withSizeEncryptedKB(
            SizeConvertUtil.getFileSizeInKB(attachmentBytes.length).longValue())
        .withEncryptedData(new EncryptedDataSoapDTO().withValue(attachmentBytes))
        .withSymEncAlgorithm(message.getSymEncAlgorithm());

    return attachment;
  }

  /**
   * Reads the delivery process card of one sent message. Two ServerConfig keys exist for testing
   * error handling, and with PROVOKE_PROCESSCARD_ERROR set the method throws before contacting the
   * server.
   */
  public ProcessCardParam ReadProcessCard(Long message_id) throws Exception {
    if (ServerConfig.GetConfig().IsKey("PROVOKE_PROCESSCARD_MESSAGEID_ERROR")) {
      // Ich nehme ein nicht vorhandenes Element, damit der Server einen Fehler
      // wirft.
      message_id += 14;
    }

    LogHelper.LogDebug("ReadProcessCard START");
    // The service call takes a list, so the single ID is wrapped in a one-element list; only the
    // first returned card is evaluated.
    List<Long> message_id_list = ListHelper.GetList(new Long[] { message_id });

    // SIMULATION VERSCHIEDENER ERROR-SITUATIONEN
    if (ServerConfig.GetConfig().IsKey("PROVOKE_PROCESSCARD_ERROR")) {
      throw new ZenlatroException("Ein provozierter Fehler und wie damit umgehen.");
    }

    List<MessageProcessCardSoapDTO> processCardsFromGetMessage = m_service_util.getProcessCards(message_id_list);
    ProcessCardParam processCardParam = new ProcessCardParam();

    // A non-empty result marks the message as OSCI; each status string defaults to empty when the
    // card does not provide it.
    if (!processCardsFromGetMessage.isEmpty()) {
      MessageProcessCardSoapDTO processCard = processCardsFromGetMessage.get(0);
      processCardParam.process_card_status = processCard.getProcessCardStatus() != null
          ? processCard.getProcessCardStatus().value()
          : "";
      processCardParam.egvp_status = processCard.getEgvpStatus() != null ? processCard.getEgvpStatus().value() : "";
      processCardParam.osci = true;
      // Only a DECRYPTED card fills return code, value, OSCI ID, recipient, receipt date, card
      // text and transmission status; a return code of 0800 then makes IsOSCI_Ok true.
      if (ProcessCardStatusSoapDTO.DECRYPTED.equals(processCard.getProcessCardStatus())) {
        // Das geht auch ohne Unmarshall, da DecryptedProcessCard schon was liefert
        processCardParam.return_code = processCard.getDecryptedProcessCard().getReturnCode();
        processCardParam.return_value = processCard.getDecryptedProcessCard().getReturnValue();
        processCardParam.osci_message_id = processCard.getDecryptedProcessCard().getOsciMessageId();
        processCardParam.reciepient_display_name = processCard.getDecryptedProcessCard().getRecipientDisplayName();
        processCardParam.osci_zugegangen = DateConverterUtil
            .convertToDate(processCard.getDecryptedProcessCard().getZugegangen());
        processCardParam.process_card = processCard.getDecryptedProcessCard().getIntermediaryProcessCard();
        processCardParam.transmission_status = processCard.getDecryptedProcessCard().getTransmissionStatus() != null
            ? processCard.getDecryptedProcessCard().getTransmissionStatus().value()
            : "";
        if (LogHelper.IsLog2()) {
          LogHelper.LogDebug("MESSAGE:" + message_id + ": Found DECRYPTED process card");
          LogHelper.LogDebug(": Return code is " + processCardParam.return_code);
          LogHelper.LogDebug(": Return value is " + processCardParam.return_value);
          LogHelper.LogDebug(": Recipient is " + processCardParam.reciepient_display_name);
          LogHelper.LogDebug(": OSCI id is " + processCardParam.osci_message_id);
          LogHelper.LogDebug(": Transmission status is " + processCardParam.transmission_status);
        }
      } else if (ProcessCardStatusSoapDTO.ABSENT.equals(processCard.getProcessCardStatus())) {
        processCardParam.error = "ProcessCard status is ABSENT - Intermediär antwortet nicht. Bitte später erneut abrufen (empfohlen: nach 5+ Minuten).";
        if (LogHelper.IsLog2()) {
          LogHelper.LogDebug("MESSAGE:" + message_id + ": ProcessCard status is ABSENT");
        }
      } else {
        processCardParam.error = "ProcessCard status: " + processCardParam.process_card_status;
        if (LogHelper.IsLog2()) {
          LogHelper.LogDebug("MESSAGE:" + message_id + ": ProcessCard status is "
              + processCardParam.process_card_status);
        }
      }
    } else {
      // No card at all is treated as a beA-to-beA message: osci is false and no error is set, so
      // IsOkOrNoOSCI returns true.
      processCardParam.osci = false;
      if (LogHelper.IsLog2()) {
        LogHelper.LogDebug("MESSAGE:" + message_id + ": No ProcessCard (beA2beA message)");
      }
    }

    LogHelper.LogDebug("ReadProcessCard END");
    return processCardParam;
  }

}

/*
 * Runs signing, encryption and decryption through the KSWToolkit singleton for one session. The
 * constructor copies the session ID and AES handler from a SessionUtil, and every payload built
 * here carries those two values plus the message, attachment or folder overview. The constructor
 * also stores the new object in a static field, so the most recent wrapper replaces any earlier
 * one there. Both public encrypt variants use one private method; the lookup variant first
 * overwrites each addressee's certificate through ServiceUtil, while the other uses the
 * certificates already on the recipients.
 */
package de.zenlatro.bea.KSWUtil;

import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedDataSoapDTO;
import de.brak.bea.application.dto.soap.dto.FolderOverviewSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageRequestSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.brak.bea.application.dto.soap.types.BeaFault;
import de.governikus.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.governikus.bea.beaToolkit.crypto.handler.AESHandler;
import de.governikus.bea.kswtoolkit.KSWToolkit;
import de.governikus.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.governikus.bea.kswtoolkit.payload.AttachmentPayload;
import de.governikus.bea.kswtoolkit.payload.DecryptFolderOverviewPayload;
import de.governikus.bea.kswtoolkit.payload.DecryptMessagePayload;
import de.governikus.bea.kswtoolkit.payload.EncryptMessagePayload;
import de.governikus.bea.kswtoolkit.payload.MessageKSWDTO;
import de.governikus.bea.kswtoolkit.utils.CryptoService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KSWToolkitUtil {
    /**
     * Session ID and AES handler are read once at construction and reused by every payload, so a
     * different session needs a new instance.
     */
    private final String sessionId;
    private final AESHandler aesHandler;

    /**
     * Overwritten by each constructor call, so it holds only the most recently built wrapper.
     */
    private static KSWToolkitUtil instance;


    /**
     * Package-private, so only code in this package can create a wrapper.
     */
    KSWToolkitUtil(SessionUtil session_util)
    {
        this.sessionId = session_util.getSessionId();
        this.aesHandler = session_util.getAESHandler();
        // Publishing here means a second construction silently replaces the first in the static
        // field.
        KSWToolkitUtil.instance = this;
    }


    /**
     *
     * signs an attachment against this Answer of an Message Payload
     * @param message the answer of getMessage
     * @param attachment the attachement to sign
     */
    public File signAttachment(MessageResponseSoapDTO message, AttachmentSoapDTO attachment) throws KSWToolkitException {
        // The shared helper attaches this instance's session ID and handler to the payload.
        AttachmentPayload attachmentPayload = createAttachmentPayload(message, attachment);

        // The toolkit returns a list of files and only the first is passed back; an empty list
        // makes get(0) throw IndexOutOfBoundsException.
        return KSWToolkit
                .getInstance()
                .signAttachment(attachmentPayload)
                .get(0);
    }


    /**
     * decrypt messages from eBO - from answer of getMessageList
     * @param message  full message of soapDTO answer of getMessageRequest
     */
    public KanzleiMessage decryptMessage(MessageResponseSoapDTO message) throws KSWToolkitException {
        // Built fresh on each call, so payloads are never shared between calls.
        DecryptMessagePayload decryptMessagePayload = new DecryptMessagePayload();

        decryptMessagePayload.setSessionID(sessionId);
        decryptMessagePayload.setAesHandler(aesHandler);
        decryptMessagePayload.setMessage(message);

        return KSWToolkit
                .getInstance()
                .decryptMessage(decryptMessagePayload);
    }

    public MessageRequestSoapDTO encryptMessage(MessageResponseSoapDTO message, List<AttachmentSoapDTO> lorsaRexAttachment, KanzleiMessage kanzleiMessage) throws KSWToolkitException, BeaFault {
        // Add certificates required
        for (RecipientDTO recipient : kanzleiMessage.getMetaData().getAddressee()) {
            recipient.setCertificate(ServiceUtil.getInstance().lookupAddresseeCertificate(recipient.getSafeId()));
        }
        return encryptMessageInternal(message, lorsaRexAttachment, kanzleiMessage);
    }

    /**
     * Skips the certificate lookup, so every addressee must already carry a certificate when this
     * is called.
     */
    public MessageRequestSoapDTO encryptMessageWithoutLookUp(MessageResponseSoapDTO message, List<AttachmentSoapDTO> lorsaRexAttachment, KanzleiMessage kanzleiMessage) throws KSWToolkitException {
            return encryptMessageInternal(message, lorsaRexAttachment, kanzleiMessage);
        }


    /**
     * The single encryption path behind both public variants; it does no certificate handling of
     * its own.
     */
    private MessageRequestSoapDTO encryptMessageInternal(MessageResponseSoapDTO message, List<AttachmentSoapDTO> lorsaRexAttachment, KanzleiMessage kanzleiMessage) throws KSWToolkitException {

        EncryptMessagePayload encryptMessagePayload = new EncryptMessagePayload();

        encryptMessagePayload.setSessionID(sessionId);
        encryptMessagePayload.setAesHandler(aesHandler);
        encryptMessagePayload.setKanzleiMessage(kanzleiMessage);
        // The LorsaRex attachment list may be null, as the two-argument encryptMessage passes it.
        encryptMessagePayload.setMessage(new MessageKSWDTO(message, lorsaRexAttachment));

        return KSWToolkit
                .getInstance()
                .encryptMessage(encryptMessagePayload);
    }

    public MessageRequestSoapDTO encryptMessage(MessageResponseSoapDTO message, KanzleiMessage kanzleiMessage) throws KSWToolkitException, BeaFault {
        // Passes null for the LorsaRex attachments and still performs the certificate lookup.
        return encryptMessage(message, null, kanzleiMessage);
    }


    /**
     * Decrypts a whole folder overview in one toolkit call and returns the toolkit's list
     * unchanged.
     */
    public List<KanzleiMessage> decryptFolderOverview(FolderOverviewSoapDTO folderOverview) throws KSWToolkitException {
        DecryptFolderOverviewPayload decryptFolderOverviewPayload = new DecryptFolderOverviewPayload();

        decryptFolderOverviewPayload.setSessionID(sessionId);
        decryptFolderOverviewPayload.setAesHandler(aesHandler);
        decryptFolderOverviewPayload.setFolderOverview(folderOverview);

        return KSWToolkit
                .getInstance()
                .decryptfolderOverview(decryptFolderOverviewPayload);
    }


    /**
     * Unlike signAttachment, the toolkit returns a single file here, so no list indexing is
     * needed.
     */
    public File decryptAttachment(MessageResponseSoapDTO message, AttachmentSoapDTO attachment) throws KSWToolkitException {
        AttachmentPayload attachmentPayload = createAttachmentPayload(message, attachment);

        return KSWToolkit
                .getInstance()
                .decryptAttachment(attachmentPayload);
    }

    /**
     * Decrypts one attachment at a time in list order, so the result lines up index by index with
     * the input. An empty list gives an empty result, and the first failure throws and drops the
     * files already collected.
     */
    public List<File> decryptAttachments(MessageResponseSoapDTO message, List<AttachmentSoapDTO> attachments) throws KSWToolkitException {
        List<File> decryptedAttachments = new ArrayList<>();

        for (final AttachmentSoapDTO attachment : attachments) {
            decryptedAttachments.add(decryptAttachment(message, attachment));
        }

        return decryptedAttachments;
    }

    /**
     * Uses only the first encrypted object and its first key info; if either list is empty, this
     * throws IndexOutOfBoundsException. The key is unwrapped with this instance's handler and the
     * message's symmetric algorithm.
     */
    public byte [] decryptMessageKey(MessageResponseSoapDTO message) throws IOException {
        EncryptedDataSoapDTO encryptedMessageKey = message.getEncryptedObject().get(0).getEncKeyInfo().get(0).getEncKey();
        return CryptoService.cryptoService.decryptMessageKey(getAesHandler(), encryptedMessageKey, message.getSymEncAlgorithm());
    }

    /**
     * Same lookup as the overload above, but with a handler supplied by the caller instead of this
     * session's handler.
     */
    public byte [] decryptMessageKey(MessageResponseSoapDTO message, AESHandler aesHandler) throws IOException {
        EncryptedDataSoapDTO encryptedMessageKey = message.getEncryptedObject().get(0).getEncKeyInfo().get(0).getEncKey();
        return CryptoService.cryptoService.decryptMessageKey(aesHandler, encryptedMessageKey, message.getSymEncAlgorithm());
    }

    /**
     * Collects the four fields that both attachment operations need.
     */
    private AttachmentPayload createAttachmentPayload(MessageResponseSoapDTO message, AttachmentSoapDTO attachment) {
        AttachmentPayload attachmentPayload = new AttachmentPayload();

        attachmentPayload.setSessionID(sessionId);
        attachmentPayload.setAesHandler(aesHandler);
        attachmentPayload.setAttachment(attachment);
        attachmentPayload.setMessage(message);
        return attachmentPayload;
    }

    public AESHandler getAesHandler() {
        return aesHandler;
    }

}

// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.soap.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MessageRequestSoapDTO")
/** A draft as the toolkit encrypted it for saving: content and keys encrypted, routing data plain. */
public class MessageRequestSoapDTO {
    private Long messageId;
    private String postboxSafeId;
    private String symEncAlgorithm;
    /** The encrypted content with one key info for each addressee and one for the sender. */
    private final List<EncryptedObjectSoapDTO> encryptedObject = new ArrayList<>();
    private final List<String> addresseeSafeId = new ArrayList<>();
    /** The structure data set attachments, encrypted with the message key. */
    private final List<AttachmentSoapDTO> lorsaRexAttachment = new ArrayList<>();
    /** The metadata of the attachments saved before. */
    private final List<AttachmentSoapDTO> attachmentMetadata = new ArrayList<>();
}

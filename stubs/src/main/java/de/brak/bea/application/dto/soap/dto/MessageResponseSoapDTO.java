// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.soap.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MessageResponseSoapDTO")
public class MessageResponseSoapDTO {
    private Long messageId;
    private String symEncAlgorithm;
    private final List<EncryptedObjectSoapDTO> encryptedObject = new ArrayList<>();
    /** The structure data set attachment, with its encrypted content. */
    private final List<AttachmentSoapDTO> lorsaRexAttachment = new ArrayList<>();
    /** The attachments' metadata (reference, alias, type, sizes). */
    private final List<AttachmentSoapDTO> attachmentMetadata = new ArrayList<>();
    /** When the message arrived (sent, for the sender's copy); null in a draft. */
    private XMLGregorianCalendar received;
}

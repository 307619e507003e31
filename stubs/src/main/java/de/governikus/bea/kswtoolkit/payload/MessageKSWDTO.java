// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.kswtoolkit.payload;

import java.util.List;

import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import lombok.Getter;

/** The message to encrypt with its structure (LorsaRex) attachments; the list may be null. */
@Getter
public class MessageKSWDTO {
    private final MessageResponseSoapDTO message;
    private final List<AttachmentSoapDTO> lorsaRexAttachment;

    public MessageKSWDTO(MessageResponseSoapDTO message, List<AttachmentSoapDTO> lorsaRexAttachment) {
        this.message = message;
        this.lorsaRexAttachment = lorsaRexAttachment;
    }
}

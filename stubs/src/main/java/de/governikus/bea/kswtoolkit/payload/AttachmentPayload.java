// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.kswtoolkit.payload;

import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AttachmentPayload extends SessionPayload {
    private MessageResponseSoapDTO message;
    private AttachmentSoapDTO attachment;
}

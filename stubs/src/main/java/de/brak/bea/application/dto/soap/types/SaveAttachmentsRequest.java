// Stand-in for the beA port types (outside library): only the members this project calls.

package de.brak.bea.application.dto.soap.types;

import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "saveAttachmentsRequest")
@XmlType(name = "SaveAttachmentsRequest")
public class SaveAttachmentsRequest {
    private String sessionId;
    private long messageId;
    private List<AttachmentSoapDTO> attachment;

    public List<AttachmentSoapDTO> getAttachment() {
        if (attachment == null) {
            attachment = new ArrayList<>();
        }
        return attachment;
    }

    public SaveAttachmentsRequest withSessionId(String value) {
        setSessionId(value);
        return this;
    }

    public SaveAttachmentsRequest withMessageId(long value) {
        setMessageId(value);
        return this;
    }

    public SaveAttachmentsRequest withAttachment(Collection<AttachmentSoapDTO> values) {
        if (values != null) {
            getAttachment().addAll(values);
        }
        return this;
    }
}

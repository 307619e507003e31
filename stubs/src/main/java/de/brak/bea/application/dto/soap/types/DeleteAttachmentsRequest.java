// Stand-in for the beA port types (outside library): only the members this project calls.

package de.brak.bea.application.dto.soap.types;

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
@XmlRootElement(name = "deleteAttachmentsRequest")
@XmlType(name = "DeleteAttachmentsRequest")
public class DeleteAttachmentsRequest {
    private String sessionId;
    private long messageId;
    private List<String> attachmentReference;

    public List<String> getAttachmentReference() {
        if (attachmentReference == null) {
            attachmentReference = new ArrayList<>();
        }
        return attachmentReference;
    }

    public DeleteAttachmentsRequest withSessionId(String value) {
        setSessionId(value);
        return this;
    }

    public DeleteAttachmentsRequest withMessageId(long value) {
        setMessageId(value);
        return this;
    }

    public DeleteAttachmentsRequest withAttachmentReference(Collection<String> values) {
        if (values != null) {
            getAttachmentReference().addAll(values);
        }
        return this;
    }
}

// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.soap.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttachmentSoapDTO")
public class AttachmentSoapDTO {
    private String reference;
    private String alias;
    private AttachmentTypeSoapDTO type;
    private Long sizeKB;
    private Long sizeEncryptedKB;
    /** The content: encrypted with the message key, or plain where the caller says so. */
    private EncryptedDataSoapDTO encryptedData;
    private String symEncAlgorithm;

    public AttachmentSoapDTO withReference(String value) {
        reference = value;
        return this;
    }

    public AttachmentSoapDTO withAlias(String value) {
        alias = value;
        return this;
    }

    public AttachmentSoapDTO withType(AttachmentTypeSoapDTO value) {
        type = value;
        return this;
    }

    public AttachmentSoapDTO withSizeKB(long value) {
        sizeKB = value;
        return this;
    }

    public AttachmentSoapDTO withSizeEncryptedKB(long value) {
        sizeEncryptedKB = value;
        return this;
    }

    public AttachmentSoapDTO withEncryptedData(EncryptedDataSoapDTO value) {
        encryptedData = value;
        return this;
    }

    public AttachmentSoapDTO withSymEncAlgorithm(String value) {
        symEncAlgorithm = value;
        return this;
    }
}

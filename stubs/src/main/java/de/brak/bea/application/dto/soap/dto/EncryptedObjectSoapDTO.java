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
@XmlType(name = "EncryptedObjectSoapDTO")
/** Content encrypted with a message key, and that key wrapped for its readers. */
public class EncryptedObjectSoapDTO {
    private final List<EncKeyInfoSoapDTO> encKeyInfo = new ArrayList<>();
    /** Subject, body and metadata of the message, encrypted with the message key (null in a new draft). */
    private EncryptedDataSoapDTO encryptedData;
}

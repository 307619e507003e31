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
@XmlType(name = "MessageOverviewSoapDTO")
public class MessageOverviewSoapDTO {
    private Long messageId;
    private String symEncAlgorithm;
    /** The encrypted content, its key wrapped with the reading session's key. */
    private final List<EncryptedObjectSoapDTO> encryptedObject = new ArrayList<>();
    private XMLGregorianCalendar received;
}

// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.soap.dto;

import javax.xml.datatype.XMLGregorianCalendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DecryptedProcessCardSoapDTO")
public class DecryptedProcessCardSoapDTO {
    private String returnCode;
    private String returnValue;
    private String osciMessageId;
    private String recipientDisplayName;
    private XMLGregorianCalendar zugegangen;
    private String intermediaryProcessCard;
    private TransmissionStatusSoapDTO transmissionStatus;
}

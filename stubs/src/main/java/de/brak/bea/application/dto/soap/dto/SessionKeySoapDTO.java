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
@XmlType(name = "SessionKeySoapDTO")
public class SessionKeySoapDTO {
    /** The safe ID of the user logged in. */
    private String safeId;
    /** The AES session key, encrypted (RSA-OAEP, SHA-256) to the certificate of the token that logged in. */
    private byte[] value;
}

// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.soap.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

/** The identity data of a safe ID (user or postbox owner). */
@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IdentitySoapDTO")
public class IdentitySoapDTO {
    private String safeId;
    private IdentityTypeSoapDTO type;
    private String userName;
    private String title;
    private String name;
    private String familyName;
    private String firstName;
    private String street;
    private String streetNumber;
    private String postalCode;
    private String city;
    private String phone;
    private String fax;
}

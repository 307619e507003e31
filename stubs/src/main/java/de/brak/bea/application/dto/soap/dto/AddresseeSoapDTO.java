// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.soap.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

/** An entry of the address book (search and lookup by safe ID). */
@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddresseeSoapDTO")
public class AddresseeSoapDTO {
    private String safeId;
    private IdentityTypeSoapDTO type;
    private String title;
    private String name;
    private String familyName;
    private String firstName;
    private String street;
    private String streetNumber;
    private String postalCode;
    private String city;
    private String phoneNumber;
    private String fax;
}

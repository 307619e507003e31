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
@XmlType(name = "EncKeyInfoSoapDTO")
public class EncKeyInfoSoapDTO {
    /** The reader the key is wrapped for (a postbox certificate, or the reading session). */
    private String safeId;
    /** A symmetric key, wrapped for one reader. */
    private EncryptedDataSoapDTO encKey;
}

// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.soap.dto;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlEnum
@XmlType(name = "AttachmentTypeSoapDTO")
public enum AttachmentTypeSoapDTO {
    SCHRIFTSATZ, ATTACHMENT, STRUKTURDATENSATZ, EMPTY;
}

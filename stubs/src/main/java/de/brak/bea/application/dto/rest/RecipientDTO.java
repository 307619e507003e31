// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.rest;

import lombok.Getter;
import lombok.Setter;

/** An addressee or the sender of a message, with the certificate the message key is wrapped for. */
@Getter
@Setter
public class RecipientDTO {
    private String safeId;
    private String name;
    private byte[] certificate;
}

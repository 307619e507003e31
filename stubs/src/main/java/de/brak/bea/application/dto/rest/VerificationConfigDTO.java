// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.rest;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VerificationConfigDTO {
    private String serverURL;
    private byte[] serverSignatureCertificate;
}

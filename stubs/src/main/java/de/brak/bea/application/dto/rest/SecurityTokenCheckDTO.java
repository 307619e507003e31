// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.rest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/** Thumbprints of the certificates to check, and the result for each (live collections). */
@Getter
public class SecurityTokenCheckDTO {
    private final List<String> certificateThumbprints = new ArrayList<>();
    private final Map<String, TokenDTO> checkedCertificateThumbprints = new HashMap<>();
}

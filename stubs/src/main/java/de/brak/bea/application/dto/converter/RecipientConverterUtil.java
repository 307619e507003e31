// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.converter;

import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.application.dto.soap.dto.AddresseeSoapDTO;

public final class RecipientConverterUtil {
    private RecipientConverterUtil() {
    }

    /** Safe ID and display name ("first name name", the family name where there is no name); no certificate. */
    public static RecipientDTO convertToDTO(AddresseeSoapDTO addressee) {
        String name = addressee.getName();
        if (name == null || name.isBlank()) {
            name = addressee.getFamilyName();
        }
        String firstName = addressee.getFirstName();
        String display = ((firstName == null ? "" : firstName) + " " + (name == null ? "" : name)).trim();

        RecipientDTO dto = new RecipientDTO();
        dto.setSafeId(addressee.getSafeId());
        dto.setName(display);
        return dto;
    }
}

// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.common;

import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.RecipientDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** The metadata of a message in plain form: sender, addressees, file numbers, eEB and flags. */
@Getter
@Setter
public class MetaData {
    private RecipientDTO sender;
    private List<RecipientDTO> addressee = new ArrayList<>();
    private String referenceNumberSender;
    private String referenceNumberRecipient;
    private Date received;
    private MessageDTO.StructureTypeDTO structureType;
    private Boolean eebAngefordert;
    private String eebId;
    private String eebFremdId;
    private Boolean urgent;
    private Boolean confidential;
    private Boolean checkRequired;
}

// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.beaPayload.kanzleisoftware;

import de.brak.bea.application.dto.common.MetaData;
import lombok.Getter;
import lombok.Setter;

/** A message in plain form, as the toolkit decrypts it from and encrypts it into the SOAP DTOs. */
@Getter
@Setter
public class KanzleiMessage {
    private String subject;
    private String body;
    private String osciSubjectType;
    private String symEncAlgorithm;
    private MetaData metaData = new MetaData();
}

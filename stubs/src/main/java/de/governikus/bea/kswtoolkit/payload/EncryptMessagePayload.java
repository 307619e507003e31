// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.kswtoolkit.payload;

import de.governikus.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EncryptMessagePayload extends SessionPayload {
    private KanzleiMessage kanzleiMessage;
    private MessageKSWDTO message;
}

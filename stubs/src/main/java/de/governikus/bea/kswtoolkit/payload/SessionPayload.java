// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.kswtoolkit.payload;

import de.governikus.bea.beaToolkit.crypto.handler.AESHandler;
import lombok.Getter;
import lombok.Setter;

/** Common part of the payloads: the beA session id and the session key's handler. */
@Getter
@Setter
public abstract class SessionPayload {
    private String sessionID;
    private AESHandler aesHandler;
}

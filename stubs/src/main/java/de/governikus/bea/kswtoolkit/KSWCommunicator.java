// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.kswtoolkit;

import de.brak.bea.application.dto.rest.IdentityDTO;
import de.brak.bea.application.dto.rest.MessageConfigurationDTO;
import de.brak.bea.application.dto.rest.SecurityTokenCheckDTO;
import de.brak.bea.application.dto.rest.VerificationConfigDTO;
import de.governikus.bea.beaToolkit.exceptions.BeaException;

/** The toolkit's way to the beA server, registered by the caller with KSWToolkit.setCommunicator. */
public interface KSWCommunicator {
    byte[] loadCertificate(String safeID, String sessionID) throws BeaException;

    IdentityDTO loadIdentity(String safeID, String sessionID) throws BeaException;

    SecurityTokenCheckDTO checkSecurityTokens(SecurityTokenCheckDTO securityTokenCheck, String sessionID) throws BeaException;

    VerificationConfigDTO loadVerificationConfig(String sessionID) throws BeaException;

    MessageConfigurationDTO loadMessageConfig(String sessionID) throws BeaException;
}

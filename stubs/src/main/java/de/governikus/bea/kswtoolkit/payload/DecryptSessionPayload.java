// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.kswtoolkit.payload;

import java.io.File;

import de.brak.bea.application.dto.soap.dto.SessionKeySoapDTO;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DecryptSessionPayload {
    private SessionKeySoapDTO sessionKey;
    private File keyStoreFile;
    private char[] passwd;
}

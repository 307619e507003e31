// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.kswtoolkit.payload;

import java.io.File;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LoginUserPayload {
    private File keyStoreFile;
    private char[] passwd;
    private String cramEndpoint;
}

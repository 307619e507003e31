// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.kswtoolkit.exceptions;

public class KSWToolkitException extends Exception {
    public KSWToolkitException(String message) {
        super(message);
    }

    public KSWToolkitException(String message, Throwable cause) {
        super(message, cause);
    }
}

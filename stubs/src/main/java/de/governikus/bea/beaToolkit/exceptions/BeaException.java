// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.beaToolkit.exceptions;

public class BeaException extends Exception {
    public BeaException(Throwable cause) {
        super(cause);
    }
}

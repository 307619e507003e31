// Stand-in for the beA port types (outside library): the fault every port operation may throw.

package de.brak.bea.application.dto.soap.types;

import javax.xml.ws.WebFault;

@WebFault(name = "beaFault", targetNamespace = "urn:de:brak:bea:application:dto:soap:types10")
public class BeaFault extends Exception {
    private final BeaFaultDetail faultInfo;

    public BeaFault(String message) {
        this(message, new BeaFaultDetail(message));
    }

    // JAX-WS builds the fault with this constructor when it reads a SOAP fault.
    public BeaFault(String message, BeaFaultDetail faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public BeaFaultDetail getFaultInfo() {
        return faultInfo;
    }
}

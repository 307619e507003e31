// Stand-in for the beA port types (outside library): the detail element of a BeaFault.

package de.brak.bea.application.dto.soap.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "beaFault")
@XmlType(name = "BeaFaultDetail")
public class BeaFaultDetail {
    private String message;

    public BeaFaultDetail() {
    }

    public BeaFaultDetail(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

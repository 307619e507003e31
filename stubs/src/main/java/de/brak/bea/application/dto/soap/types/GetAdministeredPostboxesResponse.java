// Stand-in for the beA port types (outside library): only the members this project calls.

package de.brak.bea.application.dto.soap.types;

import de.brak.bea.application.dto.soap.dto.PostboxSoapDTO;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "getAdministeredPostboxesResponse")
@XmlType(name = "GetAdministeredPostboxesResponse")
public class GetAdministeredPostboxesResponse {
    private List<PostboxSoapDTO> postboxes;

    public List<PostboxSoapDTO> getPostboxes() {
        if (postboxes == null) {
            postboxes = new ArrayList<>();
        }
        return postboxes;
    }
}

// Stand-in for the beA port types (outside library): only the members this project calls.

package de.brak.bea.application.dto.soap.types;

import de.brak.bea.application.dto.soap.dto.PermissionSoapDTO;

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
@XmlRootElement(name = "addUserPermissionRequest")
@XmlType(name = "AddUserPermissionRequest")
public class AddUserPermissionRequest {
    private String sessionId;
    private String postboxSafeId;
    private String identitySafeId;
    private List<PermissionSoapDTO> permissions;

    public List<PermissionSoapDTO> getPermissions() {
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        return permissions;
    }
}

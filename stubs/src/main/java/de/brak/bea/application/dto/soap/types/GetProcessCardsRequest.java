// Stand-in for the beA port types (outside library): only the members this project calls.

package de.brak.bea.application.dto.soap.types;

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
@XmlRootElement(name = "getProcessCardsRequest")
@XmlType(name = "GetProcessCardsRequest")
public class GetProcessCardsRequest {
    private String sessionId;
    private List<Long> messageIds;

    public List<Long> getMessageIds() {
        if (messageIds == null) {
            messageIds = new ArrayList<>();
        }
        return messageIds;
    }
}

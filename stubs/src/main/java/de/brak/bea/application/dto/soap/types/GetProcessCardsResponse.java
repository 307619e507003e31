// Stand-in for the beA port types (outside library): only the members this project calls.

package de.brak.bea.application.dto.soap.types;

import de.brak.bea.application.dto.soap.dto.MessageProcessCardSoapDTO;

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
@XmlRootElement(name = "getProcessCardsResponse")
@XmlType(name = "GetProcessCardsResponse")
public class GetProcessCardsResponse {
    private List<MessageProcessCardSoapDTO> messageProcessCards;

    public List<MessageProcessCardSoapDTO> getMessageProcessCards() {
        if (messageProcessCards == null) {
            messageProcessCards = new ArrayList<>();
        }
        return messageProcessCards;
    }
}

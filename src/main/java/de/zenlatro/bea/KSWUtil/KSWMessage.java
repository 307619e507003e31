/*
 * Holds a SOAP message response together with its KanzleiMessage counterpart. Both are set once by
 * the constructor and read back through the two getters, and either may be null.
 */
package de.zenlatro.bea.KSWUtil;

import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.governikus.bea.beaPayload.kanzleisoftware.KanzleiMessage;

public class KSWMessage {

  MessageResponseSoapDTO m_message_soap_dto = null;
  KanzleiMessage m_kanzlei_message = null;

  public KSWMessage(MessageResponseSoapDTO message_soap, KanzleiMessage kanzlei_message) {
    m_message_soap_dto = message_soap;
    m_kanzlei_message = kanzlei_message;
  }

  public MessageResponseSoapDTO get_message_soap_dto() {
    return m_message_soap_dto;
  }

  public KanzleiMessage get_kanzlei_message() {
    return m_kanzlei_message;
  }
}

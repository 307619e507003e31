/*
 * Implements KSWCommunicator on top of a SOAP service port passed in at construction. Each loading
 * method builds a request from the safe ID and/or session ID, calls the matching port operation
 * and copies the needed response fields into the REST DTO the interface returns. A BeaFault from
 * the port is always wrapped in a BeaException, so callers handle one exception type;
 * loadCertificate and loadIdentity also print the stack trace first. checkSecurityTokens is the
 * one method that makes no remote call.
 */
package de.zenlatro.bea.KSWUtil;

import de.zenlatro.config.local.LogHelper;
import de.brak.bea.application.dto.rest.IdentityDTO;
import de.brak.bea.application.dto.rest.MessageConfigurationDTO;
import de.brak.bea.application.dto.rest.SecurityTokenCheckDTO;
import de.brak.bea.application.dto.rest.TokenDTO;
import de.brak.bea.application.dto.rest.VerificationConfigDTO;
import de.brak.bea.application.dto.soap.dto.MessageConfigurationSoapDTO;
import de.brak.bea.application.dto.soap.dto.VerificationConfigSoapDTO;
import de.brak.bea.application.dto.soap.types.BeAServicePortType;
import de.brak.bea.application.dto.soap.types.BeaFault;
import de.brak.bea.application.dto.soap.types.GetIdentityDataRequest;
import de.brak.bea.application.dto.soap.types.GetIdentityDataResponse;
import de.brak.bea.application.dto.soap.types.GetMessageConfigRequest;
import de.brak.bea.application.dto.soap.types.GetMessageConfigResponse;
import de.brak.bea.application.dto.soap.types.GetVerificationConfigRequest;
import de.brak.bea.application.dto.soap.types.GetVerificationConfigResponse;
import de.brak.bea.application.dto.soap.types.LookupAddresseeRequest;
import de.brak.bea.application.dto.soap.types.LookupAddresseeResponse;
import de.governikus.bea.beaToolkit.exceptions.BeaException;
import de.governikus.bea.kswtoolkit.KSWCommunicator;

public class KSWCommunicatorImplZenlatro implements KSWCommunicator {
  /**
   * The single SOAP endpoint that all remote calls go through; being final, one instance stays
   * bound to one port.
   */
  private final BeAServicePortType beAPortType;

  public KSWCommunicatorImplZenlatro(BeAServicePortType beAPortType) {
    this.beAPortType = beAPortType;
  }

  @Override
  public byte[] loadCertificate(String safeID, String sessionID) throws BeaException {
    LogHelper.Log("loadCertificate called");
    LookupAddresseeRequest request = new LookupAddresseeRequest();
    request.setSafeId(safeID);
    request.setSessionId(sessionID);
    try {
      LookupAddresseeResponse response = beAPortType.lookupAddressee(request);

      // Prefers the reader certificate and falls back to the recipient certificate only when the
      // reader certificate is null.
      if (response.getReaderCertificate() != null) {
        return response.getReaderCertificate();
      } else {
        return response.getRecipientCertificate();
      }
    } catch (BeaFault e) {
      e.printStackTrace();
      throw new BeaException(e);
    }
  }

  @Override
  public IdentityDTO loadIdentity(String safeID, String sessionID) throws BeaException {
    GetIdentityDataRequest request = new GetIdentityDataRequest();
    request.setSafeId(safeID);
    request.setSessionId(sessionID);
    try {
      GetIdentityDataResponse identityData = beAPortType.getIdentityData(request);
      // The SOAP identity is turned into the REST form by IdentityDTOConverterZenlatro, which also
      // fills in the fixed fields from KanzleidatenUtil.
      return IdentityDTOConverterZenlatro.convert(identityData.getIdentity());
    } catch (BeaFault e) {
      e.printStackTrace();
      throw new BeaException(e);
    }
  }

  @Override
  public SecurityTokenCheckDTO checkSecurityTokens(SecurityTokenCheckDTO securityTokenCheck, String sessionID) throws BeaException {
    for (String certificateThumbprint : securityTokenCheck.getCertificateThumbprints()) {
      TokenDTO tokenDTO = securityTokenCheck.getCheckedCertificateThumbprints().get(certificateThumbprint);
      if (tokenDTO == null) {
        tokenDTO = new TokenDTO();
        securityTokenCheck.getCheckedCertificateThumbprints().put(certificateThumbprint, tokenDTO);
      }
      tokenDTO.setActive(true);
      tokenDTO.setName("Name im beA");
    }
    return securityTokenCheck;
  }

  @Override
  public VerificationConfigDTO loadVerificationConfig(String sessionID) throws BeaException {
    GetVerificationConfigRequest request = new GetVerificationConfigRequest();
    request.setSessionId(sessionID);
    try {
      GetVerificationConfigResponse response = beAPortType.getVerificationConfig(request);
      VerificationConfigSoapDTO config = response.getVerificationConfig();

      VerificationConfigDTO result = new VerificationConfigDTO();
      // Only the server URL and the server signature certificate are copied into the result.
      result.setServerURL(config.getServerURL());
      result.setServerSignatureCertificate(config.getServerSignatureCertificate());
      return result;
    } catch (BeaFault e) {
      throw new BeaException(e);
    }
  }

  @Override
  public MessageConfigurationDTO loadMessageConfig(String sessionID) throws BeaException {
    GetMessageConfigRequest request = new GetMessageConfigRequest();
    request.setSessionId(sessionID);
    try {
      GetMessageConfigResponse response = beAPortType.getMessageConfig(request);
      MessageConfigurationSoapDTO config = response.getMessageConfig();

      MessageConfigurationDTO result = new MessageConfigurationDTO();
      // The attachment count limit, the size limit and the blacklisted extensions are copied as
      // they are; the size stays in kilobytes.
      result.setMaxAttachmentCount(config.getMaxAttachmentCount());
      result.setMaxAttachmentSizeInKB(config.getMaxAttachmentSizeInKB());
      result.setAttachmentExtensionBlacklist(config.getAttachmentExtensionBlacklist());
      return result;
    } catch (BeaFault e) {
      throw new BeaException(e);
    }
  }
}

/*
 * Maps identity data from a SOAP response DTO onto a REST IdentityDTO. Name, city, postal code and
 * first name are copied; fax, organisation, street and phone come from KanzleidatenUtil; every
 * other vCard field is set to the empty string.
 */
package de.zenlatro.bea.KSWUtil;

import de.brak.bea.application.dto.rest.IdentityDTO;
import de.brak.bea.application.dto.soap.dto.IdentitySoapDTO;

public class IdentityDTOConverterZenlatro
{
	/**
	 * A null argument throws NullPointerException at the first getter call, before anything is
	 * copied.
	 */
	public static IdentityDTO convert(IdentitySoapDTO identitySoapDTO) {
		IdentityDTO identityDTO = new IdentityDTO();

		identityDTO.setvCardName(identitySoapDTO.getName());
		identityDTO.setvCardOrt(identitySoapDTO.getCity());
		identityDTO.setvCardPostleitzahl(identitySoapDTO.getPostalCode());
		identityDTO.setvCardVorname(identitySoapDTO.getFirstName());

		identityDTO.setvCardAnrede("");
		identityDTO.setvCardBundesland("");
		identityDTO.setvCardEMail("");
		identityDTO.setvCardFax(KanzleidatenUtil.get_kanzlei_fax());
		identityDTO.setvCardHausnummer("");
		identityDTO.setvCardLand("");
		identityDTO.setvCardMobiltelefon("");
		identityDTO.setvCardOrganisation(KanzleidatenUtil.get_kanzlei_bezeichnung());
		identityDTO.setvCardStrasse(KanzleidatenUtil.get_kanzlei_strasse());
		identityDTO.setvCardTelefon(KanzleidatenUtil.get_kanzlei_phone());

		return identityDTO;
	}
}

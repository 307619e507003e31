/*
 * Pins small rules of the messaging helpers with JUnit 5. It covers the XML round trip and content
 * ranking of the safe-id parameter, splitting a recipient display string, cleaning alias and file
 * names, and the defaults of the receipt parameter. It also covers the size and count limits,
 * writing a connection parameter's token back to a file, and firm data in a converted identity.
 * The only state shared across calls is the firm data given to KanzleidatenUtil.Init, which the
 * converter is expected to read.
 */
package de.zenlatro.bea;

import static org.junit.jupiter.api.Assertions.*;

import de.brak.bea.application.dto.rest.IdentityDTO;
import de.brak.bea.application.dto.soap.dto.IdentitySoapDTO;
import de.zenlatro.bea.KSWUtil.IdentityDTOConverterZenlatro;
import de.zenlatro.bea.KSWUtil.KanzleidatenUtil;
import de.zenlatro.bea.constants.BeaConstants;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BeaSmallRulesTest
{
	@Test
	void SafeIdParamXmlAndContent() throws Exception
	{
		// GetTestObject builds every field from the seed 7, so each expected value below ends in
		// 7.
		BeaSafeIdParam param = BeaSafeIdParam.GetTestObject(7);
		// A SaveToString followed by LoadFromXmlString must give back the same safe id, the holder
		// joined as "37 47, 77 87" and the street with its number.
		BeaSafeIdParam loaded = BeaSafeIdParam.LoadFromXmlString(param.SaveToString());
		assertEquals("17", loaded.GetSafeId());
		assertEquals("37 47, 77 87", loaded.GetInhaber());
		assertEquals("57 67", loaded.GetStrasseHausnummer());
		// A truncated tag is broken XML: the silent loader returns an empty object, while the
		// strict loader throws ZenlatroException.
		assertTrue(BeaSafeIdParam.LoadSilentFromXmlString("<kaputt").IsEmpty());
		assertThrows(de.zenlatro.core.helper.ZenlatroException.class, () -> BeaSafeIdParam.LoadFromXmlString("<kaputt"));

		BeaSafeIdParam nur_id = new BeaSafeIdParam("17");
		BeaSafeIdParam mit_name = new BeaSafeIdParam("17", "Max", "Muster");
		// The asserted ranking: the full object has more than an id-only one, and a name has more
		// than an id alone. A name has no more than the full object, and an empty object has no
		// more than an id.
		assertTrue(param.HasMoreContent(nur_id));
		assertTrue(mit_name.HasMoreContent(nur_id));
		assertFalse(mit_name.HasMoreContent(param));
		assertFalse(new BeaSafeIdParam().HasMoreContent(nur_id));
	}

	@Test
	void RecipientNameParts()
	{
		// The display form "Name, Vorname (PLZ Ort)" is split at the comma and the parentheses; a
		// plain court name yields "" for the first name and the postal code.
		String name = "Muster, Max (12345 Stadt)";
		assertEquals("Muster", BeaStringHelper.GetRecipientName(name));
		assertEquals("Max", BeaStringHelper.GetRecipientVorname(name));
		assertEquals("12345", BeaStringHelper.GetRecipientPlz(name));
		assertEquals("Stadt", BeaStringHelper.GetRecipientOrt(name));
		assertEquals("", BeaStringHelper.GetRecipientVorname("Amtsgericht"));
		assertEquals("", BeaStringHelper.GetRecipientPlz("Amtsgericht"));
	}

	@Test
	void ValidNames()
	{
		// The colon becomes a space, which leaves two spaces after "Klage", and "&" becomes "und".
		assertEquals("Klage  Antwort und Replik", BeaNameHelper.GetValidBeaAliasName("Klage: Antwort & Replik"));
		// Spaces, the slash and the version dot become underscores; only the dot of the extension
		// survives.
		assertEquals("Klage_v1_2_Stra_e.pdf", BeaNameHelper.GetValidBeaFileName("Klage v1.2 Stra/e.pdf"));
		// A signature suffix keeps both extensions, so "Klage.pdf.p7s" is left as it is.
		assertEquals("Klage.pdf.p7s", BeaNameHelper.GetValidBeaFileName("Klage.pdf.p7s"));
		// The number is both prefix and suffix, "ü" becomes "ue", the space becomes "_", and the
		// extension is taken from the file passed in.
		assertEquals("ANLAGE_02_Gutachten_Mueller_02.pdf", BeaHelper.GetNormalizedFileName("02", "Gutachten Müller", new File("x.pdf")));
		// Only an id starting with "DE.Justiz" counts; null gives false instead of throwing.
		assertTrue(BeaHelper.IsJustiz("DE.Justiz.abc"));
		assertFalse(BeaHelper.IsJustiz("DE.BRAK.abc"));
		assertFalse(BeaHelper.IsJustiz(null));
	}

	@Test
	void EebCreateDefaults()
	{
		// Without a code the default is a successful receipt that is to be created.
		EEBCreateParam param = EEBCreateParam.GetDefault();
		assertTrue(param.IsEEB_OK());
		assertTrue(param.IsCreateEEB());
		EEBCreateParam failed = EEBCreateParam.GetDefault(EEBCreateParam.EEB_SENDUNG_UNVOLLSTÄNDIG);
		assertFalse(failed.IsEEB_OK());
		// The failed default carries the same reason text that GetDefaultStörungGrund returns for
		// 2.
		assertEquals(EEBCreateParam.GetDefaultStörungGrund(2), failed.GetStörungGrund());
		assertFalse(failed.GetStörungGrund().isEmpty());
		// An unknown code such as 99 falls back to EEB_OK.
		assertEquals(EEBCreateParam.EEB_OK, EEBCreateParam.GetDefault(99).GetCode());
		assertTrue(EEBCreateParam.GetDefault(EEBCreateParam.EEB_SPÄTER_ERSTELLEN).IsSpäter());
		// A reason the user changed is kept. A reason still equal to a default text (here the one
		// for 2) is replaced by the default for the new code (3).
		assertEquals("eigener Text", EEBCreateParam.GetDefaultStörungsgrundIfUnmodified(1, "eigener Text"));
		assertEquals(EEBCreateParam.GetDefaultStörungGrund(3), EEBCreateParam.GetDefaultStörungsgrundIfUnmodified(3, failed.GetStörungGrund()));
	}

	@Test
	void Limits()
	{
		// today lies after 1 January 2023
		assertEquals(200 * 1024 * 1024L, BeaConstants.GetMaxBeaSize());
		assertEquals(1000, BeaConstants.GetMaxBeaDocs());
	}

	@Test
	void ConnectionParamFile(@TempDir File dir) throws Exception
	{
		File token = new File(dir, "token.p12");
		// The zero byte checks that the Base64 round trip keeps binary content exactly.
		Files.write(token.toPath(), new byte[] { 1, 2, 3, 0, 5 });
		// A random UUID gives the parameter an id of its own for each run.
		ZenlatroUID uid = ZenlatroUID.GetUIDFromText(UUID.randomUUID().toString());
		BeaConnectionParam param = new BeaConnectionParam(uid, "max").setFileBase64(token).setPassword("geheim");
		File copy = new File(dir, "copy.p12");
		param.writeFile(copy);
		assertArrayEquals(Files.readAllBytes(token.toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	void KanzleidatenInIdentity()
	{
		// The fax number is the fourth argument; organisation, street and fax must come from here,
		// while name and postal code come from the SOAP identity.
		KanzleidatenUtil.Init("Kanzlei Muster", "Hauptstr. 1", "0301234", "0305678", "10115", "Berlin");
		IdentitySoapDTO soap = new IdentitySoapDTO();
		soap.setName("Muster");
		soap.setFirstName("Max");
		soap.setPostalCode("20095");
		soap.setCity("Hamburg");
		IdentityDTO identity = IdentityDTOConverterZenlatro.convert(soap);
		assertEquals("Muster", identity.getvCardName());
		assertEquals("20095", identity.getvCardPostleitzahl());
		assertEquals("Kanzlei Muster", identity.getvCardOrganisation());
		assertEquals("Hauptstr. 1", identity.getvCardStrasse());
		assertEquals("0305678", identity.getvCardFax());
	}
}

/*
 * Tests the LorsaRex message code by writing parameter objects as XML with each versioned writer
 * and reading them back through LorsaRex, checking that every field survives the round trip.
 * CreateSchriftgut builds one shared document message, and CreateEeb turns it into a returning
 * acknowledgement (EEB), either accepted or refused. Further tests read a hand-written 2.4.0
 * message, read an EEB file through the version-specific reader, detect the version from the
 * attribute text, round-trip both parameter types through JSON and look up the
 * transmission-priority codes. Each test builds its own objects, so the tests share no state and
 * need no order.
 */
package de.lorsarex;

import static org.junit.jupiter.api.Assertions.*;

import de.lorsarex.V3_4_1.LorsaRex341EebWriter;
import de.lorsarex.V3_4_1.LorsaRex341SchriftgutWriter;
import de.lorsarex.V3_5_1.LorsaRex351EebWriter;
import de.lorsarex.V3_5_1.LorsaRex351SchriftgutWriter;
import de.lorsarex.V3_6_2.LorsaRex362EebWriter;
import de.lorsarex.V3_6_2.LorsaRex362SchriftgutWriter;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LorsaRexTest
{
	/**
	 * The fixture the other tests compare against: the sender has an id only, the recipient is a
	 * court code, and there are two documents. The first document has a signature file and no EEB
	 * request. The second has no signature file and requests an EEB, which makes the whole message
	 * ask for one.
	 */
	static LorsaRexSchriftgutParam CreateSchriftgut()
	{
		LorsaRexSchriftgutParam param = new LorsaRexSchriftgutParam();
		param.setAbsender(new LorsaRexBase.Teilnehmer().SetSonstigeID("DE.BRAK.1234.ABCD"));
		param.setEmpfängerGericht("F1234");
		param.setAbsenderAktenzeichen("12/26 Mü");
		param.setEmpfängerAktenzeichen("3 O 45/26");
		param.setVerfahren_betreff("Müller gegen Schmidt");
		param.setSendungspriorität("001");
		param.CreateDocument("01_Klage.pdf", "01_Klage.pdf.p7s", "Klageschrift", Uid(), LorsaRexSchriftgutParam.DokTyp.Urteil);
		param.CreateDocument("02_Anlage.pdf", null, "Anlage K1", Uid(), LorsaRexSchriftgutParam.DokTyp.Anlage).setEeb_angefordert(true);
		return param;
	}

	/**
	 * A random UUID's text always parses, so GetUIDFromText never falls back to the NullID here,
	 * and each call gives a distinct id. The check that the two document ids differ depends on
	 * this.
	 */
	static ZenlatroUID Uid()
	{
		return ZenlatroUID.GetUIDFromText(UUID.randomUUID().toString());
	}

	@Test
	void SchriftgutInEveryVersionReadsBack() throws Exception
	{
		LorsaRexSchriftgutParam param = CreateSchriftgut();
		// The recipient message id is set explicitly so that the read-back comparison checks a
		// real value.
		param.setEmpfängerNachrichtID(Uid().toString());
		// The lists are paired by index: the i-th writer's output must report the i-th version.
		// The writers are typed as functions returning LorsaRex321SchriftgutWriter, so every later
		// writer has to be assignable to that class.
		List<Function<LorsaRexSchriftgutParam, LorsaRex321SchriftgutWriter>> writers = List.of(
				LorsaRex321SchriftgutWriter::new, LorsaRex341SchriftgutWriter::new,
				LorsaRex351SchriftgutWriter::new, LorsaRex362SchriftgutWriter::new);
		List<LorsaRex.Version> versions = List.of(LorsaRex.Version.V3_3_1, LorsaRex.Version.V3_4_1,
				LorsaRex.Version.V3_5_1, LorsaRex.Version.V3_6_2);
		for (int i = 0; i < writers.size(); i++)
		{
			String xml = writers.get(i).apply(param).Get();
			assertEquals(versions.get(i), LorsaRex.GetVersionFromXml(xml));
			LorsaRexSchriftgutParam read = LorsaRex.GetSchriftgutParam(xml);
			assertEquals("DE.BRAK.1234.ABCD", read.getAbsenderID());
			assertTrue(read.getEmpfänger().IsGericht());
			assertEquals("F1234", read.getEmpfängerID());
			assertEquals("12/26 Mü", read.getAbsenderAktenzeichen());
			assertEquals("3 O 45/26", read.getEmpfängerAktenzeichen());
			assertEquals("Müller gegen Schmidt", read.getVerfahren_betreff());
			assertEquals(param.getAbsenderNachrichtID(), read.getAbsenderNachrichtID());
			assertEquals(param.getEmpfaengerNachrichtID(), read.getEmpfaengerNachrichtID());
			assertEquals(2, read.getDocumentList().size());
			LorsaRexSchriftgutParam.Dokument klage = read.getDocumentList().get(0);
			assertEquals("01_Klage.pdf", klage.getDateiname());
			assertEquals("01_Klage.pdf.p7s", klage.getSignatur_dateiname());
			assertEquals("Klageschrift", klage.getAnzeigename());
			assertEquals(LorsaRexSchriftgutParam.DokTyp.Urteil, klage.getDoctyp());
			assertFalse(klage.isEeb_angefordert());
			assertEquals(param.getDocumentList().get(0).getId(), klage.getId());
			LorsaRexSchriftgutParam.Dokument anlage = read.getDocumentList().get(1);
			assertEquals("02_Anlage.pdf", anlage.getDateiname());
			assertEquals(LorsaRexSchriftgutParam.DokTyp.Anlage, anlage.getDoctyp());
			assertTrue(anlage.isEeb_angefordert());
			assertNotEquals(klage.getId(), anlage.getId());
			// The priority check runs only from the second writer on, so the first writer's XML is
			// not required to contain the priority element.
			if (i > 0)
				assertTrue(xml.contains(">001</code>") && xml.contains("sendungsprioritaet"), xml);
		}
	}

	@Test
	void CurrentWriterIsVersion362() throws Exception
	{
		// after 29 April 2026 the current version is 3.6.2
		assertEquals(LorsaRex.Version.V3_6_2, LorsaRex.GetVersionFromXml(CreateSchriftgut().GetSchriftgutXmlString()));
	}

	@Test
	void Schriftgut240HandWrittenReads() throws Exception
	{
		// A message in the old 2.4.0 layout. Its sender is a court code, its recipient is free
		// text, and the subject sits in verfahrensgegenstand. The second document has only a .p7s
		// file name.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<tns:nachricht.gds.uebermittlung_schriftgutobjekte.0005005 xmlns:tns=\"http://www.lorsarex.de\">"
				+ "<tns:nachrichtenkopf><tns:aktenzeichen.absender>AZ 1</tns:aktenzeichen.absender>"
				+ "<tns:aktenzeichen.empfaenger>AZ 2</tns:aktenzeichen.empfaenger>"
				+ "<tns:erstellungszeitpunkt>2019-05-02T10:11:12</tns:erstellungszeitpunkt>"
				+ "<tns:absender_Gericht><code>R3101</code></tns:absender_Gericht>"
				+ "<tns:empfaenger_Sonstige>Kanzlei Muster</tns:empfaenger_Sonstige>"
				+ "<tns:eigene_Nachrichten_ID>id-240</tns:eigene_Nachrichten_ID></tns:nachrichtenkopf>"
				+ "<tns:grunddaten lorsarexVersion=\"2.4.0\"><tns:verfahrensdaten><tns:instanzdaten_erweitert>"
				+ "<tns:verfahrensgegenstand_Zeitraum><tns:verfahrensgegenstand><tns:gegenstand>Kauf</tns:gegenstand>"
				+ "</tns:verfahrensgegenstand></tns:verfahrensgegenstand_Zeitraum></tns:instanzdaten_erweitert>"
				+ "</tns:verfahrensdaten></tns:grunddaten>"
				+ "<tns:dokument><tns:identifikation><tns:id>d1</tns:id></tns:identifikation>"
				+ "<tns:anzeigename>Urteil</tns:anzeigename><tns:datei><tns:dateiname>urteil.pdf</tns:dateiname></tns:datei>"
				+ "<tns:ruecksendung_EEB_erforderlich>1</tns:ruecksendung_EEB_erforderlich></tns:dokument>"
				+ "<tns:dokument><tns:datei><tns:dateiname>urteil.pdf.p7s</tns:dateiname></tns:datei></tns:dokument>"
				+ "</tns:nachricht.gds.uebermittlung_schriftgutobjekte.0005005>";
		// The lorsarexVersion attribute on grunddaten decides the version read.
		assertEquals(LorsaRex.Version.V2_4_0, LorsaRex.GetVersionFromXml(xml));
		LorsaRexSchriftgutParam read = LorsaRex.GetSchriftgutParam(xml);
		assertEquals("R3101", read.getAbsenderID());
		assertTrue(read.getAbsender().IsGericht());
		assertEquals("Kanzlei Muster", read.getEmpfängerID());
		assertEquals("AZ 1", read.getAbsenderAktenzeichen());
		assertEquals("Kauf", read.getVerfahren_betreff());
		// The creation time carries no zone, so it is read in local time: 10:11:12 after local
		// midnight is 10·3600 + 11·60 + 12 = 36672 seconds, or 36672000 ms.
		assertEquals(new MyCalendar(2019, 5, 2).GetDate().getTime() + 36672000L, read.getErstellungszeitpunkt().getTime());
		assertEquals(2, read.getDocumentList().size());
		assertTrue(read.getDocumentList().get(0).isEeb_angefordert());
		// Only the first document requests an EEB, so its file name is the only one listed.
		assertEquals(List.of("urteil.pdf"), read.GetAnhangEEBDateinameList());
		// A document whose file is only a signature file is read back with the Signatur type.
		assertEquals(LorsaRexSchriftgutParam.DokTyp.Signatur, read.getDocumentList().get(1).getDoctyp());
	}

	/**
	 * Built from the Schriftgut fixture, so sender and recipient are swapped. The court F1234 is
	 * expected as the EEB's sender and the original sender's id as its recipient. A refusal
	 * carries fault code 2 and a reason text.
	 */
	static LorsaRexEebRuecklaufendParam CreateEeb(boolean ok)
	{
		LorsaRexEebRuecklaufendParam eeb = CreateSchriftgut().CreateEebRücklaufend();
		if (ok)
			eeb.SetFachdatenOk(new MyCalendar(2026, 3, 4).GetDate());
		else
			eeb.SetFachdatenFailed(2, "Anlage K1 fehlt");
		return eeb;
	}

	@Test
	void EebInEveryVersionReadsBack() throws Exception
	{
		List<Function<LorsaRexEebRuecklaufendParam, LorsaRex321EebWriter>> writers = List.of(
				LorsaRex321EebWriter::new, LorsaRex341EebWriter::new, LorsaRex351EebWriter::new, LorsaRex362EebWriter::new);
		// Each writer is run for an accepted and for a refused EEB, and both outputs are read back
		// with the same GetEebRuecklaufendParam.
		for (Function<LorsaRexEebRuecklaufendParam, LorsaRex321EebWriter> writer : writers)
		{
			LorsaRexEebRuecklaufendParam ok = CreateEeb(true);
			String xml = writer.apply(ok).Get();
			assertTrue(LorsaRexHelper.IsLorsaRexEebRücklaufend(xml));
			LorsaRexEebRuecklaufendParam read = LorsaRex.GetEebRuecklaufendParam(xml);
			assertTrue(read.IsEebOK(), xml);
			assertEquals(new MyCalendar(2026, 3, 4).GetDate(), read.getEeb_date());
			assertEquals("F1234", read.getAbsenderID());
			assertEquals("DE.BRAK.1234.ABCD", read.getEmpfängerID());
			assertEquals(ok.getEmpfaengerNachrichtID(), read.getEmpfaengerNachrichtID());

			String refused_xml = writer.apply(CreateEeb(false)).Get();
			LorsaRexEebRuecklaufendParam refused = LorsaRex.GetEebRuecklaufendParam(refused_xml);
			assertFalse(refused.IsEebOK());
			assertEquals(2, refused.getStoerungsID());
			assertEquals("Anlage K1 fehlt", refused.getStoerungsgrund());
			// Fault code 2 must map to this text independently of the free reason text.
			assertEquals("Sendung ist unvollständig", refused.GetFehlernummerText());
		}
	}

	@Test
	void EebReaderReadsFile(@TempDir File dir) throws Exception
	{
		File file = new File(dir, "eeb.xml");
		// The EEB is written with the default GetEEBXmlString, which is expected to produce
		// version 3.6.2.
		Files.writeString(file.toPath(), CreateEeb(false).GetEEBXmlString());
		assertEquals(LorsaRex.Version.V3_6_2, LorsaRex.GetVersionFromFile(file));
		assertEquals(2, LorsaRex.GetEebReader(LorsaRex.GetVersionFromFile(file)).Get(file).getStoerungsID());
		// A reader for a file that does not exist must throw IOException rather than return an
		// empty parameter.
		assertThrows(java.io.IOException.class, () -> LorsaRex.GetEebReader(LorsaRex.Version.V3_6_2).Get(new File(dir, "fehlt.xml")));
	}

	@Test
	void VersionFromXml()
	{
		// Blanks around the '=' are accepted.
		assertEquals(LorsaRex.Version.V3_2_1, LorsaRex.GetVersionFromXml("<a lorsarexVersion = \"3.2.1\"/>"));
		assertEquals(LorsaRex.Version.V3_5_1, LorsaRex.GetVersionFromXml("<a lorsarexVersion=\"3.5.1\"/>"));
		// Without an attribute, or for null input, the version falls back to 3.6.2.
		assertEquals(LorsaRex.Version.V3_6_2, LorsaRex.GetVersionFromXml("<a/>"));
		assertEquals(LorsaRex.Version.V3_6_2, LorsaRex.GetVersionFromXml(null));
	}

	@Test
	void ParamsAsJson()
	{
		LorsaRexSchriftgutParam param = CreateSchriftgut();
		LorsaRexSchriftgutParam copy = LorsaRexSchriftgutParam.GetGsonObject(param.GetGsonString());
		assertEquals(param.getEmpfängerID(), copy.getEmpfängerID());
		assertEquals("001", copy.getSendungspriorität());
		assertEquals("Anlage K1", copy.getDocumentList().get(1).getAnzeigename());
		assertTrue(copy.IsEebAnforderung());
		// Gson returns null for empty JSON text, and GetGsonObject passes that null on.
		assertNull(LorsaRexSchriftgutParam.GetGsonObject(""));

		LorsaRexEebRuecklaufendParam eeb = CreateEeb(false);
		// The comparison relies on the EEB param's equals after the JSON round trip.
		assertEquals(eeb, LorsaRexEebRuecklaufendParam.GetGsonObject(eeb.GetGsonString()));
	}

	@Test
	void SendungsPrio()
	{
		assertEquals("Eilt", LorsaRexBase.GetAllowedPrioMap().get("001"));
		// 199 counts as a priority code while 002 does not. 002 still has its own display text.
		assertTrue(LorsaRexBase.IsSendungsPrio("199"));
		assertFalse(LorsaRexBase.IsSendungsPrio("002"));
		assertEquals("Keine Priorität", LorsaRexBase.GetPrioSenduncCodeText("002"));
		LorsaRexSchriftgutParam param = new LorsaRexSchriftgutParam();
		param.setSendungspriorität("999");
		// An unknown code such as 999 can be stored, but the param does not count it as a
		// priority.
		assertFalse(param.isSendungspriorität());
	}
}

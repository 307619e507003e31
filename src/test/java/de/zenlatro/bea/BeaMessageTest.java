package de.zenlatro.bea;

import static org.junit.jupiter.api.Assertions.*;
import static standin.StandinServers.*;

import de.lorsarex.LorsaRex;
import de.lorsarex.LorsaRexEebRuecklaufendParam;
import de.lorsarex.LorsaRexHelper;
import de.lorsarex.LorsaRexSchriftgutParam;
import de.zenlatro.bea.BeaHelper.BeaJournalEvent;
import de.zenlatro.bea.BeaHelper.BeaResultParam;
import de.zenlatro.bea.KSWUtil.KSWBeaClient.ProcessCardParam;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.helper.ZenlatroException;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Send, read, organize, eEB, journal and process cards through BeaHelper against the beA stand-in. */
class BeaMessageTest
{
	@TempDir
	static File dir;
	/**
	 * Holds the helper from the most recent Login; Newest and all sends and reads use it.
	 */
	private static BeaHelper bea;

	@BeforeAll
	static void Start() throws Exception
	{
		Bea();
	}

	@AfterAll
	static void End() throws Exception
	{
		As(null);
	}

	private static void Login(String safe_id) throws Exception
	{
		// Replaces the shared helper, so every call after it acts as this postbox.
		bea = As(safe_id);
	}

	static File File(String name, String text) throws Exception
	{
		File file = new File(dir, name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	/**
	 * Fixes both file numbers and the court subject, and writes a schriftsatz file named after the
	 * document. For example, Param(B, "Eins") writes Eins.pdf with the text "%PDF Eins".
	 */
	static BeaSendParam Param(String safe_id, String docname) throws Exception
	{
		return new BeaSendParam().set_docname(docname).set_safe_id(safe_id).set_eigenes_aktenzeichen("12/26 AA")
				.set_justiz_aktenzeichen("3 C 45/26").set_justiz_betreff("Meyer gegen Schulz").set_schriftsatz_file(File(docname + ".pdf", "%PDF " + docname));
	}

	/** The newest messages of the inbox (the stand-in counts message IDs up). */
	private static List<Long> Newest(int count) throws Exception
	{
		// Sorts ascending and keeps the last count IDs, oldest first. For example, an inbox of [3,
		// 7, 9, 12] with count 2 gives [9, 12]. subList throws if count exceeds the inbox size.
		List<Long> inbox = bea.GetAllMessagesFromInbox().stream().sorted().toList();
		return inbox.subList(inbox.size() - count, inbox.size());
	}

	private static List<String> Names(BeaMessage message)
	{
		return message.get_attachment_list().stream().map(BeaMessage.BeaAttachment::get_filename).toList();
	}

	/** The attachments, by alias, hold the bytes of these files and lie in the message's temp folder. */
	private static void AssertAttachments(BeaMessage message, Map<String, File> files) throws Exception
	{
		// The set of aliases must match exactly, so an extra or missing attachment fails. Each
		// attachment then has to sit in the message's temp folder and hold the same bytes as its
		// source file.
		assertEquals(files.keySet(), message.get_attachment_list().stream().map(BeaMessage.BeaAttachment::get_alias).collect(Collectors.toSet()));
		for (BeaMessage.BeaAttachment attachment : message.get_attachment_list())
		{
			assertEquals(message.GetTempDir(), attachment.get_attachment_temp_file().getParent());
			assertArrayEquals(Files.readAllBytes(files.get(attachment.get_alias()).toPath()), Files.readAllBytes(attachment.get_attachment_temp_file().toPath()));
		}
	}

	private static List<String> Docs(LorsaRexSchriftgutParam param)
	{
		// Encodes each document as file name, signature name, display name and eEB flag joined by
		// "|", so two lists compare field by field. A missing signature shows up as "null".
		return param.getDocumentList().stream().map(d -> d.getDateiname() + "|" + d.getSignatur_dateiname() + "|" + d.getAnzeigename() + "|" + d.isEeb_angefordert()).toList();
	}

	@Test
	void SendDocumentAndRead() throws Exception
	{
		Login(A);
		File vollmacht = File("vollmacht.pdf", "Vollmacht für Ä. Becker"), rechnung = File("rechnung.pdf", "Rechnung 7"), signatur = File("rechnung.pdf.p7s", "Signatur");
		BeaSendParam param = Param(B, "Klageschrift").set_eeb_anfordern(true).set_sendung_prio("001").set_attachment_param_list(
				List.of(new AttachmentParam("Vollmacht", vollmacht), new AttachmentParam("Rechnung 7", rechnung).SetSigFile(signatur)));
		BeaResultParam result = bea.SendDocument(param, null);
		// The result's Schriftgut object and its JSON round trip must describe the same documents.
		assertEquals(Docs(result.schriftgutParam), Docs(LorsaRexSchriftgutParam.GetGsonObject(result.GetSchriftgutParamJson())));

		// The missing file is rejected before anything is sent, so B's three newest messages below
		// are Klageschrift, Replik and Duplik.
		Exception missing = assertThrows(ZenlatroException.class, () -> bea.SendDocument(Param(B, "Fehlt").set_schriftsatz_file(new File(dir, "fehlt.pdf")), null));
		assertEquals("Das Dokumentfile für das Dokument existiert nicht", missing.getMessage());
		// the full constructor and the older SendDocument keep the eEB request, the file number and "eilt"
		bea.SendDocument(new BeaSendParam("Replik", "12/26 AA", "3 C 45/26", B, File("replik.pdf", "%PDF Replik"), null, "", List.of(), true, true), null);
		bea.SendDocument("Duplik", "12/26 AA", "3 C 45/26", B, File("duplik.pdf", "%PDF Duplik"), "", List.of(), null, false, true);

		Login(B);
		List<Long> newest = Newest(3);
		long id = newest.get(0);
		// A start time one day back must include the message just received.
		assertTrue(bea.GetMessagesFromInbox(MyCalendar.currentDateTime().AddSeconds(-86400)).contains(id));
		BeaMessage message = bea.ReadMessage(id);
		assertEquals("3 C 45/26 - Klageschrift", message.get_subject());
		assertEquals("Klageschrift mit 2 Anhängen", message.get_nachricht());
		assertEquals("Anna Albers", message.get_sender_name());
		assertEquals("Lindenallee 12, 10115 Berlin", message.get_sender_anschrift());
		assertEquals("12/26 AA", message.get_gericht_az());
		assertEquals("3 C 45/26", message.get_sonst_az());
		assertTrue(System.currentTimeMillis() - message.get_empfangs_datum().getTime() < 60000);
		// Four attachments arrive: the main document under its name, the two attachments, and
		// Rechnung's signature file under the alias Signatur.
		AssertAttachments(message, Map.of("Klageschrift", param.get_schriftsatz_file(), "Vollmacht", vollmacht, "Rechnung 7", rechnung, "Signatur", signatur));

		assertFalse(message.IsEebRücklaufend());
		LorsaRexSchriftgutParam xml = LorsaRex.GetSchriftgutParam(message.get_nachricht_xml());
		assertEquals(Docs(result.schriftgutParam), Docs(xml));
		// The document list in the XML must equal the attachment names without signatures. Index 3
		// of the names is the signature file that belongs to the third document, Rechnung 7.
		assertEquals(Names(message).stream().filter(name -> !name.endsWith(".p7s")).toList(), xml.getDocumentList().stream().map(LorsaRexSchriftgutParam.Dokument::getDateiname).toList());
		assertEquals(Names(message).get(3), xml.getDocumentList().get(2).getSignatur_dateiname());
		assertTrue(xml.IsEebAnforderung());
		BeaMessage replik = bea.ReadMessage(newest.get(1)), duplik = bea.ReadMessage(newest.get(2));
		assertEquals("3 C 45/26 - Replik", replik.get_subject());
		assertTrue(LorsaRex.GetSchriftgutParam(replik.get_nachricht_xml()).IsEebAnforderung());
		// the readers skip the priority: it stands in the XML
		for (BeaMessage eilt : List.of(message, replik, duplik))
			assertTrue(eilt.get_nachricht_xml().matches("(?s).*<tns:sendungsprioritaet [^>]*>\\s*<code>001</code>.*"));
	}

	@Test
	void SchriftsatzAndEdaArriveCourtHasProcessCard() throws Exception
	{
		Login(A);
		File signatur = File("signatur.p7s", "PKCS7"), eda = File("antrag.eda", "EDA-Satz");
		// Sends a signed schriftsatz to B and two signed EDA files to the court. The name argument
		// and the flag decide the file name and the message text the court sees, checked further
		// down.
		long schriftsatz = bea.SendSchriftsatzMitSignatur(Param(B, "Klageerwiderung").set_signatur_file(signatur), null).message_id;
		long mahnantrag = bea.SendEDAMitSignatur(Param(COURT, "Mahnbescheid").set_schriftsatz_file(eda).set_signatur_file(signatur), "antrag", true, null).message_id;
		bea.SendEDAMitSignatur(Param(COURT, "Neuzustellung").set_schriftsatz_file(eda).set_signatur_file(signatur), "neu", false, null);

		// a message to a court went over OSCI, one to a lawyer did not; an error comes back in the param
		ProcessCardParam card = bea.ReadProcessCard(mahnantrag);
		// The court message must have an OSCI part that is okay, a display name for the receiver,
		// an arrival time within the last minute, and a card text naming both message IDs.
		assertTrue(card.IsOSCI() && card.IsOSCI_Ok() && card.IsOkOrNoOSCI());
		assertEquals("Amtsgericht Musterstadt", card.reciepient_display_name);
		assertTrue(System.currentTimeMillis() - card.osci_zugegangen.getTime() < 60000);
		assertTrue(card.GetProcessCardText().contains(card.osci_message_id) && card.GetProcessCardText().contains("Nachricht: " + mahnantrag));
		ProcessCardParam none = bea.ReadProcessCard(schriftsatz);
		assertTrue(!none.IsOSCI() && none.IsOkOrNoOSCI());
		// An unknown ID does not throw; it returns a card marked as an error, which counts as not
		// okay.
		ProcessCardParam error = bea.ReadProcessCard(-1L);
		assertTrue(error.IsError() && !error.IsOkOrNoOSCI());

		Login(B);
		BeaMessage received = bea.ReadMessage(Newest(1).get(0));
		// The subject is built as court file number plus court subject, and the file is renamed to
		// 00_Schriftsatz.pdf with its signature next to it.
		assertEquals("3 C 45/26 - Meyer gegen Schulz", received.get_subject());
		assertEquals(List.of("00_Schriftsatz.pdf", "00_Schriftsatz.pdf.p7s"), Names(received));
		assertEquals("00_Schriftsatz.pdf.p7s", LorsaRex.GetSchriftgutParam(received.get_nachricht_xml()).getDocumentList().get(0).getSignatur_dateiname());

		Login(COURT);
		// The court's two newest messages come in send order, so the first is Mahnbescheid. Each
		// attachment name is the given name plus ".EDA".
		List<Long> court = Newest(2);
		BeaMessage antrag = bea.ReadMessage(court.get(0)), neu = bea.ReadMessage(court.get(1));
		assertEquals("Mahnbescheid", antrag.get_subject());
		assertEquals("Mahnantrag", antrag.get_nachricht());
		assertEquals("Mahnnachricht", neu.get_nachricht());
		assertEquals(List.of("antrag.EDA", "antrag.EDA.p7s"), Names(antrag));
		AssertAttachments(neu, Map.of("Neuzustellung", eda, "Signatur", signatur));
		assertTrue(Docs(LorsaRex.GetSchriftgutParam(neu.get_nachricht_xml())).get(0).startsWith("neu.EDA|neu.EDA.p7s|Neuzustellung|"));
	}

	private static BeaSendParam Eeb(LorsaRexEebRuecklaufendParam eeb, String name) throws Exception
	{
		// The eEB XML is sent as the schriftsatz file to A. The subject becomes "eEB " plus the
		// name, for example "eEB zugestellt".
		return new BeaSendParam().set_safe_id(A).set_docname("eEB").set_justiz_betreff("eEB " + name).set_schriftsatz_file(File(name + ".xml", eeb.GetEEBXmlString()));
	}

	@Test
	void EebAcknowledgedAndRefused() throws Exception
	{
		Login(A);
		BeaResultParam sent = bea.SendDocument(Param(B, "Beschluss").set_eeb_anfordern(true), null);

		Login(B);
		LorsaRexSchriftgutParam request = LorsaRexHelper.GetSchriftgutParam(bea.ReadMessage(Newest(1).get(0)));
		assertTrue(request.IsEebAnforderung());
		LorsaRexEebRuecklaufendParam ok = request.CreateEebRücklaufend(), refused = request.CreateEebRücklaufend();
		ok.SetFachdatenOk(new Date());
		refused.SetFachdatenFailed(2, "Anlage fehlt");
		File signatur = File("eeb.p7s", "eEB-Signatur");
		// The acknowledgement goes out with a signature and must return a positive value; the
		// refusal is sent without one.
		assertTrue(bea.SendEEBMitSignatur(Eeb(ok, "zugestellt").set_signatur_file(signatur), null) > 0);
		bea.SendEEBMitSignatur(Eeb(refused, "abgelehnt"), null);

		Login(A);
		List<Long> inbox = Newest(2);
		BeaMessage acknowledged = bea.ReadMessage(inbox.get(0)), rejected = bea.ReadMessage(inbox.get(1));
		assertTrue(acknowledged.IsEebRücklaufend() && rejected.IsEebRücklaufend());
		assertEquals("eEB zugestellt", acknowledged.get_subject());
		assertEquals("Bernd Becker", acknowledged.get_sender_name());
		// a returning eEB keeps its structure data set as an attachment
		AssertAttachments(acknowledged, Map.of("eEB", new File(dir, "zugestellt.xml"), "Signatur", signatur));
		LorsaRexEebRuecklaufendParam eeb = LorsaRex.GetEebRuecklaufendParam(acknowledged.get_nachricht_xml());
		assertTrue(eeb.IsEebOK());
		// The returned eEB refers to the request by the sender's message ID, which links it to the
		// original message.
		assertEquals(sent.schriftgutParam.getAbsenderNachrichtID(), eeb.getEmpfaengerNachrichtID());
		LorsaRexEebRuecklaufendParam refusal = LorsaRex.GetEebRuecklaufendParam(rejected.get_nachricht_xml());
		assertFalse(refusal.IsEebOK());
		assertEquals(2, refusal.getStoerungsID());
		assertEquals("Anlage fehlt", refusal.getStoerungsgrund());
		// Without a signature, the refused eEB carries only the structured data file as its
		// attachment.
		assertEquals(List.of("lorsarex_nachricht.xml"), Names(rejected));
		// rendered as the returning eEB it is
		String zugestellt = BeaMessageHelper.GetHtmlFromMessage(acknowledged);
		// with the eEB message's own beA data
		for (String data : List.of("Bernd Becker", "eEB zugestellt", String.valueOf(acknowledged.get_message_id()), StringHelper.datum_ohne_zeit(acknowledged.get_empfangs_datum())))
			assertTrue(zugestellt.contains(data), data);
		// The [EIN_AUSGANG] placeholder must be filled in.
		assertFalse(zugestellt.contains("[EIN_AUSGANG]"));
		String abgelehnt = BeaMessageHelper.GetHtmlFromMessage(rejected);
		// Fault code 2 is printed with its meaning, together with the reason and an ID that starts
		// with eeb.zuruecklaufend.
		assertTrue(abgelehnt.contains("2 (Sendung ist unvollständig)") && abgelehnt.contains("Anlage fehlt") && abgelehnt.contains("eeb.zuruecklaufend.2200007"));
	}

	private static List<String> Events(List<BeaJournalEvent> journal, long id)
	{
		// Maps each event of the message to "start", "sent", "deleted" or "?" followed by its
		// target. trim drops the trailing space when the target is empty, so GetTestMessageEvent
		// yields bare kinds.
		return journal.stream().filter(e -> e.IsMessageId(id))
				.map(e -> ((e.IsStart() ? "start " : e.IsSended() ? "sent " : e.IsDeleted() ? "deleted " : "? ") + e.GetTarget()).trim()).toList();
	}

	@Test
	void OrganizeAndJournal() throws Exception
	{
		Date start = new Date();
		Login(A);
		long first = bea.SendDocument(Param(B, "Eins"), null).message_id;
		long second = bea.SendDocument(Param(B, "Zwei"), null).message_id;

		Login(B);
		List<Long> inbox = Newest(2);
		long one = inbox.get(0), two = inbox.get(1);
		// Returns how many messages were moved. ID -1 and the folder "Fehlt", which does not
		// exist, count zero.
		assertEquals(1, bea.MoveMessagesToFolder(List.of(one, -1L), "Verfahren Schulz"));
		assertEquals(0, bea.MoveMessagesToFolder(List.of(two), "Fehlt"));
		assertEquals(1, bea.MoveMessagesToTrash(List.of(two, -1L)));
		assertTrue(bea.GetAllMessagesFromFolder("Verfahren Schulz").contains(one));
		assertTrue(bea.GetAllMessagesFromFolder("Papierkorb").contains(two));
		assertTrue(bea.GetAllMessagesFromInbox().stream().noneMatch(inbox::contains));
		// Message one is listed twice, yet only 2 deletions are counted, so each message counts
		// once.
		assertEquals(2, bea.DeleteMessages(List.of(one, two, one)));
		assertFalse(bea.GetAllMessagesFromFolder("Verfahren Schulz").contains(one) || bea.GetAllMessagesFromFolder("Papierkorb").contains(two));
		// The end lies one second in the future so that events logged just now fall inside the
		// window.
		Date end = new Date(System.currentTimeMillis() + 1000);
		// B's journal shows only the deletion of message one, with the other party as the target.
		assertEquals(List.of("deleted Anna Albers"), Events(bea.GetBeaJournal(start, end), one));

		Login(A);
		assertEquals(1, bea.DeleteMessages(List.of(second)));
		end = new Date(System.currentTimeMillis() + 1000);
		List<BeaJournalEvent> journal = bea.GetBeaJournal(start, end);
		// A's journal shows both sent messages started and sent; only the second one, which A
		// deleted, also has a deletion.
		assertEquals(List.of("start Bernd Becker", "sent Bernd Becker"), Events(journal, first));
		assertEquals(List.of("start Bernd Becker", "sent Bernd Becker", "deleted Bernd Becker"), Events(journal, second));
		assertEquals(List.of("start", "sent", "deleted"), Events(bea.GetTestMessageEvent(second, start, end), second));
	}
}

package de.zenlatro.bea;

import static org.junit.jupiter.api.Assertions.*;

import de.lorsarex.LorsaRexBase;
import de.lorsarex.LorsaRexEebRuecklaufendParam;
import de.lorsarex.LorsaRexSchriftgutParam;
import de.zenlatro.config.local.Config;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServers;

class BeaMessageHelperTest
{
	/**
	 * Returns a new fixture on every call, so a test that adds documents to it does not change
	 * what other tests see. It holds sender and receiver IDs, both file numbers, the beA metadata
	 * and one Klage document.
	 */
	static LorsaRexSchriftgutParam Schriftgut()
	{
		LorsaRexSchriftgutParam param = new LorsaRexSchriftgutParam();
		param.setAbsender(new LorsaRexBase.Teilnehmer().SetSonstigeID("DE.BRAK.A"));
		param.setEmpfängerSonstige("DE.BRAK.B");
		param.setAbsenderAktenzeichen("AZ-A");
		param.setEmpfängerAktenzeichen("AZ-B");
		param.setBeaSenderName("Anna Alt");
		param.setBeaSubject("Klage Meier");
		param.setBeaMessageID("4711");
		param.setBeaPostfachName("Bernd Bauer");
		param.setBeaEmpfangDate(new MyCalendar(2026, 5, 6).GetDate());
		// Marks the single Klage document as asking for an eEB, which the eEB pages and
		// GetEEBAnforderungHtml then list.
		param.CreateDocument("klage.pdf", null, "Klageschrift", ZenlatroUID.NullID(), LorsaRexSchriftgutParam.DokTyp.Klage).setEeb_angefordert(true);
		return param;
	}

	@Test
	void ReceivedMessageAsHtmlAndPdf(@TempDir File dir) throws Exception
	{
		File klage = new File(dir, "klage.pdf"), gutachten = new File(dir, "gutachten.pdf");
		Files.writeString(klage.toPath(), "%PDF Klage");
		Files.writeString(gutachten.toPath(), "%PDF Gutachten");
		// As(A) returns a helper logged in as A, which sends the Klageschrift with one attachment
		// and an eEB request to B.
		StandinServers.As(StandinServers.A).SendDocument(new BeaSendParam().set_docname("Klageschrift").set_safe_id(StandinServers.B)
				.set_eigenes_aktenzeichen("7/26 AA").set_justiz_aktenzeichen("5 O 1/26").set_justiz_betreff("Alt gegen Neu")
				.set_schriftsatz_file(klage).set_eeb_anfordern(true).set_attachment_param_list(List.of(new AttachmentParam("Gutachten Dr. X", gutachten))), null);
		BeaHelper bea = StandinServers.As(StandinServers.B);
		BeaMessage message = bea.ReadMessage(bea.GetAllMessagesFromInbox().stream().max(Long::compare).get());
		// As(null) is called before any rendering, so the HTML and PDF below are built from the
		// read BeaMessage alone.
		StandinServers.As(null);

		String html = BeaMessageHelper.GetHtmlFromMessage(message);
		for (String text : List.of("Anna Albers", "Lindenallee 12, 10115 Berlin", "7/26 AA", "5 O 1/26", "5 O 1/26 - Klageschrift",
				message.get_nachricht(), "Gutachten Dr. X", "Anlage", "Schreiben", "Elektronisches Empfangsbekenntnis angefordert"))
			assertTrue(html.contains(text), text);
		// The attachment name must appear after the eEB request heading. If the heading is
		// missing, indexOf returns -1 and substring throws, so the test fails then too.
		assertTrue(html.substring(html.indexOf("angefordert für")).contains("Gutachten Dr. X"));
		for (BeaMessage.BeaAttachment attachment : message.get_attachment_list())
			assertTrue(html.contains("<td>" + attachment.get_filename() + "</td>"), attachment.get_filename());

		File pdf = new File(dir, "nachricht.pdf");
		BeaMessageHelper.CreatePdfFromMessage(message, pdf);
		// The PDF is loaded with PDFBox and its text extracted, to check that the key HTML content
		// survived the conversion.
		try (PDDocument document = Loader.loadPDF(pdf))
		{
			String text = new PDFTextStripper().getText(document);
			assertTrue(text.contains("Anna Albers") && text.contains("Gutachten Dr. X") && text.contains("5 O 1/26 - Klageschrift"), text);
		}

		// The &, < and > in the subject must come out as HTML entities inside the subject cell.
		message.set_subject("Meier & Co <GmbH>");
		assertTrue(BeaMessageHelper.GetHtmlFromMessage(message).contains("<td>Meier &amp; Co &lt;GmbH&gt;</td>"));

		// Malformed message XML must not throw; the page shows a "could not be read" notice
		// instead.
		message.set_nachricht_xml("<kaputt");
		assertTrue(BeaMessageHelper.GetHtmlFromMessage(message).contains("konnte nicht gelesen werden"));
	}

	@Test
	void EebPages() throws Exception
	{
		LorsaRexSchriftgutParam schriftgut = Schriftgut();
		LorsaRexEebRuecklaufendParam ok = schriftgut.CreateEebRücklaufend();
		ok.SetFachdatenOk(new MyCalendar(2026, 5, 7).GetDate());
		String xml = ok.GetEEBXmlString();

		// The page for one's own eEB must show the outgoing message's metadata, the dates and the
		// documents, and leave neither placeholder behind.
		String eigenes = BeaMessageHelper.GetEigenesEEBHtml(schriftgut, ok, xml);
		assertTrue(eigenes.contains("Ausgehende Nachricht") && eigenes.contains("Anna Alt") && eigenes.contains("Klage Meier"));
		assertTrue(eigenes.contains("06.05.2026") && eigenes.contains("07.05.2026") && eigenes.contains("Klageschrift"));
		assertTrue(eigenes.contains("AZ-A") && eigenes.contains("DE.BRAK.B") && eigenes.contains("&gt;</span>"));
		assertFalse(eigenes.contains("[EEB_INHALT]") || eigenes.contains("[EEB_XML]"));

		LorsaRexEebRuecklaufendParam refused = schriftgut.CreateEebRücklaufend();
		// The refusal code is printed with its meaning, for example 1 as "Empfänger nicht
		// beteiligt". The second call passes an empty XML string and checks that the reason text
		// is escaped.
		refused.SetFachdatenFailed(1, "nicht zuständig");
		String abgelehnt = BeaMessageHelper.GetFremdesEEBHtml(schriftgut, refused, refused.GetEEBXmlString());
		assertTrue(abgelehnt.contains("1 (Empfänger nicht beteiligt)") && abgelehnt.contains("nicht zuständig"));
		refused.SetFachdatenFailed(2, "Anlagen K1 & K2 fehlen");
		assertTrue(BeaMessageHelper.GetFremdesEEBHtml(schriftgut, refused, "").contains("Anlagen K1 &amp; K2 fehlen"));

		BeaMessage message = new BeaMessage(ZenlatroUID.NullID(), 4711);
		message.set_sender_name("Anna Alt");
		message.set_subject("Klage Meier");
		message.set_postfach_name("Bernd Bauer");
		// This overload takes the message ID and the postbox name from the BeaMessage instead of
		// from the Schriftgut fixture.
		String nachricht = BeaMessageHelper.GetEigenesEEBHtml(message, ok);
		assertTrue(nachricht.contains("4711") && nachricht.contains("Bernd Bauer"));

		// A document name with <, > and & must be escaped in the document rows and in the eEB
		// request page.
		schriftgut.CreateDocument("vertrag.pdf", null, "Vertrag <Entwurf> & Anlage", ZenlatroUID.NullID(), LorsaRexSchriftgutParam.DokTyp.Anlage).setEeb_angefordert(true);
		String escaped = "Vertrag &lt;Entwurf&gt; &amp; Anlage";
		assertTrue(schriftgut.GetDokumentRowList().contains(escaped));
		String anforderung = BeaMessageHelper.GetEEBAnforderungHtml(schriftgut);
		assertTrue(anforderung.contains(escaped));
		// The request page keeps [EEB_INHALT] until InsertEEBContent fills it in.
		assertTrue(anforderung.contains("Klageschrift") && anforderung.contains("AZ-B") && anforderung.contains("[EEB_INHALT]"));
		// The default content puts today's date in dd.MM.yyyy form. The certificate-check failure
		// variant renders as fault code 3 with that code's default reason.
		String mit_ok = BeaMessageHelper.InsertEEBContent(anforderung, EEBCreateParam.GetDefault());
		assertFalse(mit_ok.contains("[EEB_INHALT]"));
		assertTrue(mit_ok.contains(new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date())));
		String mit_fehler = BeaMessageHelper.InsertEEBContent(anforderung, EEBCreateParam.GetDefault(EEBCreateParam.EEB_ZERT_PRÜFUNG_FAILED));
		assertTrue(mit_fehler.contains(">3<") && mit_fehler.contains(EEBCreateParam.GetDefaultStörungGrund(3)));
	}

	@Test
	void MainWritesEebPdf() throws Exception
	{
		// main reads these two fixed paths. The test gives it a template with an [EEB_XML]
		// placeholder and an eEB XML built from the fixture.
		File html = new File("/Develop/projects/ProjectResource/text/eeb.html");
		File xml = new File("/Users/example/Documents/entwickler/planungen/beA EB Testnachricht aus Echtsystem/EBs in Varianten/Nachricht1250451/lorsarex_nachricht.xml");
		// The outermost missing part of each path is recorded before anything is created, so
		// cleanup removes only what the test made. The entry is null when the file already
		// existed, and then nothing is deleted.
		List<File> created = Arrays.asList(FirstMissing(html), FirstMissing(xml));
		try
		{
			html.getParentFile().mkdirs();
			xml.getParentFile().mkdirs();
			Files.writeString(html.toPath(), "<html><body><p>eEB</p><p>[EEB_XML]</p></body></html>");
			Files.writeString(xml.toPath(), Schriftgut().CreateEebRücklaufend().GetEEBXmlString());
			// The one-second margin allows for coarse file timestamps. A PDF counts only if it is
			// at least this new and larger than 1000 bytes.
			long before = System.currentTimeMillis() - 1000;
			BeaMessageHelper.main(new String[0]);
			// listFiles returns null if the temp folder is missing, and Arrays.stream then throws,
			// so the test fails in that case too.
			File[] pdfs = new File(Config.GetTempDir()).listFiles((dir, name) -> name.startsWith("eeb_text") && name.endsWith(".pdf"));
			assertTrue(Arrays.stream(pdfs).anyMatch(pdf -> pdf.lastModified() >= before && pdf.length() > 1000));
		}
		finally
		{
			for (File file : created)
				if (file != null && file.exists())
					try (Stream<Path> tree = Files.walk(file.toPath()))
					{
						// Sorting the paths in reverse puts children before their parents, so each
						// folder is already empty when its delete runs.
						tree.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
					}
		}
	}

	/** The outermost folder or file on the way to this file that does not exist yet, or null. */
	private static File FirstMissing(File file)
	{
		File missing = null;
		// Walks upward while the file does not exist; the last file assigned is the outermost
		// missing one. For example, with /a present but /a/b and /a/b/c absent, the walk from
		// /a/b/c sets c, then b, and stops at /a, returning /a/b.
		for (File f = file; f != null && !f.exists(); f = f.getParentFile())
			missing = f;
		return missing;
	}
}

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
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BeaMessageHelperTest
{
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
		param.CreateDocument("klage.pdf", null, "Klageschrift", ZenlatroUID.NullID(), LorsaRexSchriftgutParam.DokTyp.Klage).setEeb_angefordert(true);
		return param;
	}

	@Test
	void EebPages() throws Exception
	{
		LorsaRexSchriftgutParam schriftgut = Schriftgut();
		LorsaRexEebRuecklaufendParam ok = schriftgut.CreateEebRücklaufend();
		ok.SetFachdatenOk(new MyCalendar(2026, 5, 7).GetDate());
		String xml = ok.GetEEBXmlString();

		String eigenes = BeaMessageHelper.GetEigenesEEBHtml(schriftgut, ok, xml);
		assertTrue(eigenes.contains("Ausgehende Nachricht") && eigenes.contains("Anna Alt") && eigenes.contains("Klage Meier"));
		assertTrue(eigenes.contains("06.05.2026") && eigenes.contains("07.05.2026") && eigenes.contains("Klageschrift"));
		assertTrue(eigenes.contains("AZ-A") && eigenes.contains("DE.BRAK.B") && eigenes.contains("&gt;</span>"));
		assertFalse(eigenes.contains("[EEB_INHALT]") || eigenes.contains("[EEB_XML]"));

		LorsaRexEebRuecklaufendParam refused = schriftgut.CreateEebRücklaufend();
		refused.SetFachdatenFailed(1, "nicht zuständig");
		String abgelehnt = BeaMessageHelper.GetFremdesEEBHtml(schriftgut, refused, refused.GetEEBXmlString());
		assertTrue(abgelehnt.contains("1 (Empfänger nicht beteiligt)") && abgelehnt.contains("nicht zuständig"));

		BeaMessage message = new BeaMessage(ZenlatroUID.NullID(), 4711);
		message.set_sender_name("Anna Alt");
		message.set_subject("Klage Meier");
		message.set_postfach_name("Bernd Bauer");
		String nachricht = BeaMessageHelper.GetEigenesEEBHtml(message, ok);
		assertTrue(nachricht.contains("Ausgehende Nachricht") && nachricht.contains("4711") && nachricht.contains("Bernd Bauer"));

		String anforderung = BeaMessageHelper.GetEEBAnforderungHtml(schriftgut);
		assertTrue(anforderung.contains("Klageschrift") && anforderung.contains("AZ-B") && anforderung.contains("[EEB_INHALT]"));
		String mit_ok = BeaMessageHelper.InsertEEBContent(anforderung, EEBCreateParam.GetDefault());
		assertFalse(mit_ok.contains("[EEB_INHALT]"));
		assertTrue(mit_ok.contains(new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date())));
		String mit_fehler = BeaMessageHelper.InsertEEBContent(anforderung, EEBCreateParam.GetDefault(EEBCreateParam.EEB_ZERT_PRÜFUNG_FAILED));
		assertTrue(mit_fehler.contains(">3<") && mit_fehler.contains(EEBCreateParam.GetDefaultStörungGrund(3)));
	}

	@Test
	void MainWritesEebPdf() throws Exception
	{
		File html = new File("/Develop/projects/ProjectResource/text/eeb.html");
		File xml = new File("/Users/example/Documents/entwickler/planungen/beA EB Testnachricht aus Echtsystem/EBs in Varianten/Nachricht1250451/lorsarex_nachricht.xml");
		html.getParentFile().mkdirs();
		xml.getParentFile().mkdirs();
		Files.writeString(html.toPath(), "<html><body><p>eEB</p><p>[EEB_XML]</p></body></html>");
		Files.writeString(xml.toPath(), Schriftgut().CreateEebRücklaufend().GetEEBXmlString());
		long before = System.currentTimeMillis() - 1000;
		BeaMessageHelper.main(new String[0]);
		File[] pdfs = new File(Config.GetTempDir()).listFiles((dir, name) -> name.startsWith("eeb_text") && name.endsWith(".pdf"));
		assertTrue(Arrays.stream(pdfs).anyMatch(pdf -> pdf.lastModified() >= before && pdf.length() > 1000));
	}
}

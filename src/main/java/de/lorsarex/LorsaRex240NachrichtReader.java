/*
 * Reads the header of a 2.4.0 message into a LorsaRexBase: the case numbers, the sender and
 * receiver, the own message ID and the creation time.
 */
package de.lorsarex;

import de.zenlatro.core.helper.MyCalendar;

import java.util.Date;

import org.jdom.Element;

public class LorsaRex240NachrichtReader extends LorsaRexHelper {

	/**
	 * A sender or receiver that is neither Sonstige nor Gericht stays null, and Sonstige is tested
	 * first. All values are read before any setter runs, so if a read throws, base is left
	 * unchanged.
	 */
	void ReadNachrichtenKopf(Element root, LorsaRexBase base) throws Exception {
		Element nachricht_kopf = GetElement(root, LorsaRex240.NACHRICHTENKOPF);
		String aktenzeichen_absender = GetElementText(nachricht_kopf, LorsaRex240.AKTENZEICHEN_ABSENDER);
		String aktenzeichen_empfänger = GetElementText(nachricht_kopf, LorsaRex240.AKTENZEICHEN_EMPFAENGER);
		LorsaRexBase.Teilnehmer absender = null, empfänger = null;
		if (IsTag(nachricht_kopf, LorsaRex240.ABSENDER_SONSTIGE))
			absender = GetTeilnehmerSonstige(GetElement(nachricht_kopf, LorsaRex240.ABSENDER_SONSTIGE));
		else if (IsTag(nachricht_kopf, LorsaRex240.ABSENDER_GERICHT))
			absender = GetTeilnehmerGericht(GetElement(nachricht_kopf, LorsaRex240.ABSENDER_GERICHT));
		
		if (IsTag(nachricht_kopf, LorsaRex240.EMPFAENGER_SONSTIGE))
			empfänger = GetTeilnehmerSonstige(GetElement(nachricht_kopf, LorsaRex240.EMPFAENGER_SONSTIGE));
		else if (IsTag(nachricht_kopf, LorsaRex240.EMPFAENGER_GERICHT))
			empfänger = GetTeilnehmerGericht(GetElement(nachricht_kopf, LorsaRex240.EMPFAENGER_GERICHT));
			
		String absender_nachricht_id = GetElementText(nachricht_kopf, LorsaRex240.EIGENE_NACHRICHTEN_ID);
		// The creation time is parsed as ISO 8601 text through MyCalendar and stored as a Date.
		Date erstellzeitpunkt = MyCalendar.ParseISO_8601(GetElementText(nachricht_kopf, LorsaRex240.ERSTELLUNGSZEITPUNKT)).GetDate();
		
		base.setAbsenderAktenzeichen(aktenzeichen_absender);
		base.setAbsender(absender);
		base.setEmpfängerAktenzeichen(aktenzeichen_empfänger);
		base.setEmpfänger(empfänger);
		base.setAbsenderNachrichtID(absender_nachricht_id);
		base.setErstellungszeitpunkt(erstellzeitpunkt);
	}
	
	/**
	 * A court is identified by the text of its code child.
	 */
	private LorsaRexBase.Teilnehmer GetTeilnehmerGericht(Element gericht_element) {
		if (gericht_element == null)
			return null;
		return new LorsaRexBase.Teilnehmer().SetGerichtID(GetElementText(gericht_element, LorsaRex240.CODE));		
	}

	/**
	 * In JDOM, getValue joins the text of all descendants, so the whole element content becomes
	 * the ID.
	 */
	private LorsaRexBase.Teilnehmer GetTeilnehmerSonstige(Element sonstige_element) {
		if (sonstige_element != null) {
			return new LorsaRexBase.Teilnehmer().SetSonstigeID(sonstige_element.getValue());
		}
		return null;
	}
}

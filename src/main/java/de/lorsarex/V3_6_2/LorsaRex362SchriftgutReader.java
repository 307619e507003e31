/*
 * Reads the nachrichtenkopf of a document into a LorsaRexBase, mirroring the header layout the
 * 3.6.2 writers produce. All values are read first and then stored through the base's setters.
 * Participants are read through two helper methods that tell a court apart from other partners.
 */
package de.lorsarex.V3_6_2;

import de.zenlatro.core.helper.MyCalendar;
import de.lorsarex.V3_4_1.LorsaRex341SchriftgutReader;
import de.lorsarex.LorsaRexBase;

import java.util.Date;

import org.jdom.Element;

/**
 * Reads the message header of a 3.6.2 document into LorsaRexBase; the remaining parsing is
 * inherited.
 */
public class LorsaRex362SchriftgutReader extends LorsaRex341SchriftgutReader
{
	/**
	 * The receiver case number is read only from aktenzeichen.freitext; the aktenzeichen.unbekannt
	 * alternative is not consulted.
	 */
	@Override
	protected void ReadNachrichtenKopf(Element root, LorsaRexBase base) throws Exception
	{
		Element nachricht_kopf = GetElement(root, "nachrichtenkopf");

		String aktenzeichen_absender = GetElementText(nachricht_kopf, "absender", "aktenzeichen");
		String aktenzeichen_empfänger = GetElementText(nachricht_kopf, "empfaenger", "auswahl_aktenzeichen", "aktenzeichen.freitext");
		// Expects an ISO 8601 timestamp, the form the writers create with GetDateISO.
		Date erstellzeitpunkt = MyCalendar.ParseISO_8601(GetElementText(nachricht_kopf, "erstellungszeitpunkt")).GetDate();
		LorsaRexBase.Teilnehmer absender = ReadAbsender(root);
		LorsaRexBase.Teilnehmer empfänger = ReadEmpfänger(root);
		String absender_nachricht_id = GetElementText(nachricht_kopf, "absender", "eigeneNachrichtenID");

		base.setAbsenderAktenzeichen(aktenzeichen_absender);
		base.setAbsender(absender);
		base.setAbsenderNachrichtID(absender_nachricht_id);
		base.setEmpfängerAktenzeichen(aktenzeichen_empfänger);
		base.setEmpfänger(empfänger);
		base.setErstellungszeitpunkt(erstellzeitpunkt);

		// fremdeNachrichtenID is optional, so when the tag is absent the base's receiver message
		// ID is left unchanged.
		if (IsTag(nachricht_kopf, "empfaenger", "fremdeNachrichtenID"))
		{
			String fremde_nachricht_id = GetElementText(nachricht_kopf, "empfaenger", "fremdeNachrichtenID");
			base.setEmpfängerNachrichtID(fremde_nachricht_id);
		}
	}

	/**
	 * A gericht child gives a court participant from its code. Otherwise sonstige text is used, so
	 * a sender the writer stored as "Unbekannt" comes back with ID "Unbekannt", not an empty
	 * string.
	 */
	protected LorsaRexBase.Teilnehmer ReadAbsender(Element root)
	{
		Element auswahl_absender = GetElement(root, "nachrichtenkopf", "absender", "informationen", "auswahl_kommunikationspartner");

		if (IsTag(auswahl_absender, "gericht"))
		{
			return new LorsaRexBase.Teilnehmer().SetGerichtID(GetElementText(auswahl_absender, "gericht", "code"));
		}
		return new LorsaRexBase.Teilnehmer().SetSonstigeID(GetElementText(auswahl_absender, "sonstige"));
	}

	/**
	 * Same choice as ReadAbsender, but under the empfaenger branch of the header.
	 */
	protected LorsaRexBase.Teilnehmer ReadEmpfänger(Element root)
	{
		Element auswahl_empfänger = GetElement(root, "nachrichtenkopf", "empfaenger", "informationen", "auswahl_kommunikationspartner");

		if (IsTag(auswahl_empfänger, "gericht"))
		{
			return new LorsaRexBase.Teilnehmer().SetGerichtID(GetElementText(auswahl_empfänger, "gericht", "code"));
		}
		return new LorsaRexBase.Teilnehmer().SetSonstigeID(GetElementText(auswahl_empfänger, "sonstige"));
	}
}

/*
 * Reads the 3.6.2 returning EEB header into a LorsaRexBase and inherits the rest of the 3.4.1 EEB
 * reader. ReadNachrichtenKopf takes file numbers, message IDs and creation time from the absender
 * and empfaenger groups. For each party it calls GetTeilnehmer through ReadAbsender and
 * ReadEmpfänger, which subclasses can override separately.
 */
package de.lorsarex.V3_6_2;

import de.zenlatro.core.helper.MyCalendar;
import de.lorsarex.V3_4_1.LorsaRex341EebReader;
import de.lorsarex.LorsaRexBase;

import java.util.Date;

import org.jdom.Element;

public class LorsaRex362EebReader extends LorsaRex341EebReader
{
	public LorsaRex362EebReader()
	{
	}

	@Override
	protected void ReadNachrichtenKopf(Element root, LorsaRexBase base) throws Exception
	{
		Element nachricht_kopf = GetElement(root,"nachrichtenkopf");

		// The sender's file number is a direct aktenzeichen child. The receiver's sits inside
		// auswahl_aktenzeichen, and only its freitext alternative is read.
		String aktenzeichen_absender = GetElementText(nachricht_kopf,LorsaRex362.ABSENDER,"aktenzeichen");
		String aktenzeichen_empfänger = GetElementText(nachricht_kopf,LorsaRex362.EMPFAENGER,"auswahl_aktenzeichen",LorsaRex362.AKTENZEICHEN_FREITEXT);
		Date erstellzeitpunkt = MyCalendar.ParseISO_8601(GetElementText(nachricht_kopf,"erstellungszeitpunkt")).GetDate();

		LorsaRexBase.Teilnehmer absender =  ReadAbsender(root);
		LorsaRexBase.Teilnehmer empfänger = ReadEmpfänger(root);
		String absender_nachricht_id = GetElementText(nachricht_kopf,LorsaRex362.ABSENDER,"eigeneNachrichtenID");

		base.setAbsenderAktenzeichen(aktenzeichen_absender);
		base.setAbsender(absender);
		base.setAbsenderNachrichtID(absender_nachricht_id);

		base.setEmpfängerAktenzeichen(aktenzeichen_empfänger);
		base.setEmpfänger(empfänger);

		base.setErstellungszeitpunkt(erstellzeitpunkt);

		// fremdeNachrichtenID is optional. When the element is absent, the receiver's message ID
		// is not set, and base keeps whatever value it already held.
		if (IsTag(nachricht_kopf, LorsaRex362.EMPFAENGER, "fremdeNachrichtenID")) // optional
		{
			String fremde_nachricht_id = GetElementText(nachricht_kopf,LorsaRex362.EMPFAENGER,"fremdeNachrichtenID");
			base.setEmpfängerNachrichtID(fremde_nachricht_id);
		}
	}

	protected LorsaRexBase.Teilnehmer ReadAbsender(Element root)
	{
		return GetTeilnehmer(root,LorsaRex362.ABSENDER);
	}

	protected LorsaRexBase.Teilnehmer ReadEmpfänger(Element root)
	{
		return GetTeilnehmer(root,LorsaRex362.EMPFAENGER);
	}

	protected LorsaRexBase.Teilnehmer GetTeilnehmer(Element root, String tagname)
	{
		Element auswahl_partner = GetElement(root,"nachrichtenkopf",tagname,LorsaRex362.INFORMATIONEN,LorsaRex362.AUSWAHL_KOMMUNIKATIONSPARTNER);
		// A gericht child selects the court branch. Any other content, including an empty choice,
		// falls through to reading a sonstige child.
		if (IsTag(auswahl_partner, LorsaRex362.GERICHT))
		{
			return new LorsaRexBase.Teilnehmer().SetGerichtID(GetElementText(auswahl_partner,LorsaRex362.GERICHT,"code"));
		}
		else
		{
			return new LorsaRexBase.Teilnehmer().SetSonstigeID(GetElementText(auswahl_partner,LorsaRex362.SONSTIGE));
		}
	}
}

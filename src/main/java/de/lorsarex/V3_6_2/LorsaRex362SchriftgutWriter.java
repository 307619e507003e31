/*
 * Fills the message header of the 3.6.2 Schriftgut template from a LorsaRexSchriftgutParam;
 * building the rest of the message is left to the 3.5.1 writer it extends. Both case numbers pass
 * through DinSpec91379Helper.GetAsDatatypeC before they are checked or written. Where the template
 * holds alternatives, the empty-versus-filled checks choose which elements stay and which are
 * removed. A send priority is added only when the parameter asks for one.
 */
package de.lorsarex.V3_6_2;

import de.zenlatro.core.helper.StringHelper;
import de.lorsarex.DinSpec91379Helper;
import de.lorsarex.V3_5_1.LorsaRex351SchriftgutWriter;
import de.lorsarex.LorsaRexBase;
import de.lorsarex.LorsaRexSchriftgutParam;

import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;

public class LorsaRex362SchriftgutWriter extends LorsaRex351SchriftgutWriter
{

	public LorsaRex362SchriftgutWriter(LorsaRexSchriftgutParam schriftgutParam)
	{
		super(schriftgutParam);
	}

	/**
	 * Selects the 3.6.2 Schriftgut template as the document the inherited writing code modifies.
	 */
	@Override
	protected Document ReadDocument() throws Exception
	{
		return ReadDocument(LorsaRex362.XML_NACHRICHT_005005_DOC);
	}

	/**
	 * Order within the header: case numbers, creation time, participants, message IDs, then
	 * optional send priority.
	 */
	@Override
	protected void WriteNachrichtenkop(Element root)
	{
		// The sender case number is converted by GetAsDatatypeC before it is written; the receiver
		// number below gets the same conversion.
		WriteElement(root, DinSpec91379Helper.GetAsDatatypeC(schriftgutParam.getAbsenderAktenzeichen()), root.getNamespace(), "nachrichtenkopf", "absender", "aktenzeichen");

		// @formatter:off
		if (StringHelper.IsEmpty(DinSpec91379Helper.GetAsDatatypeC(schriftgutParam.getEmpfängerAktenzeichen())))
		{
			// The emptiness test uses the converted value, so a receiver case number that
			// GetAsDatatypeC turns empty takes this branch and is written as
			// aktenzeichen.unbekannt "true".
			RemoveElement(root, "nachrichtenkopf", "empfaenger", "auswahl_aktenzeichen", "aktenzeichen.freitext");
			WriteElement(root, "true", root.getNamespace(), "nachrichtenkopf", "empfaenger", "auswahl_aktenzeichen", "aktenzeichen.unbekannt");
		}
		else
		{
			RemoveElement(root, "nachrichtenkopf", "empfaenger", "auswahl_aktenzeichen", "aktenzeichen.unbekannt");
			WriteElement(root, DinSpec91379Helper.GetAsDatatypeC(schriftgutParam.getEmpfängerAktenzeichen()), root.getNamespace(), "nachrichtenkopf", "empfaenger", "auswahl_aktenzeichen", "aktenzeichen.freitext");
		}
		//@formatter:on

		WriteElement(root, GetDateISO(new Date()), "nachrichtenkopf", "erstellungszeitpunkt");
		// The creation time above is always the moment of writing; participants follow with their
		// own court or other-partner layout.
		WriteAbsender(root, schriftgutParam.getAbsender());
		WriteEmpfänger(root, schriftgutParam.getEmpfänger());
		WriteElement(root, schriftgutParam.getAbsenderNachrichtID(), root.getNamespace(), "nachrichtenkopf", "absender", "eigeneNachrichtenID");

		// An empty receiver message ID removes fremdeNachrichtenID instead of leaving an empty
		// element.
		if (StringHelper.IsEmpty(schriftgutParam.getEmpfaengerNachrichtID()))
		{
			RemoveElement(root, "nachrichtenkopf", "empfaenger", "fremdeNachrichtenID");
		}
		else
		{
			WriteElement(root, schriftgutParam.getEmpfaengerNachrichtID(), root.getNamespace(), "nachrichtenkopf", "empfaenger", "fremdeNachrichtenID");
		}

		{
			// Only when isSendungspriorität is true is a sendungsprioritaet element created. It
			// gets code-list attributes with listVersionID "1.1", and the priority value goes into
			// its code child.
			if (schriftgutParam.isSendungspriorität())
			{
				//@formatter:off
				WriteElement(root, "", root.getNamespace(), "nachrichtenkopf", "sendungsprioritaet")
						.setAttribute("listURI", "urn:xoev-de:lorsarex:codeliste:gds.sendungsprioritaet")
						.setAttribute("listVersionID", "1.1");
				//@formatter:on
				WriteElement(root, schriftgutParam.getSendungspriorität(), "nachrichtenkopf", "sendungsprioritaet", "code");
			}
		}

		// These two steps run after the earlier fremdeNachrichtenID branch. The element is
		// removed only when getEmpfaengerNachrichtID is empty, as in that branch.
		WriteElement(root, schriftgutParam.getAbsenderNachrichtID(), root.getNamespace(), "nachrichtenkopf", "absender", "eigeneNachrichtenID");
		if (StringHelper.IsEmpty(schriftgutParam.getEmpfaengerNachrichtID()))
			RemoveElement(root, "nachrichtenkopf", "empfaenger", "fremdeNachrichtenID");

	}

	/**
	 * A court sender gets a gericht element with code-list attributes (listVersionID "3.7") and
	 * its ID in code. Any other sender is written as sonstige text, where an empty ID becomes
	 * "Unbekannt".
	 */
	@Override
	public void WriteAbsender(Element root, LorsaRexBase.Teilnehmer teilnehmer)
	{
		if (teilnehmer.IsGericht())
		{
			//@formatter:off
			WriteElement(root, "", root.getNamespace(), "nachrichtenkopf", "absender", "informationen", "auswahl_kommunikationspartner", "gericht")
					.setAttribute("listURI", "urn:xoev-de:lorsarex:codeliste:gds.gerichte")
					.setAttribute("listVersionID", "3.7");
			
			WriteElement(root, teilnehmer.GetID(), "nachrichtenkopf", "absender", "informationen", "auswahl_kommunikationspartner", "gericht", "code");
			
			//@formatter:on
			// <absender>
			// <informationen>
			// <auswahl_kommunikationspartner>
			// <gericht listURI="urn:xoev-de:lorsarex:codeliste:gds.gerichte"
			// listVersionID="3.7"> <code>67</code>
		}
		else
		{
			String teilnehmer_id = teilnehmer.GetID();
			teilnehmer_id = teilnehmer_id.isEmpty() ? "Unbekannt" : teilnehmer_id;

			// @formatter:off
			WriteElement(root, teilnehmer_id, root.getNamespace(), "nachrichtenkopf", "absender", "informationen", "auswahl_kommunikationspartner", "sonstige");
		}
	}

	/**
	 * Mirrors WriteAbsender under empfaenger; for example, a non-court receiver with ID "X1" gives
	 * sonstige text "X1".
	 */
	@Override
	public void WriteEmpfänger(Element root, LorsaRexBase.Teilnehmer teilnehmer)
	{
		if (teilnehmer.IsGericht())
		{
			//@formatter:off
			WriteElement(root, "", root.getNamespace(), "nachrichtenkopf", "empfaenger", "informationen", "auswahl_kommunikationspartner", "gericht")
					.setAttribute("listURI", "urn:xoev-de:lorsarex:codeliste:gds.gerichte")
					.setAttribute("listVersionID", "3.7");
			
			WriteElement(root, teilnehmer.GetID(), "nachrichtenkopf", "empfaenger", "informationen", "auswahl_kommunikationspartner", "gericht", "code");
			
			//@formatter:on
			// <empfaenger>
			// <informationen>
			// <auswahl_kommunikationspartner>
			// <gericht listURI="urn:xoev-de:lorsarex:codeliste:gds.gerichte"
			// listVersionID="3.7"> <code>67</code>
		}
		else
		{
			String teilnehmer_id = teilnehmer.GetID();
			teilnehmer_id = teilnehmer_id.isEmpty() ? "Unbekannt" : teilnehmer_id;

			// @formatter:off
			WriteElement(root, teilnehmer_id, root.getNamespace(), "nachrichtenkopf", "empfaenger", "informationen", "auswahl_kommunikationspartner", "sonstige");
		}
	}

}

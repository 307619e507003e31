/*
 * Builds the XML text of a receipt message from a LorsaRexEebRuecklaufendParam. Get modifies the
 * 3.6.2 EEB template in place: it fills the nachrichtenkopf with case numbers, participants and
 * message IDs, then fills the fachdaten. For fachdaten it keeps either a receipt date or a fault
 * report (stoerungsmeldung) and removes the other. Where the template offers two alternatives, one
 * branch deletes the unused element so that only the chosen one is left.
 */
package de.lorsarex.V3_6_2;

import de.zenlatro.core.helper.StringHelper;
import de.lorsarex.V3_4_1.LorsaRex341EebWriter;
import de.lorsarex.LorsaRexBase;
import de.lorsarex.LorsaRexEebRuecklaufendParam;

import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;

public class LorsaRex362EebWriter extends LorsaRex341EebWriter
{

	public LorsaRex362EebWriter(LorsaRexEebRuecklaufendParam rücklaufendParam)
	{
		super(rücklaufendParam);
	}

	/**
	 * Points the inherited template loading at the 3.6.2 EEB document; Get loads the same constant
	 * directly.
	 */
	@Override
	protected Document ReadDocument() throws Exception
	{
		return ReadDocument(LorsaRex362.XML_EEB_2200007_DOC);

	}

	/**
	 * Value Get writes into the listVersionID attribute of stoerungsID; a subclass can change it
	 * by overriding this method.
	 */
	@Override
	protected String GetStoerungsIDListVersion()
	{
		return "2.1";
	}

	@Override
	public String Get() throws Exception
	{
		// All later steps edit this document in place, and the same document is serialized at the
		// end.
		Document doc = ReadDocument(LorsaRex362.XML_EEB_2200007_DOC);
		Element root = ReadRootElement(doc);

		// <nachrichtenkopf>

		{
			WriteElement(root, rücklaufendParam.getAbsenderAktenzeichen(), root.getNamespace(), "nachrichtenkopf", "absender", "aktenzeichen");

			// Exactly one child of auswahl_aktenzeichen is kept: an empty or missing receiver case
			// number gives aktenzeichen.unbekannt with text "true" and drops
			// aktenzeichen.freitext, while a value such as "12 O 3/20" is written to freitext and
			// unbekannt is dropped.
			if (StringHelper.IsEmpty(rücklaufendParam.getEmpfängerAktenzeichen()))
			{
				// @formatter:off
				RemoveElement(root, "nachrichtenkopf", "empfaenger", "auswahl_aktenzeichen", "aktenzeichen.freitext");
				WriteElement(root, "true", root.getNamespace(), "nachrichtenkopf", "empfaenger", "auswahl_aktenzeichen", "aktenzeichen.unbekannt");
				//@formatter:on
			}
			else
			{
				// @formatter:off
				RemoveElement(root, "nachrichtenkopf", "empfaenger", "auswahl_aktenzeichen", "aktenzeichen.unbekannt");
				WriteElement(root, rücklaufendParam.getEmpfängerAktenzeichen(), root.getNamespace(), "nachrichtenkopf", "empfaenger", "auswahl_aktenzeichen", "aktenzeichen.freitext");
				//@formatter:on
			}

			// The creation time is the moment Get runs, not a value taken from the parameter
			// object.
			WriteElement(root, GetDateISO(new Date()), "nachrichtenkopf", "erstellungszeitpunkt");
			WriteAbsender(root, rücklaufendParam.getAbsender());
			WriteEmpfänger(root, rücklaufendParam.getEmpfänger());
			WriteElement(root, rücklaufendParam.getAbsenderNachrichtID(), root.getNamespace(), "nachrichtenkopf", "absender", "eigeneNachrichtenID");

			// fremdeNachrichtenID is optional, so the template element is deleted rather than left
			// empty when no receiver message ID is given.
			if (StringHelper.IsEmpty(rücklaufendParam.getEmpfaengerNachrichtID()))
			{
				RemoveElement(root, "nachrichtenkopf", "empfaenger", "fremdeNachrichtenID");
			}
			else
			{
				WriteElement(root, rücklaufendParam.getEmpfaengerNachrichtID(), root.getNamespace(), "nachrichtenkopf", "empfaenger", "fremdeNachrichtenID");
			}
		}

		// <fachdaten>
		{
			// When IsEebOK is true, only the receipt date is written. Otherwise the
			// empfangsbestaetigung element is removed and the fault block is filled instead.
			if (rücklaufendParam.IsEebOK())
			{
				WriteElement(root, GetDate(rücklaufendParam.getEeb_date()), root.getNamespace(), "fachdaten", "empfangsbestaetigung");
			}
			else
			{
				RemoveElement(root, "fachdaten", "empfangsbestaetigung");

				// stoerungsID is written with empty text so that the element exists before the
				// attribute is attached; the code text then goes into its child element.
				Element id_element = WriteElement(root, "", root.getNamespace(), "fachdaten", "stoerungsmeldung", "stoerungsID");
				WriteAttribut(id_element, "listVersionID", GetStoerungsIDListVersion());
				WriteElement(root, rücklaufendParam.getStoerungsIDText(), "fachdaten", "stoerungsmeldung", "stoerungsID", "code");
				WriteElement(root, rücklaufendParam.getStoerungsgrund(), root.getNamespace(), "fachdaten", "stoerungsmeldung", "stoerungsGrund");
			}
		}

		// Serializes the fully edited document; nothing is cached between calls.
		return GetXmlString(doc);
	}

	/**
	 * A court is written as a gericht element with code-list attributes and its ID in a code
	 * child. Any other participant goes into sonstige as plain text, and an empty ID is written as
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
	 * Same layout as WriteAbsender, but under empfaenger; for a non-court receiver with ID "",
	 * sonstige becomes "Unbekannt".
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

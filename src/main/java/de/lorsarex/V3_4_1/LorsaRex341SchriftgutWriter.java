/*
 * Builds message 0005005 for sending documents by filling the 3.4.1 template from LorsaRex341 with
 * schriftgutParam values. Get reads the template, then writes the header, the grunddaten and the
 * Schriftgut part in that order before serialising. WriteDokument, overriding the superclass hook,
 * clones the doc_ref_element template per document. It fills the copy's identification, document
 * class, display name and file name. It optionally adds a signature datei through WriteSignatur
 * and keeps or drops the EEB request flag. The header adds a priority code only when one is
 * requested.
 */
package de.lorsarex.V3_4_1;

import de.zenlatro.core.helper.StringHelper;
import de.lorsarex.DinSpec91379Helper;
import de.lorsarex.LorsaRex321SchriftgutWriter;
import de.lorsarex.LorsaRexBase;
import de.lorsarex.LorsaRexSchriftgutParam;

import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;

public class LorsaRex341SchriftgutWriter extends LorsaRex321SchriftgutWriter
{	
	public LorsaRex341SchriftgutWriter(LorsaRexSchriftgutParam param) 
	{
		super(param);
	}
	
	
	protected Document ReadDocument() throws Exception 
	{
		return ReadDocument(LorsaRex341.XML_NACHRICHT_005005_DOC);
	}

	
	@Override
	public String Get() throws Exception
	{
		Document doc = ReadDocument();
		Element root = ReadRootElement(doc);
		WriteNachrichtenkop(root);
		WriteGrunddaten(root);
		WriteSchriftgut(root);
		return GetXmlString(doc);
	}


	@Override
	protected void WriteDokument(Element schriftgutobjekt,LorsaRexSchriftgutParam.Dokument dok,int nummer)
	{
		// Cloning gives each document its own detached copy, so doc_ref_element itself stays
		// unfilled for the next document.
		Element dokElement = (Element) doc_ref_element.clone();
		WriteElement(dokElement, dok.getId(), dokElement.getNamespace(), "identifikation", "id");
		// Overwrites the template's default nummerImUebergeordnetenContainer of 1 with nummer.
		WriteElement(dokElement, StringHelper.Int(nummer), dokElement.getNamespace(), "identifikation", "nummerImUebergeordnetenContainer");		
		WriteElement(dokElement, GetDokCode(dok.getDoctyp()), dokElement.getNamespace(), "lorsarex.fachspezifischeDaten", "dokumentklasse", "code");
		WriteElement(dokElement, DinSpec91379Helper.GetAsDatatypeC(dok.getAnzeigename()), dokElement.getNamespace(), "lorsarex.fachspezifischeDaten", "anzeigename");

		WriteElement(dokElement, DinSpec91379Helper.GetAsDatatypeC(dok.getDateiname()), dokElement.getNamespace(), "lorsarex.fachspezifischeDaten", "datei", "dateiname");
		// Marks this datei as the original file; WriteSignatur uses DATEINAME_CODE_SIGNATUR for
		// the second datei.
		WriteElement(dokElement, DATEINAME_CODE_ORIGINAL, "lorsarex.fachspezifischeDaten", "datei", "bestandteil", "code");
						
		Element fachdaten_spezifisch = GetElement(dokElement, "lorsarex.fachspezifischeDaten");
		
		// WriteSignatur runs before the EEB flag is handled, which is why the flag is moved
		// further down when both apply.
		if (dok.isSignaturDatei()) WriteSignatur(dok, fachdaten_spezifisch);
		
		// The template always carries ruecksendungEEB.erforderlich as true, so it is removed when
		// no EEB is requested and otherwise left as it is.
		if (!dok.isEeb_angefordert())
		{
			RemoveElement(dokElement,"lorsarex.fachspezifischeDaten","ruecksendungEEB.erforderlich");
		}
		else
		{
			if (dok.isSignaturDatei())
			{
				// EEB-Anforderung hinter die Signaturdatei verschieben
				Element ruecksendungEEB_element = GetElement(fachdaten_spezifisch,"ruecksendungEEB.erforderlich");
				// detach is required before InsertElement, since a JDOM element may have only one
				// parent.
				ruecksendungEEB_element.detach();
				InsertElement(fachdaten_spezifisch, ruecksendungEEB_element);
			}
		}

		// Only the finished copy is attached to schriftgutobjekt.
		InsertElement(schriftgutobjekt,dokElement);
	}


	/**
	 * Adds the signature as a further datei element, cloned from doc_datei_element, inside
	 * lorsarex.fachspezifischeDaten.
	 */
	protected void WriteSignatur(LorsaRexSchriftgutParam.Dokument dok, Element fachdaten_spezifisch)
	{
		Element datei_element = (Element) doc_datei_element.clone();
		// The signature file name passes through GetAsDatatypeC like the original dateiname.
		WriteElement(datei_element, DinSpec91379Helper.GetAsDatatypeC(dok.getSignatur_dateiname()), datei_element.getNamespace(), "dateiname");
		WriteElement(datei_element,DATEINAME_CODE_SIGNATUR,"bestandteil","code");
		InsertElement(fachdaten_spezifisch,datei_element);
	}


	@Override
	protected void WriteGrunddaten(Element root)
	{
		WriteElement(root,DinSpec91379Helper.GetAsDatatypeC(schriftgutParam.getVerfahren_betreff()), root.getNamespace(),"grunddaten","verfahrensdaten","instanzdaten","verfahrensgegenstand","gegenstand");
		// The receiver's Aktenzeichen is written both here as free text and into the header's
		// aktenzeichen.empfaenger.
		WriteElement(root,DinSpec91379Helper.GetAsDatatypeC(schriftgutParam.getEmpfängerAktenzeichen()), root.getNamespace(),"grunddaten","verfahrensdaten","instanzdaten","aktenzeichen","auswahl_aktenzeichen","aktenzeichen.freitext");
	}


	@Override
	protected void WriteNachrichtenkop(Element root)
	{
		WriteElement(root,DinSpec91379Helper.GetAsDatatypeC(schriftgutParam.getAbsenderAktenzeichen()), root.getNamespace(),"nachrichtenkopf","aktenzeichen.absender");

		WriteElement(root,DinSpec91379Helper.GetAsDatatypeC(schriftgutParam.getEmpfängerAktenzeichen()), root.getNamespace(),"nachrichtenkopf","aktenzeichen.empfaenger");
		// erstellungszeitpunkt comes from the current time, not from a parameter.
		WriteElement(root,GetDateISO(new Date()), "nachrichtenkopf","erstellungszeitpunkt");

		WriteAbsender(root,schriftgutParam.getAbsender());
		WriteEmpfänger(root,schriftgutParam.getEmpfänger());
		
		WriteElement(root,schriftgutParam.getAbsenderNachrichtID(), root.getNamespace(),"nachrichtenkopf","eigeneNachrichtenID");				
		WriteElement(root,schriftgutParam.getEmpfaengerNachrichtID(), root.getNamespace(),"nachrichtenkopf","fremdeNachrichtenID");				
		

		// sendungsprioritaet is absent from the template, so it only appears, with its code list
		// attributes and code, when priority is requested.
		if (schriftgutParam.isSendungspriorität())
		{
			WriteElement(root, "", root.getNamespace(), "nachrichtenkopf", "sendungsprioritaet")
			.setAttribute("listURI", "urn:xoev-de:lorsarex:codeliste:gds.sendungsprioritaet")
			.setAttribute("listVersionID", "1.1");
			WriteElement(root, schriftgutParam.getSendungspriorität(),"nachrichtenkopf", "sendungsprioritaet","code");
			
		}
		
		WriteElement(root,schriftgutParam.getAbsenderNachrichtID(), root.getNamespace(), "nachrichtenkopf","eigeneNachrichtenID");
		// A 0005005 header keeps fremdeNachrichtenID only when a receiver message ID was written above.
		if (StringHelper.IsEmpty(schriftgutParam.getEmpfaengerNachrichtID()))
			RemoveElement(root,"nachrichtenkopf","fremdeNachrichtenID");
	}	
	
	
	@Override
	public void WriteEmpfänger(Element root,LorsaRexBase.Teilnehmer teilnehmer)
	{
		// Same receiver logic as LorsaRex341EebWriter: a court gets the gds.gerichte list version
		// 3.4 and its raw ID as code, and anyone else gets a DatatypeD-converted ID, or
		// "Unbekannt" when the ID is empty.
		if (teilnehmer.IsGericht())
		{
			// Gericht
			WriteElement(root,"", root.getNamespace(),"nachrichtenkopf","auswahl_empfaenger","empfaenger.gericht")
			.setAttribute("listURI", "urn:xoev-de:lorsarex:codeliste:gds.gerichte")
			.setAttribute("listVersionID", "3.4");
			WriteElement(root, teilnehmer.GetID(), "nachrichtenkopf","auswahl_empfaenger","empfaenger.gericht","code");
		}
		else
		{
			// Sonstiger Teilnehmer
			String teilnehmer_id = teilnehmer.GetID();
			// A null ID would throw NullPointerException at isEmpty.
			teilnehmer_id = teilnehmer_id.isEmpty() ? "Unbekannt" : teilnehmer_id;
			WriteElement(root, DinSpec91379Helper.GetAsDatatypeD(teilnehmer_id), root.getNamespace(),"nachrichtenkopf","auswahl_empfaenger","empfaenger.sonstige");
		}
	}
}

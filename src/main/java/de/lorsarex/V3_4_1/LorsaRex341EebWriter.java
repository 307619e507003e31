/*
 * Builds the returning EEB message 2200007 by filling the 3.4.1 template from LorsaRex341 with
 * values from rücklaufendParam. Get reads the template, writes the header fields, sender and
 * receiver, then either a receipt date or a fault report, and serialises the document. The
 * receiver block is overridden to use the court code list version 3.4 or a free-text participant.
 */
package de.lorsarex.V3_4_1;

import de.lorsarex.DinSpec91379Helper;
import de.lorsarex.LorsaRex321EebWriter;
import de.lorsarex.LorsaRexBase;
import de.lorsarex.LorsaRexEebRuecklaufendParam;

import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;

public class LorsaRex341EebWriter extends LorsaRex321EebWriter
{

	public LorsaRex341EebWriter(LorsaRexEebRuecklaufendParam param) 
	{
		super(param);
	}

	
	protected Document ReadDocument() throws Exception 
	{
		return ReadDocument(LorsaRex341.XML_EEB_2200007_DOC);
	}

	
	/**
	 * Value of the listVersionID attribute on stoerungsID, kept in its own method so a subclass
	 * can return another list version.
	 */
	protected String GetStoerungsIDListVersion()
	{
		return "2.0";
	}

	
	@Override
	public String Get() throws Exception
	{
		Document doc = ReadDocument();
		Element root = ReadRootElement(doc);

		WriteElement(root,DinSpec91379Helper.GetAsDatatypeC(rücklaufendParam.getAbsenderAktenzeichen()), root.getNamespace(),"nachrichtenkopf","aktenzeichen.absender");
		WriteElement(root,DinSpec91379Helper.GetAsDatatypeC(rücklaufendParam.getEmpfängerAktenzeichen()), root.getNamespace(),"nachrichtenkopf","aktenzeichen.empfaenger");
		// Replaces the fixed sample timestamp in the template with the current time.
		WriteElement(root,GetDateISO(new Date()), "nachrichtenkopf","erstellungszeitpunkt");
		
		WriteAbsender(root,rücklaufendParam.getAbsender());
		WriteEmpfänger(root,rücklaufendParam.getEmpfänger());

		WriteElement(root,rücklaufendParam.getAbsenderNachrichtID(), root.getNamespace(),"nachrichtenkopf","eigeneNachrichtenID");
		WriteElement(root,rücklaufendParam.getEmpfaengerNachrichtID(), root.getNamespace(),"nachrichtenkopf","fremdeNachrichtenID");

		// Only one of empfangsbestaetigung and stoerungsmeldung ends up in fachdaten: a valid EEB
		// fills the template's date element; otherwise that element is removed and a fault report
		// is built in its place.
		if (rücklaufendParam.IsEebOK())
		{
			WriteElement(root,GetDate(rücklaufendParam.getEeb_date()), root.getNamespace(),"fachdaten","empfangsbestaetigung");
		}
		else
		{
			RemoveElement(root,"fachdaten","empfangsbestaetigung");

			// The returned stoerungsID element takes the listVersionID attribute before its code
			// and the stoerungsGrund sibling are written.
			Element id_element = WriteElement(root, "", root.getNamespace(),"fachdaten","stoerungsmeldung","stoerungsID");
			WriteAttribut(id_element,"listVersionID",GetStoerungsIDListVersion());				
			WriteElement(root, rücklaufendParam.getStoerungsIDText(), "fachdaten","stoerungsmeldung","stoerungsID","code");
			WriteElement(root, DinSpec91379Helper.GetAsDatatypeC(rücklaufendParam.getStoerungsgrund()), root.getNamespace(),"fachdaten","stoerungsmeldung","stoerungsGrund");
		}	
		
		return GetXmlString(doc);
	}
	
	
	@Override
	public void WriteEmpfänger(Element root,LorsaRexBase.Teilnehmer teilnehmer)
	{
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
			// An empty ID becomes "Unbekannt" so empfaenger.sonstige is not left blank; a null ID
			// would throw NullPointerException here.
			teilnehmer_id = teilnehmer_id.isEmpty() ? "Unbekannt" : teilnehmer_id;
			WriteElement(root, DinSpec91379Helper.GetAsDatatypeD(teilnehmer_id), root.getNamespace(),"nachrichtenkopf","auswahl_empfaenger","empfaenger.sonstige");
		}
	}
}

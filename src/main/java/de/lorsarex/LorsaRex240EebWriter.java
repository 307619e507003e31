/*
 * Builds the XML text of a 2.4.0 EEB return message from a LorsaRexEebRuecklaufendParam. Get
 * parses the EEB template afresh, fills the header slots, and adds the receiver in court or other
 * form. It then writes either a receipt date or a fault block.
 */
package de.lorsarex;

import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;

public class LorsaRex240EebWriter extends LorsaRex240NachrichtWriter {

	/**
	 * Set by the constructor and read on every Get call; it is public, so it can be replaced
	 * between calls.
	 */
	public LorsaRexEebRuecklaufendParam rücklaufendParam;

	public LorsaRex240EebWriter(LorsaRexEebRuecklaufendParam param) {
		this.rücklaufendParam = param;
	}

	/**
	 * Each call parses a new document from the template, so calls share no state, and the creation
	 * time is the moment of the call.
	 */
	public String Get() throws Exception {
		Document doc = ReadDocument(LorsaRex240.XML_EEB_2200007_DOC);
		Element root = ReadRootElement(doc);
		WriteElement(root, rücklaufendParam.getAbsenderAktenzeichen(), root.getNamespace(), LorsaRex240.NACHRICHTENKOPF, LorsaRex240.AKTENZEICHEN_ABSENDER);
		WriteElement(root, rücklaufendParam.getEmpfängerAktenzeichen(), root.getNamespace(), LorsaRex240.NACHRICHTENKOPF, LorsaRex240.AKTENZEICHEN_EMPFAENGER);
		WriteElement(root, GetDateISO(new Date()), LorsaRex240.NACHRICHTENKOPF, LorsaRex240.ERSTELLUNGSZEITPUNKT);
		// The sender is always written as absender_Sonstige, whatever kind of participant it is.
		WriteElement(root, rücklaufendParam.getAbsenderID(), root.getNamespace(), LorsaRex240.NACHRICHTENKOPF, LorsaRex240.ABSENDER_SONSTIGE);
		WriteElement(root, rücklaufendParam.getAbsenderNachrichtID(), root.getNamespace(), LorsaRex240.NACHRICHTENKOPF, LorsaRex240.EIGENE_NACHRICHTEN_ID);
		WriteElement(root, rücklaufendParam.getEmpfaengerNachrichtID(), root.getNamespace(), LorsaRex240.NACHRICHTENKOPF, LorsaRex240.FREMDE_NACHRICHTEN_ID);
		// A court receiver gets an empfaenger_Gericht element with listVersionID 2.1 and the ID in
		// its code child. Any other receiver gets the ID as the text of empfaenger_Sonstige.
		if (rücklaufendParam.getEmpfänger().IsGericht()) {
			Element gericht = WriteElement(root, "", root.getNamespace(), LorsaRex240.NACHRICHTENKOPF, LorsaRex240.EMPFAENGER_GERICHT);
			WriteAttribut(gericht, "listVersionID", "2.1");
			WriteElement(root, rücklaufendParam.getEmpfängerID(), LorsaRex240.NACHRICHTENKOPF, LorsaRex240.EMPFAENGER_GERICHT,  LorsaRex240.CODE);
		} else {
			WriteElement(root, rücklaufendParam.getEmpfängerID(), root.getNamespace(), LorsaRex240.NACHRICHTENKOPF, LorsaRex240.EMPFAENGER_SONSTIGE);
		}
		if (rücklaufendParam.IsEebOK()) {
			WriteElement(root, GetDate(rücklaufendParam.getEeb_date()), root.getNamespace(), LorsaRex240.FACHDATEN,
					LorsaRex240.EMPFANGSBESTAETIGUNG);
		} else {
			// The template's empfangsbestaetigung is removed before the stoerungsmeldung is built,
			// so fachdaten ends up holding only one of the two.
			RemoveElement(root, LorsaRex240.FACHDATEN, LorsaRex240.EMPFANGSBESTAETIGUNG);
			Element id_element = WriteElement(root, "", root.getNamespace(), LorsaRex240.FACHDATEN, LorsaRex240.STOERUNGSMELDUNG, LorsaRex240.STOERUNGS_ID);
			WriteAttribut(id_element, "listVersionID", "2.0");
			
			WriteElement(root, rücklaufendParam.getStoerungsIDText(), LorsaRex240.FACHDATEN, LorsaRex240.STOERUNGSMELDUNG,  LorsaRex240.STOERUNGS_ID, LorsaRex240.CODE);
			WriteElement(root, rücklaufendParam.getStoerungsgrund(), root.getNamespace(), LorsaRex240.FACHDATEN, LorsaRex240.STOERUNGSMELDUNG, LorsaRex240.STOERUNGSGRUND);
		}
		return GetXmlString(doc);
	}
}

/*
 * Builds the XML text of a returning EEB. Get parses the 2200007 skeleton and fills the header
 * from the given param. It then writes either the receipt date or a fault into fachdaten and
 * serializes the document. The param is only read, so repeated calls give the same message except
 * for a new creation time.
 */
package de.lorsarex;

import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Erzeugen einer XML-Nachricht für ein rücklaufendes EEB
 */
public class LorsaRex321EebWriter extends LorsaRex321NachrichtWriter {

    public LorsaRexEebRuecklaufendParam rücklaufendParam;

    public LorsaRex321EebWriter(LorsaRexEebRuecklaufendParam param) {
        rücklaufendParam = param;
    }

    public String Get() throws Exception {
        Document doc = ReadDocument(LorsaRex321.XML_EEB_2200007_DOC);
        Element root = ReadRootElement(doc);


        WriteElement(root, rücklaufendParam.getAbsenderAktenzeichen(), root.getNamespace(), LorsaRex321.NACHRICHTENKOPF, LorsaRex321.AKTENZEICHEN_ABSENDER);
        WriteElement(root, rücklaufendParam.getEmpfängerAktenzeichen(), root.getNamespace(), LorsaRex321.NACHRICHTENKOPF, LorsaRex321.AKTENZEICHEN_EMPFAENGER);
        // Overwrites the skeleton timestamp with the time of this call, in ISO form.
        WriteElement(root, GetDateISO(new Date()), LorsaRex321.NACHRICHTENKOPF, LorsaRex321.ERSTELLUNGSZEITPUNKT);
        WriteAbsender(root, rücklaufendParam.getAbsender());
        WriteEmpfänger(root, rücklaufendParam.getEmpfänger());
        WriteElement(root, rücklaufendParam.getAbsenderNachrichtID(), root.getNamespace(), LorsaRex321.NACHRICHTENKOPF, LorsaRex321.EIGENE_NACHRICHTEN_ID);
        WriteElement(root, rücklaufendParam.getEmpfaengerNachrichtID(), root.getNamespace(), LorsaRex321.NACHRICHTENKOPF, LorsaRex321.FREMDE_NACHRICHTEN_ID);

        if (rücklaufendParam.IsEebOK())
            WriteElement(root, GetDate(rücklaufendParam.getEeb_date()), root.getNamespace(), LorsaRex321.FACHDATEN, LorsaRex321.EMPFANGSBESTAETIGUNG);
        else {
            RemoveElement(root, LorsaRex321.FACHDATEN, LorsaRex321.EMPFANGSBESTAETIGUNG);
            // stoerungsID is created with empty text so that the listVersionID attribute can be
            // set on it before its code child is written.
            Element id_element = WriteElement(root, "", root.getNamespace(), LorsaRex321.FACHDATEN, LorsaRex321.STOERUNGSMELDUNG, LorsaRex321.STOERUNGS_ID);
            WriteAttribut(id_element, "listVersionID", "2.0");
            WriteElement(root, rücklaufendParam.getStoerungsIDText(), LorsaRex321.FACHDATEN, LorsaRex321.STOERUNGSMELDUNG, LorsaRex321.STOERUNGS_ID, LorsaRex321.CODE);
            WriteElement(root, rücklaufendParam.getStoerungsgrund(), root.getNamespace(), LorsaRex321.FACHDATEN, LorsaRex321.STOERUNGSMELDUNG, LorsaRex321.STOERUNGSGRUND);
        }

        // root belongs to doc, so every change made above shows up in the serialized text.
        return GetXmlString(doc);
    }
}

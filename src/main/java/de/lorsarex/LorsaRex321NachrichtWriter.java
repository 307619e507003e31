/*
 * Writes sender and receiver into the auswahl elements of a parsed 3.2.1 header. Each is written
 * either as a court element with code-list attributes and a code child, or as a sonstige element
 * with plain text. The EEB writer calls both methods after filling in the file numbers.
 */
package de.lorsarex;

import org.jdom.Element;

public class LorsaRex321NachrichtWriter extends LorsaRexHelper
{
    /**
     * Schreiben des Absenders
     */
    public void WriteAbsender(Element root, LorsaRexBase.Teilnehmer teilnehmer) {
        // The court element is created empty first so that its listURI and listVersionID
        // attributes are set before the ID goes into its code child.
        if (teilnehmer.IsGericht()) {
            WriteElement(root, "", root.getNamespace(), LorsaRex321.NACHRICHTENKOPF, LorsaRex321.AUSWAHL_ABSENDER, LorsaRex321.ABSENDER_GERICHT)
                    .setAttribute("listURI", "urn:xoev-de:lorsarex:codeliste:gds.gerichte")
                    .setAttribute("listVersionID", "3.4");

            WriteElement(root, teilnehmer.GetID(), LorsaRex321.NACHRICHTENKOPF, LorsaRex321.AUSWAHL_ABSENDER, LorsaRex321.ABSENDER_GERICHT, LorsaRex321.CODE);
            return;
        }

        //Sonstige ID
        String teilnehmer_id = teilnehmer.GetID();
        // An empty ID is written as "Unbekannt" so that the sonstige element is not left empty.
        // GetID must not return null here, since isEmpty is called on its result.
        teilnehmer_id = teilnehmer_id.isEmpty() ? "Unbekannt" : teilnehmer_id;
        WriteElement(root, teilnehmer_id, root.getNamespace(), LorsaRex321.NACHRICHTENKOPF, LorsaRex321.AUSWAHL_ABSENDER, LorsaRex321.ABSENDER_SONSTIGE);
    }

    /**
     * Schreiben des Empfängers
     */
     public void WriteEmpfänger(Element root, LorsaRexBase.Teilnehmer teilnehmer) {
        if (teilnehmer.IsGericht()) {
            WriteElement(root, "", root.getNamespace(), LorsaRex321.NACHRICHTENKOPF, LorsaRex321.AUSWAHL_EMPFAENGER, LorsaRex321.EMPFAENGER_GERICHT)
                    .setAttribute("listURI", "urn:xoev-de:lorsarex:codeliste:gds.gerichte")
                    .setAttribute("listVersionID", "3.4");
            WriteElement(root, teilnehmer.GetID(), LorsaRex321.NACHRICHTENKOPF, LorsaRex321.AUSWAHL_EMPFAENGER, LorsaRex321.EMPFAENGER_GERICHT, LorsaRex321.CODE);
            return;
        }

        //Sonstige ID
        String teilnehmer_id = teilnehmer.GetID();
        teilnehmer_id = teilnehmer_id.isEmpty() ? "Unbekannt" : teilnehmer_id;
        WriteElement(root, teilnehmer_id, root.getNamespace(), LorsaRex321.NACHRICHTENKOPF, LorsaRex321.AUSWAHL_EMPFAENGER, LorsaRex321.EMPFAENGER_SONSTIGE);
    }

}

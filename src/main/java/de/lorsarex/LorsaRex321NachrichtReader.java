/*
 * Reads the header shared by the 3.2.1 messages into a LorsaRexBase; subclasses call
 * ReadNachrichtenKopf with the root and their own param object. Sender and receiver are each read
 * from their auswahl element, either as a court with a code or as a sonstige participant.
 */
package de.lorsarex;

import de.zenlatro.core.helper.MyCalendar;

import java.util.Date;

import org.jdom.Element;

/**
 * Lesen des Nachrichtenkopfs aus 3.2.1 XML
 */
public class LorsaRex321NachrichtReader extends LorsaRexHelper {

    /**
     * Every value is read before the first setter runs. So if reading throws, for instance in the
     * ISO 8601 parse of erstellungszeitpunkt, base is left untouched by this call.
     */
    protected void ReadNachrichtenKopf(Element root, LorsaRexBase base) throws Exception {
        // LESEN DER KOPFDATEN
        Element nachricht_kopf = GetElement(root, LorsaRex321.NACHRICHTENKOPF);
        String aktenzeichen_absender = GetElementText(nachricht_kopf, LorsaRex321.AKTENZEICHEN_ABSENDER);
        String aktenzeichen_empfänger = GetElementText(nachricht_kopf, LorsaRex321.AKTENZEICHEN_EMPFAENGER);
        Date erstellzeitpunkt = MyCalendar.ParseISO_8601(GetElementText(nachricht_kopf, LorsaRex321.ERSTELLUNGSZEITPUNKT)).GetDate();
        LorsaRexBase.Teilnehmer absender = ReadAbsender(root);
        LorsaRexBase.Teilnehmer empfänger = ReadEmpfänger(root);
        String absender_nachricht_id = GetElementText(nachricht_kopf, LorsaRex321.EIGENE_NACHRICHTEN_ID);

        base.setAbsenderAktenzeichen(aktenzeichen_absender);
        base.setAbsender(absender);
        base.setAbsenderNachrichtID(absender_nachricht_id);
        base.setEmpfängerAktenzeichen(aktenzeichen_empfänger);
        base.setEmpfänger(empfänger);
        base.setErstellungszeitpunkt(erstellzeitpunkt);

        // fremdeNachrichtenID is optional; without it, the receiver message ID already in base
        // stays as it was.
        if (IsTag(nachricht_kopf, LorsaRex321.FREMDE_NACHRICHTEN_ID)) {
            String fremde_nachricht_id = GetElementText(nachricht_kopf, LorsaRex321.FREMDE_NACHRICHTEN_ID);
            base.setEmpfängerNachrichtID(fremde_nachricht_id);
        }
    }

    /**
     * Lesen des Absenders. Es kann entweder ein Gericht sein oder ein sonstiger Teilnehmer
     */
    private LorsaRexBase.Teilnehmer ReadAbsender(Element root) {
        // A gericht child takes precedence, and its ID is the text of its code child. Any auswahl
        // without a gericht child is read as sonstige, whose ID is the element's own text.
        Element auswahl_absender = GetElement(root, LorsaRex321.NACHRICHTENKOPF, LorsaRex321.AUSWAHL_ABSENDER);

        if (IsTag(auswahl_absender, LorsaRex321.ABSENDER_GERICHT)) {
            return new LorsaRexBase.Teilnehmer().SetGerichtID(
                    GetElementText(auswahl_absender, LorsaRex321.ABSENDER_GERICHT, LorsaRex321.CODE)
            );
        }

        return new LorsaRexBase.Teilnehmer().SetSonstigeID(
                GetElementText(auswahl_absender, LorsaRex321.ABSENDER_SONSTIGE)
        );

    }

    /**
     * Lesen des Empfängers. Es kann entweder ein Gericht sein oder ein sonstiger Teilnehmer
     */
    private LorsaRexBase.Teilnehmer ReadEmpfänger(Element root) {
        // Follows the same rule as ReadAbsender, using the empfaenger element names.
        Element auswahl_empfänger = GetElement(root, LorsaRex321.NACHRICHTENKOPF, LorsaRex321.AUSWAHL_EMPFAENGER);

        if (IsTag(auswahl_empfänger, LorsaRex321.EMPFAENGER_GERICHT)) {
            return new LorsaRexBase.Teilnehmer().SetGerichtID(
                    GetElementText(auswahl_empfänger, LorsaRex321.EMPFAENGER_GERICHT, LorsaRex321.CODE)
            );
        }

        return new LorsaRexBase.Teilnehmer().SetSonstigeID(
                GetElementText(auswahl_empfänger, LorsaRex321.EMPFAENGER_SONSTIGE)
        );
    }
}

/*
 * Builds an outgoing Schriftgut message as an XML string from a LorsaRexSchriftgutParam. Get
 * parses a fixed template that contains one sample dokument and fills the header and Grunddaten
 * paths. It then replaces the sample with one dokument per entry of the parameter's document list
 * and serialises the result. The template's dokument and its datei child are kept in fields so
 * that WriteDokument can clone a fresh copy for each entry; WriteSchriftgut must therefore run
 * before WriteDokument.
 */
package de.lorsarex;

import de.zenlatro.core.helper.StringHelper;

import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;

public class LorsaRex321SchriftgutWriter extends LorsaRex321NachrichtWriter
{
    /**
     * Source of all values written; the constructor sets it and the Write methods only read from
     * it.
     */
    public LorsaRexSchriftgutParam schriftgutParam = null;

    /**
     * The detached sample dokument from the template; it is cloned once per document and is never
     * inserted itself.
     */
    protected Element doc_ref_element = null;
    /**
     * A clone of the sample's datei element, taken before any values are written; it serves as the
     * blank for the signature file entry.
     */
    protected Element doc_datei_element = null;

    /**
     * bestandteil code written for the main file; the signature entry gets DATEINAME_CODE_SIGNATUR
     * instead.
     */
    protected static final String DATEINAME_CODE_ORIGINAL = "001";
    protected static final String DATEINAME_CODE_SIGNATUR = "003";

    public LorsaRex321SchriftgutWriter(LorsaRexSchriftgutParam param) {
        schriftgutParam = param;
    }

    public String Get() throws Exception {
        // Vorlage der Nachricht Schriftgutobjekt übermitteln 0005 005
        Document doc = ReadDocument("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<tns:nachricht.gds.uebermittlungSchriftgutobjekte.0005005 xmlns:tns=\"http://www.lorsarex.de\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.lorsarex.de lorsarex_0005_nachrichten_3_0.xsd\">\n    <tns:nachrichtenkopf lorsarexVersion=\"3.3.1\">\n        <tns:aktenzeichen.absender></tns:aktenzeichen.absender>\n        <tns:aktenzeichen.empfaenger></tns:aktenzeichen.empfaenger>\n        <tns:erstellungszeitpunkt></tns:erstellungszeitpunkt>\n        <tns:auswahl_absender>\n        </tns:auswahl_absender>\n        <tns:auswahl_empfaenger>\n        </tns:auswahl_empfaenger>\n        <tns:eigeneNachrichtenID></tns:eigeneNachrichtenID>\n    </tns:nachrichtenkopf>\n    <tns:grunddaten>\n        <tns:verfahrensdaten>\n            <tns:instanzdaten>\n                <tns:instanznummer>1</tns:instanznummer>\n                <tns:sachgebiet listVersionID=\"2.2\">\n                    <code>039</code>\n                </tns:sachgebiet>\n                <tns:auswahl_instanzbehoerde>\n                    <tns:sonstige>Unbekannt</tns:sonstige>\n                </tns:auswahl_instanzbehoerde>                <tns:aktenzeichen>\n                    <tns:auswahl_aktenzeichen>\n                        <tns:aktenzeichen.freitext></tns:aktenzeichen.freitext>\n                    </tns:auswahl_aktenzeichen>\n                </tns:aktenzeichen>\n                <tns:verfahrensgegenstand>\n                    <tns:gegenstand></tns:gegenstand>\n                </tns:verfahrensgegenstand>\n            </tns:instanzdaten>\n        </tns:verfahrensdaten>\n    </tns:grunddaten>\n    <tns:schriftgutobjekte>\n        <tns:dokument>\n            <tns:identifikation>\n                <tns:id></tns:id>\n                <tns:nummerImUebergeordnetenContainer>1</tns:nummerImUebergeordnetenContainer>\n            </tns:identifikation>\n            <tns:lorsarex.fachspezifischeDaten>\n                <tns:dokumentklasse listURI=\"urn:xoev-de:lorsarex:codeliste:gds.dokumentklasse\" listVersionID=\"1.3\">\n                    <code>001</code>\n                </tns:dokumentklasse>\n                <tns:anzeigename></tns:anzeigename>\n                <tns:akteneinsicht>true</tns:akteneinsicht>\n                <tns:datei>\n                    <tns:dateiname></tns:dateiname>\n                    <tns:bestandteil listVersionID=\"2.2\">\n                        <code>001</code>\n                    </tns:bestandteil>\n                </tns:datei>\n                <tns:ruecksendungEEB.erforderlich>false</tns:ruecksendungEEB.erforderlich>\n            </tns:lorsarex.fachspezifischeDaten>\n        </tns:dokument>\n    </tns:schriftgutobjekte>\n</tns:nachricht.gds.uebermittlungSchriftgutobjekte.0005005>");
        Element root = ReadRootElement(doc);

        WriteNachrichtenkop(root);
        WriteGrunddaten(root);
        WriteSchriftgut(root);

        return GetXmlString(doc);
    }

    protected void WriteSchriftgut(Element root) {
        // Löschen dann dokument mit vorlage einfügen
        Element schriftgut_objekt = GetElement(root,"schriftgutobjekte");
        // The sample is detached before ClearElement so that it survives the clearing and can
        // still be cloned for every document.
        doc_ref_element = GetElement(schriftgut_objekt, "dokument");
        doc_ref_element.detach();

        // The clone is taken from the untouched sample, so its dateiname is empty and its
        // bestandteil code is still 001.
        doc_datei_element = (Element)GetElement(doc_ref_element, "lorsarex.fachspezifischeDaten",
                                        "datei").clone();
        // Removes the remaining children so that only generated dokument elements end up in
        // schriftgutobjekte; with an empty document list the element stays empty.
        ClearElement(schriftgut_objekt);
        // nummerImUebergeordnetenContainer counts from 1 in list order, e.g. three documents get
        // 1, 2 and 3.
        int nummer = 1;
        for (LorsaRexSchriftgutParam.Dokument dok : schriftgutParam.getDocumentList())  {
            WriteDokument(schriftgut_objekt, dok, nummer);
            nummer += 1;
        }
    }

    protected void WriteDokument(Element schriftgutobjekt, LorsaRexSchriftgutParam.Dokument dok, int nummer) {
        // Each document is written into its own clone of the sample, so values from one document
        // never carry over into the next.
        Element dokElement = (Element)doc_ref_element.clone();
        WriteElement(dokElement, dok.getId(), dokElement.getNamespace(), "identifikation",
                "id");
        WriteElement(dokElement, StringHelper.Int(nummer), dokElement.getNamespace(), "identifikation",
                "nummerImUebergeordnetenContainer");

        // The enum is turned back into a class code. GetDokCode does not invert the reader's
        // GetDokTyp in every case: Schriftsatz is read from 002 or 004 but written as 015, which
        // reads back as Schreiben.
        WriteElement(dokElement, GetDokCode(dok.getDoctyp()), dokElement.getNamespace(), "lorsarex.fachspezifischeDaten",
                 "dokumentklasse", "code");
        WriteElement(dokElement, dok.getAnzeigename(), dokElement.getNamespace(), "lorsarex.fachspezifischeDaten", "anzeigename");
        WriteElement(dokElement, dok.getDateiname(), dokElement.getNamespace(), "lorsarex.fachspezifischeDaten",  "datei", "dateiname");
        // The main file is marked with bestandteil 001 whatever the document type is.
        WriteElement(dokElement, DATEINAME_CODE_ORIGINAL,  "lorsarex.fachspezifischeDaten",  "datei", "bestandteil", "code");

        WriteElement(dokElement, True(dok.isEeb_angefordert()), "lorsarex.fachspezifischeDaten", "ruecksendungEEB.erforderlich");

        // A signature adds a second datei element, which is the one LorsaRex321SchriftgutReader
        // examines at index 1.
        if (dok.isSignaturDatei())  {
            Element datei_element = (Element)doc_datei_element.clone();

            // Signaturdatei vor ruecksendungEEB.erforderlich einfügen
            Element fachdaten_spezifisch = GetElement(dokElement, "lorsarex.fachspezifischeDaten");
            Element ruecksendungEEB_element = GetElement(fachdaten_spezifisch, "ruecksendungEEB.erforderlich");
            // The EEB flag is detached first so that the two inserts below place the signature
            // datei and then the EEB flag, in that order, behind the existing children.
            ruecksendungEEB_element.detach();

            WriteElement(datei_element, dok.getSignatur_dateiname(), datei_element.getNamespace(),
                   "dateiname");
            // Code 003 replaces the 001 that was copied from the sample along with the blank
            // datei.
            WriteElement(datei_element, DATEINAME_CODE_SIGNATUR,
                               "bestandteil", "code");
            InsertElement(fachdaten_spezifisch, datei_element);
            InsertElement(fachdaten_spezifisch, ruecksendungEEB_element);
        }
        InsertElement(schriftgutobjekt, dokElement);
    }

    /**
     * Maps each DokTyp to a class code. Several types share a code: EDA and Klage give 003,
     * Signatur and Technik give 014, and Schriftsatz and Schreiben give 015. Sonstige and any
     * other value give 001. A null doctyp throws NullPointerException in the enum switch.
     */
    protected String GetDokCode(LorsaRexSchriftgutParam.DokTyp doctyp) {
        switch (doctyp) {
            case EDA:
                return "003";
            case Signatur:
                return "014";
            case Schriftsatz:
                return "015"; // Schreiben
            case Klage:
                return "003";
            case Anlage:
                return "005";
            case Urteil:
                return "006";
            case Beschluss:
                return "007";
            case Verfügung:
                return "008";
            case Vermerk:
                return "009";
            case Protokoll:
                return "010";
            case Technik:
                return "014";

            case Schreiben:
                return "015";

            case Bescheid:
                return "017";

            case Sonstige:
            default:
                return "001";
        }
    }

    /**
     * Writes the subject and the recipient's Aktenzeichen into Grunddaten; WriteNachrichtenkop
     * writes the same recipient Aktenzeichen into the header as well.
     */
    protected void WriteGrunddaten(Element root ) {
        WriteElement(root, schriftgutParam.getVerfahren_betreff(), root.getNamespace(), "grunddaten",
                "verfahrensdaten",
                "instanzdaten", "verfahrensgegenstand", "gegenstand");
        WriteElement(root, schriftgutParam.getEmpfängerAktenzeichen(), root.getNamespace(), "grunddaten",
                "verfahrensdaten",
                "instanzdaten", "aktenzeichen", "auswahl_aktenzeichen", "aktenzeichen.freitext");
    }

    /**
     * Fills the header with both Aktenzeichen, the current time rather than the parameter's
     * erstellungszeitpunkt, sender and recipient through the inherited WriteAbsender and
     * WriteEmpfänger, and the message IDs.
     */
    protected void WriteNachrichtenkop(Element root ) {
        WriteElement(root, schriftgutParam.getAbsenderAktenzeichen(), root.getNamespace(), "nachrichtenkopf",
                "aktenzeichen.absender");
        WriteElement(root, schriftgutParam.getEmpfängerAktenzeichen(), root.getNamespace(), "nachrichtenkopf",
                "aktenzeichen.empfaenger");
        WriteElement(root, GetDateISO(new Date()), "nachrichtenkopf", "erstellungszeitpunkt");

        WriteAbsender(root, schriftgutParam.getAbsender());
        WriteEmpfänger(root, schriftgutParam.getEmpfänger());

        WriteElement(root, schriftgutParam.getAbsenderNachrichtID(), root.getNamespace(), "nachrichtenkopf", "eigeneNachrichtenID");
        // fremdeNachrichtenID is written and then removed again when the recipient message ID is
        // empty; eigeneNachrichtenID is written twice with the same value.
        WriteElement(root, schriftgutParam.getEmpfaengerNachrichtID(), root.getNamespace(), "nachrichtenkopf",
                       "fremdeNachrichtenID");
        WriteElement(root, schriftgutParam.getAbsenderNachrichtID(), root.getNamespace(), "nachrichtenkopf",  "eigeneNachrichtenID");
        // The fremdeNachrichtenID element stays only when a recipient message ID is present.
        if (StringHelper.IsEmpty(schriftgutParam.getEmpfaengerNachrichtID()))
            RemoveElement(root, "nachrichtenkopf", "fremdeNachrichtenID");
    }
}

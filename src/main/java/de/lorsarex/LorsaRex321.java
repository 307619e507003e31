/*
 * Collects the element names of the 3.2.1 messages and two XML skeletons. Readers and writers pass
 * the names as separate path steps to the helper methods, for example NACHRICHTENKOPF followed by
 * AKTENZEICHEN_ABSENDER. A dotted value such as "aktenzeichen.absender" is therefore one element
 * name, not a path. The writers parse a skeleton and fill its empty elements. The EEB writer also
 * adds stoerungsmeldung, which the skeleton lacks, through the same path calls.
 */
package de.lorsarex;

/**
 * Enthält die XML-Namen und XML-Dokumente für die Version 3.2.1
 *
 */
public class LorsaRex321 {
    public static final String NACHRICHTENKOPF = "nachrichtenkopf";          // Tag für Kopfdaten
    /**
     * Read as plain text by LorsaRex321NachrichtReader, and written by LorsaRex321EebWriter into
     * the EEB skeleton's empty element of the same name.
     */
    public static final String AKTENZEICHEN_ABSENDER = "aktenzeichen.absender";
    public static final String AKTENZEICHEN_EMPFAENGER = "aktenzeichen.empfaenger";
    /**
     * The reader treats the content as a choice: it checks for ABSENDER_GERICHT and otherwise
     * reads ABSENDER_SONSTIGE. The empfaenger side follows the same pattern.
     */
    public static final String AUSWAHL_ABSENDER = "auswahl_absender";
    public static final String AUSWAHL_EMPFAENGER = "auswahl_empfaenger";
    /**
     * A sonstige participant is stored as the element's own text. A gericht participant keeps its
     * ID in a CODE child, with listURI and listVersionID attributes set by the writer.
     */
    public static final String EMPFAENGER_SONSTIGE = "empfaenger.sonstige";
    public static final String EMPFAENGER_GERICHT = "empfaenger.gericht";
    public static final String ABSENDER_SONSTIGE = "absender.sonstige";
    public static final String ABSENDER_GERICHT = "absender.gericht";
    /**
     * The reader stores eigeneNachrichtenID as the sender's message ID. fremdeNachrichtenID is
     * optional when reading, and it carries the receiver's message ID when an EEB is written.
     */
    public static final String EIGENE_NACHRICHTEN_ID = "eigeneNachrichtenID";
    public static final String FREMDE_NACHRICHTEN_ID = "fremdeNachrichtenID";
    /**
     * The reader parses it as ISO 8601. The EEB writer replaces the skeleton value with the time
     * of writing.
     */
    public static final String ERSTELLUNGSZEITPUNKT = "erstellungszeitpunkt";
    public static final String SENDUNGSPRIORITÄT = "sendungsprioritaet";
    public static final String IDENTIFIKATION = "identifikation";
    public static final String ID = "id";
    public static final String NUMMER_IM_UEBERGEORDNETEN_CONTAINER = "nummerImUebergeordnetenContainer";
    public static final String LORSAREX_FACHSPEZIFISCHE_DATEN = "lorsarex.fachspezifischeDaten";
    public static final String DOKUMENT = "dokument";
    public static final String DOKUMENTKLASSE = "dokumentklasse";
    /**
     * In both skeletons the code elements carry no tns prefix, unlike their parents, so they lie
     * in no namespace.
     */
    public static final String CODE = "code";
    public static final String ANZEIGENAME = "anzeigename";
    public static final String DATEI = "datei";
    public static final String DATEINAME = "dateiname";
    public static final String BESTANDTEIL = "bestandteil";
    /**
     * Spelled here with a dot, while the 2.4.0 reader looks up ruecksendung_EEB_erforderlich with
     * underscores.
     */
    public static final String RUECKSENDUNG_EEB_ERFORDERLICH = "ruecksendungEEB.erforderlich";
    /**
     * Holds the dokument elements. Each dokument has identifikation (id,
     * nummerImUebergeordnetenContainer) and lorsarex.fachspezifischeDaten with dokumentklasse,
     * anzeigename, datei and the EEB flag.
     */
    public static final String SCHRIFTGUTOBJEKTE = "schriftgutobjekte";
    public static final String FACHDATEN = "fachdaten";
    /**
     * The path grunddaten/verfahrensdaten/instanzdaten leads to
     * aktenzeichen/auswahl_aktenzeichen/aktenzeichen.freitext and to
     * verfahrensgegenstand/gegenstand.
     */
    public static final String GRUNDDATEN = "grunddaten";
    public static final String VERFAHRENSDATEN = "verfahrensdaten";
    public static final String INSTANZDATEN = "instanzdaten";
    public static final String AKTENZEICHEN = "aktenzeichen";
    public static final String AUSWAHL_AKTENZEICHEN = "auswahl_aktenzeichen";
    public static final String AKTENZEICHEN_FREITEXT = "aktenzeichen.freitext";
    public static final String VERFAHRENSGEGENSTAND = "verfahrensgegenstand";
    public static final String GEGENSTAND = "gegenstand";
    /**
     * In an EEB, fachdaten holds one of two things: empfangsbestaetigung with the receipt date as
     * text, or stoerungsmeldung with a stoerungsID code child and a stoerungsGrund text. The
     * reader tells them apart by the first child of fachdaten.
     */
    public static final String EMPFANGSBESTAETIGUNG = "empfangsbestaetigung";
    public static final String STOERUNGSMELDUNG = "stoerungsmeldung";
    public static final String STOERUNGS_ID = "stoerungsID";
    public static final String STOERUNGSGRUND = "stoerungsGrund";


    /**
     * Skeleton of a 005005 message with one dokument whose text fields are empty. Its fixed
     * content includes instanznummer 1, the sonstige instanzbehoerde "Unbekannt", akteneinsicht
     * true, ruecksendungEEB.erforderlich false, and the codes shown for sachgebiet, dokumentklasse
     * and bestandteil. Both auswahl elements start empty, so a writer has to add the gericht or
     * sonstige child itself. There is no fremdeNachrichtenID.
     */
    public static final String XML_NACHRICHT_005005_DOC = ""
            + "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
            + "<tns:nachricht.gds.uebermittlungSchriftgutobjekte.0005005 xmlns:tns=\"http://www.lorsarex.de\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.lorsarex.de lorsarex_0005_nachrichten_3_0.xsd\">\n"
            + "    <tns:nachrichtenkopf lorsarexVersion=\"3.3.1\">\n"
            + "        <tns:aktenzeichen.absender></tns:aktenzeichen.absender>\n"
            + "        <tns:aktenzeichen.empfaenger></tns:aktenzeichen.empfaenger>\n"
            + "        <tns:erstellungszeitpunkt></tns:erstellungszeitpunkt>\n"
            + "        <tns:auswahl_absender>\n"
            + "        </tns:auswahl_absender>\n"
            + "        <tns:auswahl_empfaenger>\n"
            + "        </tns:auswahl_empfaenger>\n"
            + "        <tns:eigeneNachrichtenID></tns:eigeneNachrichtenID>\n"
            + "    </tns:nachrichtenkopf>\n"
            + "    <tns:grunddaten>\n"
            + "        <tns:verfahrensdaten>\n"
            + "            <tns:instanzdaten>\n"
            + "                <tns:instanznummer>1</tns:instanznummer>\n"
            + "                <tns:sachgebiet listVersionID=\"2.2\">\n"
            + "                    <code>039</code>\n"
            + "                </tns:sachgebiet>\n"
            + "                <tns:auswahl_instanzbehoerde>\n"
            + "                    <tns:sonstige>Unbekannt</tns:sonstige>\n"
            + "                </tns:auswahl_instanzbehoerde>"
            + "                <tns:aktenzeichen>\n"
            + "                    <tns:auswahl_aktenzeichen>\n"
            + "                        <tns:aktenzeichen.freitext></tns:aktenzeichen.freitext>\n"
            + "                    </tns:auswahl_aktenzeichen>\n"
            + "                </tns:aktenzeichen>\n"
            + "                <tns:verfahrensgegenstand>\n"
            + "                    <tns:gegenstand></tns:gegenstand>\n"
            + "                </tns:verfahrensgegenstand>\n"
            + "            </tns:instanzdaten>\n"
            + "        </tns:verfahrensdaten>\n"
            + "    </tns:grunddaten>\n"
            + "    <tns:schriftgutobjekte>\n"
            + "        <tns:dokument>\n"
            + "            <tns:identifikation>\n"
            + "                <tns:id></tns:id>\n"
            + "                <tns:nummerImUebergeordnetenContainer>1</tns:nummerImUebergeordnetenContainer>\n"
            + "            </tns:identifikation>\n"
            + "            <tns:lorsarex.fachspezifischeDaten>\n"
            + "                <tns:dokumentklasse listURI=\"urn:xoev-de:lorsarex:codeliste:gds.dokumentklasse\" listVersionID=\"1.3\">\n"
            + "                    <code>001</code>\n"
            + "                </tns:dokumentklasse>\n"
            + "                <tns:anzeigename></tns:anzeigename>\n"
            + "                <tns:akteneinsicht>true</tns:akteneinsicht>\n"
            + "                <tns:datei>\n"
            + "                    <tns:dateiname></tns:dateiname>\n"
            + "                    <tns:bestandteil listVersionID=\"2.2\">\n"
            + "                        <code>001</code>\n"
            + "                    </tns:bestandteil>\n"
            + "                </tns:datei>\n"
            + "                <tns:ruecksendungEEB.erforderlich>false</tns:ruecksendungEEB.erforderlich>\n"
            + "            </tns:lorsarex.fachspezifischeDaten>\n"
            + "        </tns:dokument>\n"
            + "    </tns:schriftgutobjekte>\n"
            + "</tns:nachricht.gds.uebermittlungSchriftgutobjekte.0005005>";

    /**
     * Skeleton of a 2200007 EEB message. LorsaRex321EebWriter overwrites erstellungszeitpunkt with
     * the current time. fachdaten starts with empfangsbestaetigung; for a fault the writer removes
     * it and adds stoerungsmeldung instead, because fachdaten must hold exactly one of the two.
     */
    public static final String XML_EEB_2200007_DOC = ""
            + "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
            + "<tns:nachricht.eeb.zuruecklaufend.2200007 xmlns:tns=\"http://www.lorsarex.de\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.lorsarex.de lorsarex_2200_eeb_3_0.xsd\">\n"
            + "    <tns:nachrichtenkopf lorsarexVersion=\"3.3.1\">\n"
            + "        <tns:aktenzeichen.absender></tns:aktenzeichen.absender>\n"
            + "        <tns:aktenzeichen.empfaenger></tns:aktenzeichen.empfaenger>\n"
            + "        <tns:erstellungszeitpunkt>2021-10-26T10:47:56.303+02:00</tns:erstellungszeitpunkt>\n"
            + "        <tns:auswahl_absender>\n"
            + "        </tns:auswahl_absender>\n"
            + "        <tns:auswahl_empfaenger>\n"
            + "        </tns:auswahl_empfaenger>\n"
            + "        <tns:eigeneNachrichtenID></tns:eigeneNachrichtenID>\n"
            + "        <tns:fremdeNachrichtenID></tns:fremdeNachrichtenID>\n"
            + "    </tns:nachrichtenkopf>\n"
            + "    <tns:fachdaten>\n"
            + "        <tns:empfangsbestaetigung></tns:empfangsbestaetigung>\n"
            + "    </tns:fachdaten>\n"
            + "</tns:nachricht.eeb.zuruecklaufend.2200007>\n";
}

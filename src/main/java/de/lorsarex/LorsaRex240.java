/*
 * Collects the 2.4.0 vocabulary as string constants: local element names without the tns prefix,
 * and two complete XML messages whose empty elements are the slots to fill. Readers and writers
 * look elements up by these names under the root namespace, walking a path of names from the root.
 * Both templates carry lorsarexVersion="2.4.0" on grunddaten, so GetVersionFromXml classifies
 * anything built from them as V2_4_0.
 */
package de.lorsarex;

/**
 * Element names and fill-in templates for LorsaRex 2.4.0 messages. Writers copy a template and then
 * set or remove elements by these names.
 */
public class LorsaRex240 {

	/**
	 * Header element. Writers and readers pass it first in the path, so aktenzeichen.absender and
	 * the other header names are found as its children, not as children of the root.
	 */
	public static final String NACHRICHTENKOPF = "nachrichtenkopf";
	public static final String AKTENZEICHEN_ABSENDER = "aktenzeichen.absender";
	public static final String AKTENZEICHEN_EMPFAENGER = "aktenzeichen.empfaenger";

	/**
	 * Sender alternatives. Neither template contains them, and the reader tests Sonstige before
	 * Gericht.
	 */
	public static final String ABSENDER_SONSTIGE = "absender_Sonstige";
	public static final String ABSENDER_GERICHT = "absender_Gericht";

	/**
	 * Receiver alternatives. The EEB writer picks one by whether the receiver is a court, and the
	 * Gericht form wraps its ID in a code child.
	 */
	public static final String EMPFAENGER_SONSTIGE = "empfaenger_Sonstige";
	public static final String EMPFAENGER_GERICHT = "empfaenger_Gericht";

	/**
	 * In the EEB writer, eigene_Nachrichten_ID takes the sender's message ID and
	 * fremde_Nachrichten_ID takes the receiver's. Only the EEB template has the fremde slot.
	 */
	public static final String EIGENE_NACHRICHTEN_ID = "eigene_Nachrichten_ID";
	public static final String FREMDE_NACHRICHTEN_ID = "fremde_Nachrichten_ID";
	public static final String ERSTELLUNGSZEITPUNKT = "erstellungszeitpunkt";
	public static final String IDENTIFIKATION = "identifikation";
	public static final String ID = "id";
	public static final String DOKUMENT = "dokument";
	public static final String DOKUMENTTYP = "dokumenttyp";
	/**
	 * The templates write code elements without a prefix and declare no default namespace, so
	 * these elements are in no namespace, unlike the tns: elements around them.
	 */
	public static final String CODE = "code";
	public static final String ANZEIGENAME = "anzeigename";
	public static final String DATEI = "datei";
	public static final String DATEINAME = "dateiname";
	/**
	 * Preset to false in the document template.
	 */
	public static final String RUECKSENDUNG_EEB_ERFORDERLICH = "ruecksendung_EEB_erforderlich";

	/**
	 * Carries the lorsarexVersion attribute that version detection matches.
	 */
	public static final String GRUNDDATEN = "grunddaten";
	public static final String VERFAHRENSDATEN = "verfahrensdaten";
	public static final String INSTANZDATEN_ERWEITERT = "instanzdaten_erweitert";
	public static final String VERFAHRENSGEGENSTAND_ZEITRAUM = "verfahrensgegenstand_Zeitraum";
	public static final String VERFAHRENSGEGENSTAND = "verfahrensgegenstand";
	public static final String GEGENSTAND = "gegenstand";
	public static final String FACHDATEN = "fachdaten";
	/**
	 * An EEB holds either empfangsbestaetigung with a date or a stoerungsmeldung with stoerungs_ID
	 * and stoerungsgrund. Only the first is in the template, and the writer swaps it out when the
	 * receipt is not OK.
	 */
	public static final String EMPFANGSBESTAETIGUNG = "empfangsbestaetigung";
	public static final String STOERUNGSMELDUNG = "stoerungsmeldung";
	public static final String STOERUNGS_ID = "stoerungs_ID";
	public static final String STOERUNGSGRUND = "stoerungsgrund";
	
	/**
	 * Template for a 0005005 message carrying one document. The slots for case numbers, creation
	 * time, IDs, subject, display name and file name are empty, while several fixed values,
	 * including code elements and the instance number, come preset.
	 */
	public static final String XML_NACHRICHT_005005_DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<tns:nachricht.gds.uebermittlung_schriftgutobjekte.0005005 xmlns:xdomea=\"http://www.xdomea.de/V2.2.0\" xmlns:tns=\"http://www.lorsarex.de\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.lorsarex.de lorsarex_0005_nachrichten_2_4.xsd\">\n    <tns:nachrichtenkopf>\n        <tns:aktenzeichen.absender></tns:aktenzeichen.absender>\n        <tns:aktenzeichen.empfaenger></tns:aktenzeichen.empfaenger>\n        <tns:erstellungszeitpunkt></tns:erstellungszeitpunkt>\n        <tns:eigene_Nachrichten_ID></tns:eigene_Nachrichten_ID>\n        <tns:sendungsprioritaet>false</tns:sendungsprioritaet>\n    </tns:nachrichtenkopf>\n    <tns:grunddaten lorsarexVersion=\"2.4.0\">\n        <tns:verfahrensdaten>\n            <tns:instanzdaten_erweitert>\n                <tns:instanzdaten>\n                    <tns:instanznummer>1</tns:instanznummer>\n                    <tns:sachgebiet listURI=\"urn:xoev-de:lorsarex:codeliste:gds.sachgebiet\" listVersionID=\"2.1\">\n                        <code>039</code>\n                    </tns:sachgebiet>\n                    <tns:instanzbehoerde>\n                        <tns:gericht listVersionID=\"2.6\">\n                            <code>000000</code>\n                        </tns:gericht>\n                    </tns:instanzbehoerde>\n                    <tns:aktenzeichen></tns:aktenzeichen>\n                </tns:instanzdaten>\n                <tns:verfahrensgegenstand_Zeitraum>\n                    <tns:verfahrensgegenstand>\n                        <tns:gegenstand></tns:gegenstand>\n                    </tns:verfahrensgegenstand>\n                </tns:verfahrensgegenstand_Zeitraum>\n            </tns:instanzdaten_erweitert>\n        </tns:verfahrensdaten>\n    </tns:grunddaten>\n    <tns:dokument>\n        <tns:identifikation>\n            <tns:id></tns:id>\n            <tns:nummerImUebergeordnetenContainer>1</tns:nummerImUebergeordnetenContainer>\n        </tns:identifikation>\n        <tns:dokumententyp listVersionID=\"2.1\">\n            <code>001</code>\n        </tns:dokumententyp>\n        <tns:anzeigename></tns:anzeigename>\n        <tns:akteneinsicht>true</tns:akteneinsicht>\n        <tns:datei>\n            <tns:dateiname></tns:dateiname>\n            <tns:dateiformat listURI=\"urn:xoev-de:xdomea:codeliste:dateiformat\" listVersionID=\"\">\n                <code>018</code>\n            </tns:dateiformat>\n            <tns:bestandteil listVersionID=\"2.1\">\n                <code>001</code>\n            </tns:bestandteil>\n        </tns:datei>\n        <tns:ruecksendung_EEB_erforderlich>false</tns:ruecksendung_EEB_erforderlich>\n    </tns:dokument>\n</tns:nachricht.gds.uebermittlung_schriftgutobjekte.0005005>";
	/**
	 * Template for a 2200007 return message. Its grunddaten is empty apart from the version
	 * attribute, and fachdaten starts with an empty empfangsbestaetigung.
	 */
	public static final String XML_EEB_2200007_DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<tns:nachricht.eeb.zuruecklaufend.2200007 xmlns:tns=\"http://www.lorsarex.de\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.lorsarex.de lorsarex_2200_eeb_2_2.xsd\">\n    <tns:nachrichtenkopf>\n        <tns:aktenzeichen.absender></tns:aktenzeichen.absender>\n        <tns:aktenzeichen.empfaenger></tns:aktenzeichen.empfaenger>\n        <tns:erstellungszeitpunkt></tns:erstellungszeitpunkt>\n        <tns:eigene_Nachrichten_ID></tns:eigene_Nachrichten_ID>\n        <tns:fremde_Nachrichten_ID></tns:fremde_Nachrichten_ID>\n    </tns:nachrichtenkopf>\n    <tns:grunddaten lorsarexVersion=\"2.4.0\"/>\n    <tns:fachdaten>\n        <tns:empfangsbestaetigung></tns:empfangsbestaetigung>\n    </tns:fachdaten>\n</tns:nachricht.eeb.zuruecklaufend.2200007>";
}

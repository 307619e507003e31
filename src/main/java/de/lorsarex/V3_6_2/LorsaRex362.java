/*
 * Holds the 3.6.2 message templates and the element names that LorsaRex362EebReader uses to walk
 * the 3.6.2 header. Unlike the flat LorsaRex351 header, each template groups the party data under
 * absender and empfaenger. Each group holds informationen/auswahl_kommunikationspartner, the file
 * number and the sender's own or the receiver's foreign message ID. The 005005 template points at
 * lorsarex_0005_nachrichten_3_2.xsd and uses sachgebiet list 2.4 and bestandteil list 2.5. The
 * 2200007 template still points at lorsarex_2200_eeb_3_1.xsd while declaring lorsarexVersion
 * 3.6.2. As in LorsaRex351, the version text is fixed when the class is initialized.
 */
package de.lorsarex.V3_6_2;

import de.zenlatro.config.local.Config;
import de.lorsarex.V3_5_1.LorsaRex351;

/**
 * The template fields have the same names as those in LorsaRex351, so they hide the parent's
 * fields rather than override them. LorsaRex351.XML_NACHRICHT_005005_DOC still yields the 3.5.1
 * text. Each writer therefore has to name the class whose template it wants, as
 * LorsaRex351SchriftgutWriter does with LorsaRex351.
 */
public class LorsaRex362 extends LorsaRex351
{
	/**
	 * These are the local names of the sender and receiver groups in nachrichtenkopf.
	 * LorsaRex362EebReader uses them as path steps for the file numbers and message IDs, and
	 * passes them as the tagname argument of GetTeilnehmer.
	 */
	public static final String ABSENDER = "absender";
	public static final String EMPFAENGER = "empfaenger";
	/**
	 * Together with the party name, these complete the path nachrichtenkopf/absender or
	 * empfaenger/informationen/auswahl_kommunikationspartner, where GetTeilnehmer looks for the
	 * party choice. That choice element is empty in both templates.
	 */
	public static final String INFORMATIONEN = "informationen";
	public static final String AUSWAHL_KOMMUNIKATIONSPARTNER = "auswahl_kommunikationspartner";
	/**
	 * These are the two alternatives that GetTeilnehmer distinguishes inside
	 * auswahl_kommunikationspartner. A gericht child yields the text of its code child as the
	 * court ID. In every other case the text of a sonstige child is taken as the other-party ID.
	 */
	public static final String GERICHT = "gericht";
	public static final String SONSTIGE = "sonstige";
	/**
	 * These are the alternatives inside auswahl_aktenzeichen. The EEB reader reads only
	 * aktenzeichen.freitext for the receiver's file number. Only the 005005 template also carries
	 * an aktenzeichen.unbekannt element next to freitext in the receiver group.
	 */
	public static final String AKTENZEICHEN_FREITEXT = "aktenzeichen.freitext";
	public static final String AKTENZEICHEN_UNBEKANNT = "aktenzeichen.unbekannt";


	/** Uebermittlung Schriftgutobjekte 0005005 */
	public static final String XML_NACHRICHT_005005_DOC =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
		"<tns:nachricht.gds.uebermittlungSchriftgutobjekte.0005005 xmlns:tns=\"http://www.lorsarex.de\" xmlns:din91379=\"urn:xoev-de:kosit:xoev:datentyp:din-91379_2022-08\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.lorsarex.de lorsarex_0005_nachrichten_3_2.xsd\">\n" +
        "    <tns:nachrichtenkopf lorsarexVersion=\"3.6.2\">\n" +
		"        <tns:erstellungszeitpunkt></tns:erstellungszeitpunkt>\n" +  //IFN
		"        <tns:absender>\n" +
		"            <tns:informationen>\n" +
		"                <tns:auswahl_kommunikationspartner>\n" +
		"                </tns:auswahl_kommunikationspartner>\n" +  //IFN
		"            </tns:informationen>\n" +
		"            <tns:aktenzeichen></tns:aktenzeichen>\n" +  //IFN
		"            <tns:eigeneNachrichtenID></tns:eigeneNachrichtenID>\n" +  //IFN
		"        </tns:absender>\n" +
		"        <tns:empfaenger>\n" +
		"            <tns:informationen>\n" +
		"                <tns:auswahl_kommunikationspartner>\n" +
		"                </tns:auswahl_kommunikationspartner>\n" +   //IFN
		"            </tns:informationen>\n" +
		"            <tns:auswahl_aktenzeichen>\n" +
		"                <tns:aktenzeichen.freitext></tns:aktenzeichen.freitext>\n" +  //IFN
		"                <tns:aktenzeichen.unbekannt></tns:aktenzeichen.unbekannt>\n" +  //IFN optional
		"            </tns:auswahl_aktenzeichen>\n" +
		"            <tns:fremdeNachrichtenID></tns:fremdeNachrichtenID>\n" +  //IFN
		"        </tns:empfaenger>\n" +
        "        <tns:herstellerinformation>\n" +
        "            <tns:nameDesProdukts>Example Product</tns:nameDesProdukts>\n" +
        "            <tns:herstellerDesProdukts>Example Vendor</tns:herstellerDesProdukts>\n" +
        "            <tns:version>" + Config.GetVersion() + " b" + Config.GetBuildNummer() + "            </tns:version>\n" +
        "        </tns:herstellerinformation>\n" +
		"    </tns:nachrichtenkopf>\n" +
		"    <tns:grunddaten>\n" +
		"        <tns:verfahrensdaten>\n" +
		"            <tns:instanzdaten>\n" +
		"                <tns:instanznummer>1</tns:instanznummer>\n" +
		"                <tns:sachgebiet listVersionID=\"2.4\">\n" +
		"                    <code>039</code>\n" +
		"                </tns:sachgebiet>\n" +
		"                <tns:auswahl_instanzbehoerde>\n" +
		"                    <tns:sonstige>Unbekannt</tns:sonstige>\n" +
		"                </tns:auswahl_instanzbehoerde>\n" +
		"                <tns:aktenzeichen>\n" +
		"                    <tns:auswahl_aktenzeichen>\n" +
		"                        <tns:aktenzeichen.freitext></tns:aktenzeichen.freitext>\n" +  //IFN
		"                    </tns:auswahl_aktenzeichen>\n" +
		"                </tns:aktenzeichen>\n" +
		"                <tns:verfahrensgegenstand>\n" +
		"                    <tns:gegenstand></tns:gegenstand>\n" +  //IFN
		"                </tns:verfahrensgegenstand>\n" +
		"            </tns:instanzdaten>\n" +
		"        </tns:verfahrensdaten>\n" +
		"    </tns:grunddaten>\n" +
		"   <tns:schriftgutobjekte>\n" +
		"       <tns:dokument>\n" +
		"           <tns:identifikation>\n" +
		"               <tns:id></tns:id>\n" +   //IFN
		"               <tns:nummerImUebergeordnetenContainer>1</tns:nummerImUebergeordnetenContainer>\n" +
		"           </tns:identifikation>\n" +
		"           <tns:lorsarex.fachspezifischeDaten>\n" +
		"               <tns:dokumentklasse listURI=\"urn:xoev-de:lorsarex:codeliste:gds.dokumentklasse\" listVersionID=\"1.3\">\n" +
		"                   <code>001</code>\n" +
		"               </tns:dokumentklasse>\n" +
		"               <tns:anzeigename></tns:anzeigename>\n" +   //IFN
		"               <tns:datei>\n" +
		"                   <tns:dateiname></tns:dateiname>\n" +     //IFN
		"                   <tns:bestandteil listVersionID=\"2.5\">\n" +
		"                       <code>001</code>\n" +
		"                   </tns:bestandteil>\n" +
		"               </tns:datei>\n" +
		"               <tns:ruecksendungEEB.erforderlich>true</tns:ruecksendungEEB.erforderlich>\n" +
		"           </tns:lorsarex.fachspezifischeDaten>\n" +
		"       </tns:dokument>\n" +
		"   </tns:schriftgutobjekte>\n" +
		"</tns:nachricht.gds.uebermittlungSchriftgutobjekte.0005005>\n";

	/** LorsaRexEebRuecklaufend 2200007 */
	public static final String XML_EEB_2200007_DOC =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
		"<tns:nachricht.eeb.zuruecklaufend.2200007 xmlns:tns=\"http://www.lorsarex.de\" xmlns:din91379=\"urn:xoev-de:kosit:xoev:datentyp:din-91379_2022-08\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.lorsarex.de lorsarex_2200_eeb_3_1.xsd\">\n" +
		"    <tns:nachrichtenkopf lorsarexVersion=\"3.6.2\">\n" +
        "        <tns:erstellungszeitpunkt></tns:erstellungszeitpunkt>\n" +  //IFN
        "        <tns:absender>\n" +
        "            <tns:informationen>\n" +
        "                <tns:auswahl_kommunikationspartner>\n" +
        "                </tns:auswahl_kommunikationspartner>\n" +  //IFN
        "            </tns:informationen>\n" +
        "            <tns:aktenzeichen></tns:aktenzeichen>\n" +  //IFN
        "            <tns:eigeneNachrichtenID></tns:eigeneNachrichtenID>\n" +  //IFN
        "        </tns:absender>\n" +
        "        <tns:empfaenger>\n" +
        "            <tns:informationen>\n" +
        "                <tns:auswahl_kommunikationspartner>\n" +
        "                </tns:auswahl_kommunikationspartner>\n" +   //IFN
        "            </tns:informationen>\n" +
        "            <tns:auswahl_aktenzeichen>\n" +
        "                <tns:aktenzeichen.freitext></tns:aktenzeichen.freitext>\n" +  //IFN
        "            </tns:auswahl_aktenzeichen>\n" +
        "            <tns:fremdeNachrichtenID></tns:fremdeNachrichtenID>\n" +  //IFN
        "        </tns:empfaenger>\n" +
		"        <tns:herstellerinformation>\n" +
		"            <tns:nameDesProdukts>Example Product</tns:nameDesProdukts>\n" +
		"            <tns:herstellerDesProdukts>Example Vendor</tns:herstellerDesProdukts>\n" +
		"            <tns:version>" + Config.GetVersion() + " b" + Config.GetBuildNummer() + "            </tns:version>\n" +
		"        </tns:herstellerinformation>\n" +
		"    </tns:nachrichtenkopf>\n" +
		"    <tns:fachdaten>\n" +
        "        <tns:empfangsbestaetigung></tns:empfangsbestaetigung>\n" +
		"    </tns:fachdaten>\n" +
		"</tns:nachricht.eeb.zuruecklaufend.2200007>\n";
}

package de.lorsarex.V3_4_1;

import de.lorsarex.LorsaRex321;

/** Einkopieren der Nachrichten der Version 3.4.1 **/
public class LorsaRex341 extends LorsaRex321
{
	/** Nachricht 0005005 **/
	public static final String XML_NACHRICHT_005005_DOC = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"+
			"<tns:nachricht.gds.uebermittlungSchriftgutobjekte.0005005 xmlns:tns=\"http://www.lorsarex.de\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.lorsarex.de lorsarex_0005_nachrichten_3_0.xsd\">\n"+
		    "    <tns:nachrichtenkopf lorsarexVersion=\"3.4.1\">\n"+
			"        <tns:aktenzeichen.absender></tns:aktenzeichen.absender>\n"+			
			"        <tns:aktenzeichen.empfaenger></tns:aktenzeichen.empfaenger>\n"+
			"        <tns:erstellungszeitpunkt></tns:erstellungszeitpunkt>\n"+
			"        <tns:auswahl_absender>\n"+
			"        </tns:auswahl_absender>\n"+
			"        <tns:auswahl_empfaenger>\n"+
			"        </tns:auswahl_empfaenger>\n"+
			"        <tns:eigeneNachrichtenID></tns:eigeneNachrichtenID>\n"+
			"    </tns:nachrichtenkopf>\n"+
			"    <tns:grunddaten>\n"+
			"        <tns:verfahrensdaten>\n"+
			"            <tns:instanzdaten>\n"+
			"                <tns:instanznummer>1</tns:instanznummer>\n"+
			"                <tns:sachgebiet listVersionID=\"2.2\">\n"+
			"                    <code>039</code>\n"+
			"                </tns:sachgebiet>\n"+
			"                <tns:auswahl_instanzbehoerde>\n"+
			"                    <tns:sonstige>Unbekannt</tns:sonstige>\n"+
			"                </tns:auswahl_instanzbehoerde>\n"+
			"                <tns:aktenzeichen>\n"+
			"                    <tns:auswahl_aktenzeichen>\n"+
			"                        <tns:aktenzeichen.freitext></tns:aktenzeichen.freitext>\n"+
			"                    </tns:auswahl_aktenzeichen>\n"+
			"                </tns:aktenzeichen>\n"+
			"                <tns:verfahrensgegenstand>\n"+
			"                    <tns:gegenstand></tns:gegenstand>\n"+
			"                </tns:verfahrensgegenstand>\n"+
			"            </tns:instanzdaten>\n"+
			"        </tns:verfahrensdaten>\n"+
			"    </tns:grunddaten>\n"+
			"   <tns:schriftgutobjekte>\n"+
			"       <tns:dokument>\n"+
			"           <tns:identifikation>\n"+
			"               <tns:id></tns:id>\n"+
			"               <tns:nummerImUebergeordnetenContainer>1</tns:nummerImUebergeordnetenContainer>\n"+
			"           </tns:identifikation>\n"+
			"           <tns:lorsarex.fachspezifischeDaten>\n"+
			"               <tns:dokumentklasse listURI=\"urn:xoev-de:lorsarex:codeliste:gds.dokumentklasse\" listVersionID=\"1.3\">\n"+
			"                   <code>001</code>\n"+
			"               </tns:dokumentklasse>\n"+
			"               <tns:anzeigename></tns:anzeigename>\n"+
			"               <tns:datei>\n"+
			"                   <tns:dateiname></tns:dateiname>\n"+
			"                   <tns:bestandteil listVersionID=\"2.3\">\n"+
			"                       <code>001</code>\n"+
			"                   </tns:bestandteil>\n"+
			"               </tns:datei>\n"+
			"               <tns:ruecksendungEEB.erforderlich>true</tns:ruecksendungEEB.erforderlich>\n"+
			"           </tns:lorsarex.fachspezifischeDaten>\n"+
			"       </tns:dokument>\n"+
			"   </tns:schriftgutobjekte>\n"+
			"</tns:nachricht.gds.uebermittlungSchriftgutobjekte.0005005>\n";
	
	/** Nachricht 2200007**/
	public static final String XML_EEB_2200007_DOC = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"+
			"<tns:nachricht.eeb.zuruecklaufend.2200007 xmlns:tns=\"http://www.lorsarex.de\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.lorsarex.de lorsarex_2200_eeb_3_1.xsd\">\n"+
			"    <tns:nachrichtenkopf lorsarexVersion=\"3.4.1\">\n"+
			"        <tns:aktenzeichen.absender></tns:aktenzeichen.absender>\n"+			
			"        <tns:aktenzeichen.empfaenger></tns:aktenzeichen.empfaenger>\n"+
			"        <tns:erstellungszeitpunkt>2021-10-26T10:47:56.303+02:00</tns:erstellungszeitpunkt>\n"+
			"        <tns:auswahl_absender>\n"+
			"        </tns:auswahl_absender>\n"+
			"        <tns:auswahl_empfaenger>\n"+
			"        </tns:auswahl_empfaenger>\n"+
			"        <tns:eigeneNachrichtenID></tns:eigeneNachrichtenID>\n"+
			"        <tns:fremdeNachrichtenID></tns:fremdeNachrichtenID>\n"+
			"    </tns:nachrichtenkopf>\n"+
			"    <tns:fachdaten>\n"+
			"        <tns:empfangsbestaetigung></tns:empfangsbestaetigung>\n"+
			"    </tns:fachdaten>\n"+
			"</tns:nachricht.eeb.zuruecklaufend.2200007>\n";
}

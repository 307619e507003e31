/*
 * Parses an incoming Schriftgut message XML string into a LorsaRexSchriftgutParam. Get reads the
 * root element, lets the inherited ReadNachrichtenKopf fill the header fields, copies the
 * proceeding's subject from the Grunddaten and then builds one Dokument per dokument element.
 * Every Read method writes into the single schriftgutParam field, so a second Get call on the same
 * instance works on the same object it returned before.
 */
package de.lorsarex;

import de.zenlatro.core.helper.FileHelper;

import java.util.List;
import java.util.Locale;

import org.jdom.Element;

public class LorsaRex321SchriftgutReader extends LorsaRex321NachrichtReader
{
    /**
     * Result object shared by all Read methods; it is created once per reader instance and
     * returned by Get.
     */
    LorsaRexSchriftgutParam schriftgutParam = new LorsaRexSchriftgutParam();

    public LorsaRexSchriftgutParam Get(String xml_nachricht) throws Exception {
        Element root = ReadRootElement(xml_nachricht);

        ReadNachrichtenKopf(root, schriftgutParam);
        ReadGrunddaten(root);

        ReadDokumente(root);

        return schriftgutParam;
    }



    private void ReadDokumente(Element nachricht) {
        // The path is schriftgutobjekte/dokument below the root; each match becomes one Dokument,
        // in document order.
        List<Element> dok_list = GetElementList(nachricht, "schriftgutobjekte", "dokument");
        for (Element dok_element : dok_list)
            ReadDokument(dok_element);
    }

    private void ReadDokument(Element dok) {
        String dok_id = GetElementText(dok, "identifikation", "id");
        String dok_typ = GetElementText(dok, "lorsarex.fachspezifischeDaten", "dokumentklasse", "code");
        String anzeigename = GetElementText(dok, "lorsarex.fachspezifischeDaten", "anzeigename");
        String dateiname = GetElementText(dok, "lorsarex.fachspezifischeDaten", "datei", "dateiname");
        // The file type is not read from an element of its own; it comes only from the suffix of
        // the first dateiname.
        String dateiformat = FileHelper.GetSuffix(dateiname);
        String eeb_text = GetElementText(dok, "lorsarex.fachspezifischeDaten", "ruecksendungEEB.erforderlich");

        LorsaRexSchriftgutParam.Dokument dokument = schriftgutParam.CreateDocument();
        dokument.setDateiname(dateiname);
        dokument.setEeb_angefordert(TrueOderEins(eeb_text));
        dokument.setAnzeigename(anzeigename);
        dokument.setIdFromExtern(dok_id);
        // The document type depends on both the file name and the class code; see GetDokTyp for
        // which one wins.
        dokument.setDoctyp(GetDokTyp(dateiname, dok_typ));
        dokument.setDateityp(dateiformat);

        // die zweite Datei eines Dokuments ist ggf. die Signatur
        List<Element> datei_list = GetElementList(dok, "lorsarex.fachspezifischeDaten", "datei");
        // Only the element at index 1 is checked. It is taken as the signature only when
        // LorsaRex.IsSignatureFile accepts its name, and is otherwise ignored; a third or later
        // datei is never read.
        if (datei_list.size() > 1)  {
            Element datei_sig_element = datei_list.get(1);
            String signatur_dateiname = GetElementText(datei_sig_element, "dateiname");
            if (LorsaRex.IsSignatureFile(signatur_dateiname))
                dokument.setSignatur_dateiname(signatur_dateiname);
        }
    }

    /**
     * The file suffix wins over the class code: a name ending in .eda or .p7s, in any case, gives
     * EDA or Signatur whatever dok_typ says. Locale.ROOT keeps the lowering independent of the
     * default locale. Otherwise dok_typ is matched as a three-digit string, e.g. "007" gives
     * Beschluss. dateiname must not be null, and a null dok_typ would throw NullPointerException
     * in the String switch.
     */
    private LorsaRexSchriftgutParam.DokTyp GetDokTyp(String dateiname, String dok_typ) {
        if (dateiname.toLowerCase(Locale.ROOT).endsWith(".eda"))
            return LorsaRexSchriftgutParam.DokTyp.EDA;

        if (dateiname.toLowerCase(Locale.ROOT).endsWith(".p7s"))
            return LorsaRexSchriftgutParam.DokTyp.Signatur;

        switch (dok_typ) {
            case "014":
                return LorsaRexSchriftgutParam.DokTyp.Technik;
            case "002":
                return LorsaRexSchriftgutParam.DokTyp.Schriftsatz;
            case "003":
                return LorsaRexSchriftgutParam.DokTyp.Klage;
            case "004":
                return LorsaRexSchriftgutParam.DokTyp.Schriftsatz;
            case "005":
                return LorsaRexSchriftgutParam.DokTyp.Anlage;
            case "006":
                return LorsaRexSchriftgutParam.DokTyp.Urteil;
            case "007":
                return LorsaRexSchriftgutParam.DokTyp.Beschluss;
            case "008":
                return LorsaRexSchriftgutParam.DokTyp.Verfügung;
            case "009":
                return LorsaRexSchriftgutParam.DokTyp.Vermerk;
            case "017":
                return LorsaRexSchriftgutParam.DokTyp.Bescheid;
            case "015":
                return LorsaRexSchriftgutParam.DokTyp.Schreiben;
            // These listed codes, and any unlisted or differently padded code such as "7" instead
            // of "007", fall through to Sonstige.
            case "001":
            case "010":
            case "011":
            case "012":
            case "013":
            default:
                return LorsaRexSchriftgutParam.DokTyp.Sonstige;
        }
    }

    /**
     * Only the gegenstand text five levels below grunddaten is taken over, as the proceeding's
     * subject.
     */
    private void ReadGrunddaten(Element nachricht) {
        String verfahrensgegenstand = GetElementText(nachricht, "grunddaten", "verfahrensdaten",
                 "instanzdaten", "verfahrensgegenstand", "gegenstand");
        schriftgutParam.setVerfahren_betreff(verfahrensgegenstand);
    }
}

/*
 * Turns the XML text of a 005005 message in the 2.4.0 layout into one LorsaRexSchriftgutParam. Get
 * parses the root and lets the inherited ReadNachrichtenKopf fill the header. It then reads the
 * procedure subject and builds one Dokument per dokument element. Every step writes into the
 * single schriftgutParam field, so a reader instance returns the same object on each Get call.
 */
package de.lorsarex;

import de.zenlatro.core.helper.FileHelper;

import java.util.List;
import java.util.Locale;

import org.jdom.Element;

/**
 * Lesen der Schriftgutdaten aus einer 005005-Nachricht (LorsaRex 2.4.0)
 */
public class LorsaRex240SchriftgutReader extends LorsaRex240NachrichtReader {
    LorsaRexSchriftgutParam schriftgutParam = new LorsaRexSchriftgutParam();

    public LorsaRexSchriftgutParam Get(String xml_nachricht) throws Exception {
        Element root = ReadRootElement(xml_nachricht);
        ReadNachrichtenKopf(root, schriftgutParam);
        ReadGrunddaten(root);
        ReadDokumente(root);
        return schriftgutParam;
    }

    private void ReadDokumente(Element nachricht) {
        List<Element> dok_list = GetElementList(nachricht, "dokument");
        for (Element dok_element : dok_list) {
            ReadDokument(dok_element);
        }
    }

    /**
     * Each value is looked up by a path below the dokument element, such as identifikation/id or
     * datei/dateiname. The file type is that file name's suffix as FileHelper.GetSuffix returns
     * it.
     */
    private void ReadDokument(Element dok) {
        String dok_id = GetElementText(dok, "identifikation", "id");
        String dok_typ = GetElementText(dok, "dokumenttyp", "code");
        String anzeigename = GetElementText(dok, "anzeigename");
        String dateiname = GetElementText(dok, "datei", "dateiname");
        String dateiformat = FileHelper.GetSuffix(dateiname);
        String eeb_text = GetElementText(dok, "ruecksendung_EEB_erforderlich");

        LorsaRexSchriftgutParam.Dokument dokument = schriftgutParam.CreateDocument();
        dokument.setDateiname(dateiname);
        dokument.setEeb_angefordert(TrueOderEins(eeb_text));
        dokument.setAnzeigename(anzeigename);
        dokument.setIdFromExtern(dok_id);
        dokument.setDoctyp(GetDokTyp(dateiname, dok_typ));
        dokument.setDateityp(dateiformat);
    }

    /**
     * A .eda or .p7s ending wins over the type code, whatever its case. For example, dateiname
     * "Klage.P7S" with code "003" lowercases to "klage.p7s" and yields Signatur, not Klage.
     * Locale.ROOT keeps the lowercasing independent of the default locale. Neither argument may be
     * null, since a switch on a null String throws NullPointerException.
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
            case "004":
                return LorsaRexSchriftgutParam.DokTyp.Schriftsatz;
            case "003":
                return LorsaRexSchriftgutParam.DokTyp.Klage;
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
            // These listed codes, and every code not named above, map to Sonstige.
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
     * The 2.4.0 path runs through instanzdaten_erweitert and verfahrensgegenstand_Zeitraum. In the
     * 3.2.1 skeleton, gegenstand sits directly under instanzdaten/verfahrensgegenstand.
     */
    private void ReadGrunddaten(Element nachricht) {
        String verfahrensgegenstand = GetElementText(nachricht,
                "grunddaten", "verfahrensdaten", "instanzdaten_erweitert",
                "verfahrensgegenstand_Zeitraum", "verfahrensgegenstand", "gegenstand");
        schriftgutParam.setVerfahren_betreff(verfahrensgegenstand);
    }
}
